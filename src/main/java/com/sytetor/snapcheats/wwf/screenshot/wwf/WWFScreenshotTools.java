package com.sytetor.snapcheats.wwf.screenshot.wwf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Stack;

/**
 * Pixel tests on tiles. The fixed rows and offsets assume tiles scaled to
 * TileParser.EXPECTED_TILE_WH (32).
 */
public class WWFScreenshotTools {
  /**
   * Convert the area between the passed in coordinates to black and white, keeping only the
   * black shapes that cross rows 15 to 20.
   *
   * @param bitmap The input bitmap
   */
  public static Bitmap cropAndConvertToBlackAndWhite(Bitmap bitmap,
      int startX,
      int startY,
      int endX,
      int endY) {
    final int width = bitmap.getWidth();
    final int height = bitmap.getHeight();
    int pixel;
    int blackOrWhite;
    int gray;

    // The output has the input's size. endX and endY are inclusive.
    final Bitmap bitmapCropped = Bitmap.createBitmap(width,
        height,
        Bitmap.Config.ARGB_8888);

    for (int i = 0; i < width; i++) {
      for (int j = 0; j < height; j++) {
        pixel = bitmap.getPixel(i, j);

        // everything outside the area is white
        if (i < startX || i > endX || j < startY || j > endY) {
          blackOrWhite = 255;
        } else {
          // very blue pixels, and dark pixels with little red, become black
          gray = Color.blue(pixel);
          // Pixels with blue above 240, or with blue under 10 and red under 100, become black.
          if (gray > 240 || (gray < 10 && Color.red(pixel) < 100)) {
            blackOrWhite = 0;
          } else {
            blackOrWhite = 255;
          }
        }

        bitmapCropped.setPixel(i, j, Color.argb(255, blackOrWhite, blackOrWhite, blackOrWhite));
      }
    }

    // isSeen doubles as the keep mask: black pixels not reached from rows 15-20 are erased.
    final boolean isSeen[] = new boolean[height * width];
    // Rows 15-20 run through the middle of a 32 px tile, so any shape that never reaches them is
    // dropped.
    for (int j = 15; j <= 20; j++) {
      // skip the 2 pixel border on the left and the last 6 columns on the right
      for (int i = 2; i < width - 6; i++) {
        if (Color.blue(bitmapCropped.getPixel(i, j)) == 0) {
          // mark every black pixel connected to this one
          findAdjacentPixels(bitmapCropped, isSeen, i, j);
        }
      }
    }

    // now we erase every remaining black that is not part of our tile
    for (int i = 0; i < width; i++) {
      for (int j = 0; j < height; j++) {
        if (!isSeen[j * width + i]) {
          bitmapCropped.setPixel(i, j, Color.argb(255, 255, 255, 255));
        }
      }
    }

    return bitmapCropped;
  }

  /**
   * Iterative 8-neighbour flood fill with an explicit stack, so large shapes cannot overflow the
   * call stack. Fills the given isSeen array in place and returns that same array.
   */
  private static boolean[] findAdjacentPixels(Bitmap bitmap,
      boolean[] isSeen,
      int x,
      int y) {
    final int width = bitmap.getWidth();
    final int height = bitmap.getHeight();

    // keep a stack for finding adjacent pixels
    Stack<Integer> pixelStack = new Stack<Integer>();

    // push the first point and go from there
    pixelStack.push(y * width + x);

    // loop through finding adjacent pixels
    while (!pixelStack.isEmpty()) {
      // pop current point (the int is the point's index in the flattened image, y * width + x)
      final int point = pixelStack.pop();
      x = point % width;
      y = point / width;

      // Marked on pop, so a pixel may be pushed twice before it is visited. A repeat visit only
      // marks it again.
      isSeen[(y * width) + x] = true;

      // check above
      if ((y > 0)
          && (isSeen[((y - 1) * width) + x] == false)
          && (Color.blue(bitmap.getPixel(x, y - 1)) == 0)) {
        pixelStack.push(((y - 1) * width) + x);
      }

      // check below
      if ((y + 1 < height)
          && (isSeen[((y + 1) * width) + x] == false)
          && (Color.blue(bitmap.getPixel(x, y + 1)) == 0)) {
        pixelStack.push(((y + 1) * width) + x);
      }

      // check to left
      if ((x > 0)
          && (isSeen[((y) * width) + (x - 1)] == false)
          && (Color.blue(bitmap.getPixel(x - 1, y)) == 0)) {
        pixelStack.push(point - 1);
      }

      // check to right
      if ((x + 1 < width)
          && (isSeen[((y) * width) + (x + 1)] == false)
          && (Color.blue(bitmap.getPixel(x + 1, y)) == 0)) {
        pixelStack.push(point + 1);
      }

      // check upper right
      if ((y > 0) && (x + 1 < width) && (isSeen[((y - 1) * width) + (x + 1)] == false) && (
          Color.blue(bitmap.getPixel(x + 1, y - 1)) == 0)) {
        pixelStack.push(((y - 1) * width) + (x + 1));
      }

      // check lower right
      if ((y + 1 < height) && (x + 1 < width) && (isSeen[((y + 1) * width) + (x + 1)]
          == false) && (Color.blue(bitmap.getPixel(x + 1, y + 1)) == 0)) {
        pixelStack.push(((y + 1) * width) + (x + 1));
      }

      // check upper left
      if ((y > 0) && (x > 0) && (isSeen[((y - 1) * width) + (x - 1)] == false) && (
          Color.blue(bitmap.getPixel(x - 1, y - 1)) == 0)) {
        pixelStack.push(((y - 1) * width) + (x - 1));
      }

      // check lower left
      if ((y + 1 < height) && (x > 0) && (isSeen[((y + 1) * width) + (x - 1)] == false) && (
          Color.blue(bitmap.getPixel(x - 1, y + 1)) == 0)) {
        pixelStack.push(((y + 1) * width) + (x - 1));
      }
    }

    return isSeen;
  }

  /**
   * A tile has a score if row 6 of its right half is not entirely yellow.
   *
   * @param sourceBitmap (required)
   * @return true if the tile has a score on it
   */
  public static boolean hasScore(Bitmap sourceBitmap) {
    int sourceWidth = sourceBitmap.getWidth();
    // Row 6 of the scaled tile, which is why the input must be 32 px.
    int j = 6;   // the row where the score is drawn
    int startX = sourceWidth / 2;  // start half way

    // now search toward the right edge of the tile. walk to the right edge - 3 (don't want to include border).
    boolean isScore = false;
    int i = startX;
    // For a 32 px tile, x runs from 16 to 28.
    while (i < sourceWidth - 3) {

      if (!isPointYellow(sourceBitmap, i, j)) {

        isScore = true;
        break;
      }

      i++;
    }

    return isScore;
  }

  /**
   * Parse the tile to find out if it is a blank tile.
   *
   * @param sourceBitmap (required)
   */
  public static boolean isBlankTile(Bitmap sourceBitmap) {
    // Used on the black-and-white tile, where black pixels are letter strokes.
    int midPoint = sourceBitmap.getHeight() / 2;
    int sourceWidth = sourceBitmap.getWidth();

    boolean isBlank = true;

    // only check the left three quarters of the middle row
    int endX = (int) (sourceWidth * 0.75);

    // skip x = 0
    for (int i = 1; i <= endX; i++) {

      if (WWFScreenshotTools.isPointBlack(sourceBitmap, i, midPoint)) {

        // it's not a blank tile
        isBlank = false;
        break;
      }
    }

    return isBlank;
  }

  /**
   * Determine if the tile is empty. Four points near the middle of each edge are sampled; a tile
   * with fewer than two yellow points is empty. Board tiles are additionally checked for a low
   * green value near the top middle.
   */
  public static boolean isEmptyTile(Bitmap bitmap, boolean isRack) {
    final int width = bitmap.getWidth();
    final int height = bitmap.getHeight();
    final int midX = width / 2;
    final int midY = height / 2;

    int i = 0;

    // count how many of the sampled points are yellow
    if (WWFScreenshotTools.isPointYellow(bitmap, midX, 3)) i++;
    if (WWFScreenshotTools.isPointYellow(bitmap, midX, height - 4)) i++;
    if (WWFScreenshotTools.isPointYellow(bitmap, 3, midY)) i++;
    if (WWFScreenshotTools.isPointYellow(bitmap, width - 4, midY)) i++;

    if (isRack) {

      // fewer than two yellow points means an empty rack slot
      return i < 2;
    }

    if (i < 2) {

      return true;
    }

    // average the green value of a 3x3 area near the top middle
    int greenLeft = 0;
    // A 3x3 block at columns midX-1 to midX+1 and rows 3 to 5. An integer average below 155 counts
    // as empty.
    for (int x = -1; x <= 1; x++) {
      for (int y = 3; y < 6; y++) {
        greenLeft += Color.green(bitmap.getPixel(midX + x, y));
      }
    }

    return (greenLeft / 9) < 155;
  }

  /**
   * Helper method to determine if an ARGB pixel is black.
   *
   * @param bitmap (required)
   * @param x      (required)
   * @param y      (required)
   * @return true if the pixel is opaque black
   */
  public static boolean isPointBlack(Bitmap bitmap, int x, int y) {
    // Exact match with opaque black, which is what cropAndConvertToBlackAndWhite writes.
    return Color.BLACK == bitmap.getPixel(x, y);
  }

  /**
   * Helper method to determine if an ARGB pixel is blue.
   *
   * @param bitmap (required)
   * @param x      (required)
   * @param y      (required)
   * @return true if blue (alpha not a factor)
   */
  public static boolean isPointBlue(Bitmap bitmap, int x, int y) {

    int pixel = bitmap.getPixel(x, y);

    // Red at most 120 and blue at least 120. Green is ignored.
    return (Color.red(pixel) <= 120) && (Color.blue(pixel) >= 120);
  }

  /**
   * Helper method to determine if an ARGB pixel is close to yellow.
   *
   * @param bitmap (required)
   * @param x      (required)
   * @param y      (required)
   * @return true if close to yellow (alpha not a factor)
   */
  public static boolean isPointCloseToYellow(Bitmap bitmap, int x, int y) {
    int pixel = bitmap.getPixel(x, y);

    // The same as isPointYellow but without the green range.
    return Color.red(pixel) >= 210 && Color.blue(pixel) <= 100;
  }

  /**
   * Helper method to determine if an ARGB pixel is yellow.
   *
   * @param bitmap (required)
   * @param x      (required)
   * @param y      (required)
   * @return true if yellow (alpha not a factor)
   */
  public static boolean isPointYellow(Bitmap bitmap, int x, int y) {
    int pixel = bitmap.getPixel(x, y);

    return Color.red(pixel) >= 210
        && Color.green(pixel) >= 120
        && Color.green(pixel) <= 220
        && Color.blue(pixel) <= 100;
  }

  /**
   * Parse tile for reddish pixel.
   *
   * @return true if we detect the red bullshit pixel
   */
  public static boolean isRedBullshitTile(Bitmap sourceBitmap) {

    // scan every other row near the bottom of the right half of the tile

    final int width = sourceBitmap.getWidth();
    // endY is exclusive, so rows height-8, height-6 and height-4 are checked, e.g. 24, 26 and 28
    // for 32 px.
    final int startY = sourceBitmap.getHeight() - 8;
    final int endY = sourceBitmap.getHeight() - 2;

    boolean isBullshit = false;
    for (int y = startY; y < endY; y += 2) {
      for (int x = width / 2; x < width; x += 1) {

        int pixel = sourceBitmap.getPixel(x, y);

        // Red above 180 with green under 20 counts as the red mark.
        if (Color.red(pixel) > 180 && Color.green(pixel) < 20) {

          isBullshit = true;
          break;
        }
      }

      if (isBullshit) {

        break;
      }
    }

    return isBullshit;
  }
}
