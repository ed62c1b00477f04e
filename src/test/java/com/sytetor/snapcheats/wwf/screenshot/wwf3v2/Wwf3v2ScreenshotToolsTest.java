/*
 * Checks two helpers of the wwf3v2 screenshot tools. cropBWBitmap is given an immutable 20x20
 * black-and-white tile and must whiten a stray corner pixel while keeping the letter stroke.
 * useTabletMetrics must return without throwing on an all-white portrait screenshot.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import static com.sytetor.snapcheats.wwf.screenshot.ScreenshotTestInput.metrics;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Wwf3v2ScreenshotToolsTest {

    @Test
    public void cropBWBitmapWhitensBlackPixelsAwayFromTheLetter() {
        // A black-and-white tile as made from a converted pixel array (so immutable): a letter
        // stroke through the middle band and a stray black pixel in a corner.
        int[] pixels = new int[20 * 20];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.WHITE;
        }
        // The stroke covers columns 8 to 10 and rows 5 to 15 of the 20 px tile.
        for (int y = 5; y < 16; y++) {
            for (int x = 8; x < 11; x++) {
                pixels[y * 20 + x] = Color.BLACK;
            }
        }
        // A stray pixel at (2, 2), well away from the stroke.
        pixels[2 * 20 + 2] = Color.BLACK;
        // A bitmap made from an int array is immutable, so the crop cannot change it in place.
        Bitmap tile = Bitmap.createBitmap(pixels, 20, 20, Bitmap.Config.ARGB_8888);

        Bitmap cropped = Wwf3v2ScreenshotTools.cropBWBitmap(tile);

        assertEquals(Color.WHITE, cropped.getPixel(2, 2));
        // Both the stroke's top row, y 5, and a middle row must stay black.
        assertEquals(Color.BLACK, cropped.getPixel(9, 5));
        assertEquals(Color.BLACK, cropped.getPixel(9, 11));
    }

    @Test
    public void useTabletMetricsReadsAPortraitScreenshotWhoseBottomIsBright() {
        // A white portrait screenshot with no navigation bar: no row above the bottom can be
        // brighter than it, and the check still gives an answer.
        Bitmap screenshot = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        screenshot.eraseColor(Color.WHITE);

        // No assertion: the test passes as long as the call returns without throwing.
        Wwf3v2ScreenshotTools.useTabletMetrics(screenshot, metrics(100, 200), false);
    }
}
