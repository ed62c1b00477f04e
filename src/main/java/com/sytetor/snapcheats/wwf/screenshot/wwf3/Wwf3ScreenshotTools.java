package com.sytetor.snapcheats.wwf.screenshot.wwf3;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;

import java.util.Stack;

/**
 * Colour tests for this layout. The fixed coordinates in the tile checks assume the 32x32 scaled
 * tiles.
 */
public class Wwf3ScreenshotTools {

    /**
     * Returns a new bitmap the same size as the source. Pixels inside the inclusive rectangle
     * x..endX, y..endY are thresholded, and all others become white. Only black regions connected
     * to the middle band survive.
     */
    public static Bitmap cropAndConvertToBlackAndWhite(Bitmap srcBitmap, int x, int y, int endX, int endY) {

        int pixel;
        int cutoff;
        int red;
        int blue;

        // Store our screenshot bitmap

        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Convert everything to black and white
        for (int pixelX = 0; pixelX < width; pixelX++) {
            for (int pixelY = 0; pixelY < height; pixelY++) {

                if (pixelX >= x && pixelX <= endX && pixelY >= y && pixelY <= endY) {

                    pixel = srcBitmap.getPixel(pixelX, pixelY);

                    blue = Color.blue(pixel);
                    red = Color.red(pixel);

                    // Strong blue or dark pixels become black, everything else white
                    cutoff = (blue > 200 || (blue < 25 && red < 100)) ? 0 : 255;

                    pixel = Color.argb(255, cutoff, cutoff, cutoff);
                } else {
                    pixel = Color.argb(255, 255, 255, 255);
                }

                outBitmap.setPixel(pixelX, pixelY, pixel);
            }
        }

        // Row-major as y * width + x. A pixel stays black only if the flood fill marks it.
        boolean fillData[] = new boolean[width * height];

        // Flood fill from the black pixels in a band across the middle of the tile
        for (int pixelY = (int) (srcBitmap.getHeight() * 0.5625); pixelY < (int) (srcBitmap.getHeight() * 0.625); pixelY++) {
            for (int pixelX = (int) (srcBitmap.getHeight() * 0.1); pixelX < width - (srcBitmap.getHeight() * 0.1); pixelX++) {
                int blueFill = Color.blue(outBitmap.getPixel(pixelX, pixelY));
                if (blueFill == 0) {
                    findAdjacentPixels(outBitmap, fillData, pixelX, pixelY);
                }
            }
        }

        // Finally, whiten everything that isn't connected to the fill
        for (int pixelX = 0; pixelX < width; pixelX++) {
            for (int pixelY = 0; pixelY < height; pixelY++) {
                if (fillData[pixelY * width + pixelX] == false) {
                    outBitmap.setPixel(pixelX, pixelY, Color.argb(255, 255, 255, 255));
                }
            }
        }

        return outBitmap;
    }

    /**
     * Flood fill from (x, y), marking every connected black pixel in fillData
     */
    private static boolean[] findAdjacentPixels(Bitmap bitmap, boolean[] fillData, int x, int y) {
        int adjX;
        int adjY;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Stack<Integer> stack = new Stack<Integer>();
        stack.push(x + y * width);

        while (stack.isEmpty() == false) {
            int value = stack.pop();
            adjX = value % width;
            adjY = value / width;
            // A pixel can be pushed twice before it is popped. Marking it on pop makes the repeat
            // harmless.
            fillData[adjY * width + adjX] = true;

            // Check above, as long as we're not already at the top edge
            if (adjY > 0 && (fillData[adjX + (adjY - 1) * width] == false && Color.blue(bitmap.getPixel(adjX, adjY - 1)) == 0)) {
                stack.push(adjX + ((adjY - 1) * width));
            }

            // Check below, as long as we're not already at the bottom edge
            if ((adjY + 1) < height && (fillData[adjX + (adjY + 1) * width] == false && Color.blue(bitmap.getPixel(adjX, adjY + 1)) == 0)) {
                stack.push(adjX + ((adjY + 1) * width));
            }

            // Check left, as long as we're not already at the far left
            if (adjX > 0 && (fillData[adjX - 1 + adjY * width] == false && Color.blue(bitmap.getPixel(adjX - 1, adjY)) == 0)) {
                stack.push(adjX - 1 + (adjY * width));
            }

            // Check right, as long as we're not already at the far right
            if (adjX + 1 < width && (fillData[adjX + 1 + adjY * width] == false && Color.blue(bitmap.getPixel(adjX + 1, adjY)) == 0)) {
                stack.push(adjX + 1 + (adjY * width));
            }
        }

        return fillData;
    }

    /**
     * Returns true if the bitmap represents a tile with score on it
     */
    public static boolean hasScore(Bitmap bitmap) {

        int[] yValues = {4, 5, 6};
        int width = bitmap.getWidth();

        // Loop through the scoring area of the tile
        for (int y:yValues) {
            // For a 32 px wide tile this scans x 16..29 on rows 4..6.
            for (int x = width / 2; x < width - 2; x++) {
                if (isPointScore(bitmap, x, y)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Return true if the middle row of the black and white tile has no black pixels
     */
    public static boolean isBlankTile(Bitmap bitmap) {
        // Scan across the middle row; any black pixel means there is a letter
        int startX = (int) (bitmap.getWidth() * 0.1);
        int endX = (int) (bitmap.getWidth() * 0.75);
        int y = bitmap.getHeight() / 2;

        boolean isBlank = true;
        for (int x = startX; x <= endX; x++) {
            if (isPointBlack(bitmap, x, y)) {
                isBlank = false;
                break;
            }
        }
        
        return isBlank;
    }

    /**
     * Return true if no tile yellow is found, indicating an empty space
     */
    public static boolean isEmptyTile(Bitmap bitmap) {

        // On a 32x32 tile the probes are (16, 5) and (28, 15..18). Any yellow probe means a tile
        // is present.
        int width = bitmap.getWidth();
        int y = bitmap.getHeight() / 2;

        // Check near the top center and along the right edge
        if (isPointYellow(bitmap, width / 2, 5)
            || isPointYellow(bitmap, width - 4, y - 1)
            || isPointYellow(bitmap, width - 4, y)
            || isPointYellow(bitmap, width - 4, y + 1)
            || isPointYellow(bitmap, width - 4, y + 2)) {
            return false;
        }

        return true;
    }

    public static boolean isPointBlack(Bitmap bitmap, int x, int y) {
        return Color.BLACK == bitmap.getPixel(x, y);
    }

    /**
     * Returns true if the pixel at (x, y) is within thresholds to indicate score point color
     */
    public static boolean isPointScore(Bitmap bitmap, int x, int y) {

        int pixel = bitmap.getPixel(x, y);

        // Two colour bands count as score: darker, with red under 195 and green under 155, or
        // light warm, with red over 210, green over 170 and blue over 130.
        return (Color.red(pixel) < 195 && Color.green(pixel) < 155)
                || (Color.red(pixel) > 210 && Color.green(pixel) > 170 && Color.blue(pixel) > 130);
    }

    public static boolean isPointYellow(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);

        return Color.red(pixel) >= 195 && Color.green(pixel) >= 160 && Color.blue(pixel) <= 155;
    }

    public static boolean isRedBullshitTile(Bitmap bitmap) {

        // Check every second row near the bottom, across the right half
        int width = bitmap.getWidth();

        // On a 32 px tile this samples rows 24, 26 and 28. Red over 220 with green under 100
        // counts as a red dot.
        for (int y = bitmap.getHeight() - 8; y < bitmap.getHeight() - 2; y += 2) {
            for (int x = width / 2; x < width; x++) {

                int pixel = bitmap.getPixel(x, y);

                // If it looks like we have a red dot, get out of here
                if (Color.red(pixel) > 220
                        && Color.green(pixel) < 100) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * For portrait shots, climbs the left column from 3 px above the navigation bar, the same
     * start as getTopOfBlue. It reports tablet when the pixel 4 rows above the stop has blue over
     * 200, and phone when the climb reaches the top row first.
     */
    public static boolean useTabletMetrics(Bitmap screenshot, StatusBarMetrics statusBarMetrics) {
        // Landscape screenshots always use tablet metrics
        if (ScreenshotTools.isLandscapeScreenshot(screenshot)) {
            return true;
        }

        int rackStartY = screenshot.getHeight() - 1 - ScreenshotTools.getNavigationBarHeight(screenshot, statusBarMetrics) - 2;
        int red = Color.red(screenshot.getPixel(0, rackStartY));
        int green = Color.green(screenshot.getPixel(0, rackStartY));
        int blue = Color.blue(screenshot.getPixel(0, rackStartY));

        // first go up until pixel isn't black
        while (rackStartY > 0 && red < 5 && green < 5 && blue < 5) {
            rackStartY--;
            red = Color.red(screenshot.getPixel(0, rackStartY));
            green = Color.green(screenshot.getPixel(0, rackStartY));
            blue = Color.blue(screenshot.getPixel(0, rackStartY));
        }

        int max = Math.max(Math.max(red, green), blue);
        int min = Math.min(Math.min(red, green), blue);

        // Stops at neutral grey (channels 141..199, spread under 10) or at the near-white band
        // (red 231..239, green 229..237, blue 226..234).
        while (rackStartY > 0 && (red <= 140 || red >= 200 || green <= 140 || green >= 200 || blue <= 140 || blue >= 200 || (max - min) >= 10)
                && (red <= 230 || red >= 240 || green <= 228 || green >= 238 || blue <= 225 || blue >= 235)) {
            // Go up until the color is within one of the expected thresholds
            rackStartY--;
            red = Color.red(screenshot.getPixel(0, rackStartY));
            green = Color.green(screenshot.getPixel(0, rackStartY));
            blue = Color.blue(screenshot.getPixel(0, rackStartY));

            max = Math.max(Math.max(red, green), blue);
            min = Math.min(Math.min(red, green), blue);
        }

        return rackStartY >= 4 && Color.blue(screenshot.getPixel(0, rackStartY - 4)) > 200;
    }
}
