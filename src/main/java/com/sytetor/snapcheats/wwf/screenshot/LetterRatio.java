/*
 * Holds a reference ratio vector for one letter and scores another vector against it by its
 * squared Euclidean distance.
 */
package com.sytetor.snapcheats.wwf.screenshot;

public class LetterRatio {

  private char mLetter;
  private int[] mRatios;

  public LetterRatio(char letter, int[] ratios) {
    mLetter = letter;
    mRatios = ratios;
  }

  /**
   * Runs over the argument's length, so mRatios must be at least as long. For example, {3,5}
   * against {1,5} gives 4.
   */
  public int getDistance(int[] ratios) {
    // Square the difference between each entry and sum them up
    int distance = 0;
    for (int i = 0; i < ratios.length; i++) {
      distance += (mRatios[i] - ratios[i]) * (mRatios[i] - ratios[i]);
    }

    return distance;
  }

  public char getLetter() {
    return mLetter;
  }
}
