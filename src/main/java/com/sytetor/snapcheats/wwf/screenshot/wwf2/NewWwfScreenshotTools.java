package com.sytetor.snapcheats.wwf.screenshot.wwf2;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;

import java.util.Stack;

/**
 * Pixel tests on tile bitmaps. The fixed offsets in these tests assume tiles scaled to 32x32, as
 * the rack and tile parsers do.
 */
public class NewWwfScreenshotTools {

    /**
     * Returns a full-size black-and-white copy. Inside the inclusive crop box, strongly blue
     * pixels and dark low-red pixels become black, and everything else is white. Only black
     * regions touching row 18 or 19 are then kept. The bitmap must be at least 20 rows tall.
     */
    public static Bitmap cropAndConvertToBlackAndWhite(Bitmap bitmap, int startX, int startY, int endX, int endY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixelColor = bitmap.getPixel(x, y);
                int newColor;

                // Only process pixels in the cropped region
                if (x >= startX && x <= endX && y >= startY && y <= endY) {
                    int blueValue = Color.blue(pixelColor);
                    int redValue = Color.red(pixelColor);

                    if (blueValue > 200 || (blueValue < 25 && redValue < 100)) {
                        newColor = 0;  // Black for foreground
                    } else {
                        newColor = 255;  // White for background
                    }
                } else {
                    // Set colors outside cropped region to white
                    newColor = 255;
                }

                // Set the new color to the result bitmap pixel
                resultBitmap.setPixel(x, y, Color.argb(255, newColor, newColor, newColor));

            }
        }

        // Keep only the black regions connected to the pixels found on rows 18 and 19
        boolean[] visitedPixelMap = new boolean[width*height];
        // Two passes seed from rows 18 and 19, skipping the two outermost columns on each side.
        int scanY = 18;
        for (int pass = 0; pass < 2; ++pass) {
            for (int x = 2; x < width - 2; ++x) {
                if (Color.blue(resultBitmap.getPixel(x, scanY)) == 0) {
                    visitedPixelMap = findAdjacentPixels(resultBitmap, visitedPixelMap, x, scanY);
                }
            }
            ++scanY;
        }

        // Any pixel not reached from a seed turns white, including black pixels in regions that
        // were not reached.
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                int pos = (y*width)+x;
                if (!visitedPixelMap[pos]) {
                    // Set pixel to white
                    resultBitmap.setPixel(x, y, Color.argb(255, 255, 255, 255));
                }
            }
        }

        return resultBitmap;
    }

    /**
     * Iterative 4-neighbour flood fill that marks the given map in place and returns the same
     * array. The explicit stack keeps large regions off the call stack. The start pixel is marked
     * without a colour test, so callers pass only black seeds.
     */
    private static boolean[] findAdjacentPixels(Bitmap bitmap, boolean[] visitedMap, int startX, int startY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Stack<Integer> stack = new Stack<>();
        stack.push((startY*width)+startX);

        while (!stack.isEmpty()) {
            int pos = stack.pop();
            int x = pos%width;
            int y = pos/width;
            visitedMap[pos] = true;

            // Found a black pixel
            // Add all of its neighbors if there aren't out of bounds
            // or have already been visited
            if (y > 0) {
                int topPos = ((y-1)*width)+x; // -1 y
                if ( !visitedMap[topPos] && Color.blue(bitmap.getPixel(x, y-1)) == 0)
                    stack.push(topPos);
            }
            if (y+1 < height) {
                int botPos = ((y+1)*width)+x; // +1 y
                if ( !visitedMap[botPos] && Color.blue(bitmap.getPixel(x, y+1)) == 0)
                    stack.push(botPos);
            }
            if (x > 0) {
                int leftPos = (y*width)+(x-1); // -1 x
                if ( !visitedMap[leftPos] && Color.blue(bitmap.getPixel(x-1, y)) == 0)
                    stack.push(leftPos);
            }
            if (x+1 < width) {
                int rightPos = (y*width)+(x+1); // +1 x
                if ( !visitedMap[rightPos] && Color.blue(bitmap.getPixel(x+1, y)) == 0)
                    stack.push(rightPos);
            }
        }

        return visitedMap;
    }



    /**
     * Reports a score when any pixel in rows 4 to 6, from mid-width to two columns short of the
     * right edge, has a score colour. A blank tile shows no score.
     */
    public static boolean hasScore(Bitmap tileBitmap) {
        int startY = 4;
        int endY = 6;
        int endX = tileBitmap.getWidth() - 2;
        int startX = tileBitmap.getWidth() / 2;
        for (int y = startY; y <= endY; ++y) {
            for (int x = startX; x < endX; ++x) {
                if (NewWwfScreenshotTools.isPointScore(tileBitmap, x, y)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Scans the middle row from column 3 to three quarters of the width, where any black pixel
     * means a letter. Expects the black-and-white output.
     */
    public static boolean isBlankTile(Bitmap blackAndWhiteBitmap) {
        int startX = 3;
        int endX = (int) (blackAndWhiteBitmap.getWidth() * 0.75); // only need to check the beginning part
        int y = blackAndWhiteBitmap.getHeight()/2;
        for (int x = startX; x <= endX; ++x) {
            if (NewWwfScreenshotTools.isPointBlack(blackAndWhiteBitmap, x, y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A tile is empty only if none of the seven samples is yellowish. Two samples sit on row 5 (at
     * half and quarter width), and five sit four columns in from the right edge around mid-height.
     */
    public static boolean isEmptyTile(Bitmap tileBitmap) {
        int width = tileBitmap.getWidth();
        int x = width/2;
        int y = 5;

        if (NewWwfScreenshotTools.isPointYellow(tileBitmap, x, y) || NewWwfScreenshotTools.isPointYellow(tileBitmap, x/2, y))
            return false;

        x = width - 4;
        y = tileBitmap.getHeight()/2 - 1;
        if (NewWwfScreenshotTools.isPointYellow(tileBitmap, x, y) || NewWwfScreenshotTools.isPointYellow(tileBitmap, x, y+1)
            || NewWwfScreenshotTools.isPointYellow(tileBitmap, x, y+2) || NewWwfScreenshotTools.isPointYellow(tileBitmap, x, y+3)
            || NewWwfScreenshotTools.isPointYellow(tileBitmap, x+1, y+1))
            return false;

        return true;
    }

    /**
     * Matches exact opaque black, so it only works on bitmaps from cropAndConvertToBlackAndWhite.
     */
    public static boolean isPointBlack(Bitmap bitmap, int x, int y) {
        return (0xFF000000 == bitmap.getPixel(x, y));
    }

    public static boolean isPointScore(Bitmap bitmap, int x, int y) {
        // Check for the dark blue or the gold colors
        int pixel = bitmap.getPixel(x, y);

        return ((Color.red(pixel) < 195 && Color.green(pixel) < 170) || (Color.red(pixel) > 210 && Color.green(pixel) > 210 && Color.blue(pixel) > 130));
    }

    public static boolean isPointYellow(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        return (Color.red(pixel) >= 195 && Color.green(pixel) >= 165 && Color.blue(pixel) <= 155);
    }

    /**
     * Looks for a strongly red pixel (red > 220, green < 80) in the right half of rows h-8, h-6
     * and h-4.
     */
    public static boolean isRedBullshitTile(Bitmap bitmap) {
        int startX = bitmap.getWidth()/2;
        int endX = bitmap.getWidth();

        for (int y = bitmap.getHeight() - 8; y < bitmap.getHeight() - 2; y += 2) {
            for (int x = startX; x < endX; ++x) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 220 && Color.green(pixel) < 80) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Landscape always uses tablet metrics. Otherwise column 0 is walked upward from just above
     * the navigation bar: first past near-black rows to the rack tile's bottom, then through
     * mid-red rows to its top. Tablet metrics apply when the tile height is under 10% of its
     * bottom Y. For example, a bottom of 1800 and a top of 1650 gives 8.3%, so the result is true.
     * A walk that reaches the top row gives phone metrics.
     */
    public static boolean useTabletMetrics(Bitmap bitmap, StatusBarMetrics statusBarMetrics) {
        if (ScreenshotTools.isLandscapeScreenshot(bitmap))
            return true;

        int y = bitmap.getHeight()-1-ScreenshotTools.getNavigationBarHeight(bitmap, statusBarMetrics);
        final int x = 0;

        // Figure out where a red rack tile starts
        while(y > 0 && Color.red(bitmap.getPixel(x, y)) < 2) {
            --y;
        }
        float bottomY = y;
        // Skips 4 rows past the bottom edge before looking for the top edge.
        y-=4;
        while (y > 0 && Color.red(bitmap.getPixel(x, y)) < 180 && Color.red(bitmap.getPixel(x, y)) > 15)
            --y;

        float topY = y;

        float redDiff = (bottomY - topY)/bottomY * 100;
        return (redDiff < 10);


    }

}
