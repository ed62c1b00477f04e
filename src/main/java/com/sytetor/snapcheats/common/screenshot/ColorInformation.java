/*
 * Holds one RGB color with a usage count, a letter guess with a confidence value, a ratios array
 * and, optionally, a white bitmap into which pixels are marked black. Two tolerance tests compare
 * the color with other RGB values, and the channel helpers rank its three components. Instances
 * order by count through compareTo, so an ascending sort puts the least frequent colors first. A
 * bitmap made by the five-argument constructor stays allocated until cleanUp recycles it.
 */
package com.sytetor.snapcheats.common.screenshot;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorInformation implements Comparable<ColorInformation> {

    public enum ColorChannel {
        RED,
        GREEN,
        BLUE;
    }

    private int mRed;
    private int mGreen;
    private int mBlue;

    private int mCount = 0;

    private char mLetter;
    private int mConfidenceValue;

    private int [] mRatios;

    private boolean mHasBeenChecked;

    private Bitmap mBwBitmap;

    public ColorInformation(int rgbValue) {
        mRed = Color.red(rgbValue);
        mGreen = Color.green(rgbValue);
        mBlue = Color.blue(rgbValue);
        mLetter = '?';
        // Every constructor starts the letter at '?' and the confidence at 20000 until the setters
        // replace them.
        mConfidenceValue = 20000;
        mHasBeenChecked = false;
    }

    public ColorInformation(int red, int green, int blue) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        mLetter = '?';
        mConfidenceValue = 20000;
        mHasBeenChecked = false;
    }

    /**
     * Also creates a width-by-height ARGB bitmap filled with white for setPixelAsFontColor to
     * mark; Bitmap.createBitmap rejects a width or height of zero or less.
     */
    public ColorInformation(int red, int green, int blue, int width, int height) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        mLetter = '?';
        mConfidenceValue = 20000;
        mHasBeenChecked = false;

        mBwBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mBwBitmap.eraseColor(Color.WHITE);
    }

    /**
     * Looser match: the summed channel distance must be under 20 and each channel must differ by
     * under 10. Against (100,100,100), (109,109,100) sums to 18 and passes, while (109,109,109)
     * sums to 27 and fails.
     */
    public boolean areColorsSimilar(int otherRed, int otherGreen, int otherBlue) {
        int difference = Math.abs(mRed - otherRed) + Math.abs(mGreen - otherGreen) + Math.abs(mBlue - otherBlue);
        if (difference < 20 && Math.abs(mRed - otherRed) < 10 && Math.abs(mGreen - otherGreen) < 10 && Math.abs(mBlue - otherBlue) < 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing when no bitmap was created or it is already recycled; the field is kept, so
     * getBwBitmap afterwards returns the recycled bitmap.
     */
    public void cleanUp() {
        if (mBwBitmap != null && !mBwBitmap.isRecycled()) {
            mBwBitmap.recycle();
        }
    }

    /**
     * Stricter than areColorsSimilar: the sum must be under 10 and each channel under 5. Against
     * (100,100,100), (104,104,100) sums to 8 and passes, while (104,104,104) sums to 12 and fails.
     */
    public boolean colorDoesMatch(int otherRed, int otherGreen, int otherBlue) {
        int difference = Math.abs(mRed - otherRed) + Math.abs(mGreen - otherGreen) + Math.abs(mBlue - otherBlue);
        if (difference < 10 && Math.abs(mRed - otherRed) < 5 && Math.abs(mGreen - otherGreen) < 5 && Math.abs(mBlue - otherBlue) < 5) {
            return true;
        } else {
            return false;
        }
    }

    public int getBlue() {
        return mBlue;
    }

    public Bitmap getBwBitmap() {
        return mBwBitmap;
    }

    public int getConfidenceValue() {
        return mConfidenceValue;
    }

    public int getCount() {
        return mCount;
    }

    public int getGreen() {
        return mGreen;
    }

    /**
     * The comparisons are strict, so a shared maximum falls through to BLUE: (200,200,50) returns
     * BLUE even though blue is the smallest.
     */
    public ColorChannel getHighestChannel() {
        if (mRed > mGreen && mRed > mBlue) {
            return ColorChannel.RED;
        } else if (mGreen > mRed && mGreen > mBlue) {
            return ColorChannel.GREEN;
        } else {
            return ColorChannel.BLUE;
        }
    }

    public char getLetter() {
        return mLetter;
    }

    /**
     * Ties also fall through to BLUE: (50,50,200) returns BLUE, which is the largest channel
     * there.
     */
    public ColorChannel getLowestChannel() {
        if (mRed < mGreen && mRed < mBlue) {
            return ColorChannel.RED;
        } else if (mGreen < mRed && mGreen < mBlue) {
            return ColorChannel.GREEN;
        } else {
            return ColorChannel.BLUE;
        }
    }

    public int[] getRatios() {
        return mRatios;
    }

    public int getRed() {
        return mRed;
    }

    public int getValueForChannel(ColorChannel channel) {
        // A null channel makes the enum switch throw NullPointerException.
        switch (channel) {
            case RED:
                return mRed;
            case GREEN:
                return mGreen;
            case BLUE:
            default:
                return mBlue;
        }
    }

    public boolean hasBeenChecked() {
        return mHasBeenChecked;
    }

    public void incrementCount() {
        mCount++;
    }

    public boolean isColorDark() {
        // Every channel must be below 100: (99,99,99) is dark, (100,0,0) is not.
        if (mRed < 100 && mGreen < 100 && mBlue < 100) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isColorLightForTileColor() {
        // Example (240,200,120): the lowest channel is blue at 120 (over 100), the highest is red
        // at 240 (over 200), and the sum is 560 (over 500), so the color is light. Because ties
        // resolve to BLUE, (210,210,90) reads blue 90 as the highest and fails.
        if (getValueForChannel(getLowestChannel()) > 100 && getValueForChannel(getHighestChannel()) > 200 && mRed + mGreen + mBlue > 500) {
            return true;
        } else {
            return false;
        }
    }

    public void setChecked() {
        mHasBeenChecked = true;
    }

    public void setConfidenceValue(int value) {
        mConfidenceValue = value;
    }

    public void setLetter(char letter) {
        mLetter = letter;
    }

    /**
     * Needs the bitmap from the five-argument constructor, and x and y must lie inside it.
     */
    public void setPixelAsFontColor(int x, int y) {
        mBwBitmap.setPixel(x, y, Color.BLACK);
    }

    public void setRatios(int [] ratios) {
        // Stores the caller's array reference as given.
        mRatios = ratios;
    }

    @Override
    public int compareTo(ColorInformation colorInformationToCompareTo) {
        // Ascending by count; counts only start at 0 and increase, so the difference fits in an
        // int until a count overflows.
        return this.getCount() - colorInformationToCompareTo.getCount();
    }
}
