package com.sytetor.snapcheats.wwf.screenshot.wwf;

import android.graphics.Bitmap;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;

import java.util.List;

/**
 * Classifies one tile bitmap that has already been scaled to EXPECTED_TILE_WH square.
 */
public class TileParser {

  private static int counter = 0;

  public static final int EXPECTED_TILE_WH = 32;

  public static final int GRID_SIZE = 5;

  /**
   * Nearest match in ratioDB. A letter wins only with a distance under 20000, and ties keep the
   * earlier entry. An empty ratioDB yields '?'.
   */
  private char classify(int[] ratios, List<LetterRatio> ratioDB) {

    char bestLetter = '?';
    int minDist = 20000;
    for (LetterRatio lr : ratioDB) {
      int dist = lr.getDistance(ratios);
      if (dist < minDist) {
        bestLetter = lr.getLetter();
        minDist = dist;
      }
    }

    return bestLetter;
  }

  /**
   * Parse a tile bitmap that has been scaled to EXPECTED_TILE_WH.
   *
   * @param bitmap      (required)
   * @param sourceWidth (required) width of the screenshot the tile was cut from
   * @return parsed tile
   */
  public BoardSquare parseTile(Bitmap bitmap, int sourceWidth, boolean isRack,
      List<LetterRatio> ratioDB) {

    BoardSquare boardSquare = new BoardSquare();

    // unknown until parsed
    boardSquare.mLetter = '?';

    // Results: ' ' for empty, '.' for no glyph, '?' for unknown or red-marked.
    if (WWFScreenshotTools.isEmptyTile(bitmap, isRack)) {
      boardSquare.mLetter = ' ';
    } else {
      // ok crop and convert to black and white.
      Bitmap bCropped = WWFScreenshotTools.cropAndConvertToBlackAndWhite(bitmap, 0, 0, EXPECTED_TILE_WH, EXPECTED_TILE_WH);

      if (WWFScreenshotTools.isBlankTile(bCropped)) {
        boardSquare.mLetter = '.';
      } else {
        int[] ratios = ScreenshotTools.getRatios(bCropped, GRID_SIZE);
        boardSquare.mLetter = classify(ratios, ratioDB);
      }

      // check for letters that could have red bullshit
      char letter = boardSquare.mLetter;
      // Only these letters are rechecked. A red mark demotes them to '?' and keeps the guess in
      // mPossibleLetter.
      if (letter == 'C' || letter == 'F' || letter == 'I' || letter == 'L' || letter == 'P'
          || letter == 'V') {

        if (WWFScreenshotTools.isRedBullshitTile(bitmap)) {
          boardSquare.mPossibleLetter = boardSquare.mLetter;
          boardSquare.mLetter = '?';
        }
      }

      bCropped.recycle();
    }

    // mIsBlank is set only for non-empty squares.
    if (boardSquare.mLetter != ' ') {

      // discover if tile is a blank tile
      boardSquare.mIsBlank = !WWFScreenshotTools.hasScore(bitmap);
    }

    return boardSquare;
  }
}
