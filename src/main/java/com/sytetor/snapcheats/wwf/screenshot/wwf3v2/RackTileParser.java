package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.common.screenshot.ColorInformation;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses one rack tile. Each color that covers enough of the tile is tried as the font color, and
 * every such color that leaves a non-blank image is returned with its best letter and distance, so
 * the caller can pick among several candidates.
 */
public class RackTileParser
{
    public static final int GRID_SIZE = 5;

    // The last ratios computed
    private int [] mLastRatios;

    // Given the ratios of a cropped and converted rack tile compute the letter in the tile and the "distance" confidence value
    private void classify(int [] ratios, List<LetterRatio> letterRatios, ColorInformation colorInfo)
    {
        char letter = '?';
        // The starting distance works as a cutoff. A letter whose distance is 10000 or more is
        // never chosen, and an empty ratio list leaves '?' with confidence 10000.
        int distance = 10000;

        for (LetterRatio item : letterRatios)
        {
            int tempDistance = item.getDistance(ratios);
            if (tempDistance < distance)
            {
                distance = tempDistance;
                letter = item.getLetter();
            }
        }

        colorInfo.setLetter(letter);
        colorInfo.setConfidenceValue(distance);
    }
    /**
     * Groups pixels by color: each pixel is counted on the first existing entry that matches, or
     * starts a new entry. Because matching is first-come, the grouping depends on the row-major
     * scan order.
     */
    public ArrayList<ColorInformation> findAllPotentialFontColors(int [] pixels, int width, int height)
    {
        ArrayList<ColorInformation> colors = new ArrayList<ColorInformation>();

        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int pixel = pixels[y * width + x];
                boolean found = false;
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                for (ColorInformation ci : colors)
                {
                    if (ci.colorDoesMatch(r, g, b))
                    {
                        ci.incrementCount();
                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    colors.add(new ColorInformation(r,g,b));
                }
            }
        }
        // The loop in parseTile stops at the first entry under its threshold, so it depends on
        // this order putting the highest counts first.
        Collections.sort(colors, Collections.reverseOrder());
        return colors;
    }
    public ArrayList<ColorInformation> parseTile(Bitmap tileBitmap,
                                                 List<LetterRatio> letterRatios)
    {
        ArrayList<ColorInformation> colorInfo = new ArrayList<ColorInformation>();
        int width = tileBitmap.getWidth();
        int height = tileBitmap.getHeight();

        double widthCropRatio = 0.8;
        double heightCropRatio = 0.9;

        double cropx = widthCropRatio * width;
        double cropy = heightCropRatio * height;

        // The crop starts 10% in on each axis. The 0.8 width leaves 10% off the right, but the 0.9
        // height reaches the bottom edge. A 100 x 100 tile gives a region starting at (10, 10)
        // that is 80 x 90.
        int cropStartX = (int)(width * 0.1);
        int cropStartY = (int)(height * 0.1);

        Bitmap croppedBitmap = Bitmap.createBitmap(tileBitmap, cropStartX, cropStartY, (int)cropx, (int)cropy);
        // The truncated crop sizes are used everywhere so the buffer length, the stride and the
        // region all agree.
        int size = (int)cropx * (int)cropy;
        int [] pixels = new int[size];

        croppedBitmap.getPixels(pixels, 0, (int)cropx, 0, 0, (int)cropx, (int)cropy);

        boolean isEmptyTile = Wwf3v2ScreenshotTools.isEmptyRackTile(pixels, (int)cropx, (int)cropy);

        if (!isEmptyTile)
        {
            // Find all colors in the rack tile and pull all possible font colors out of the tile (ie find colors that might be font colors)
            ArrayList<ColorInformation> potentialFontColors = findAllPotentialFontColors(pixels, (int)cropx, (int)cropy);

            // This is 3% of the cropped pixel count. For an 80 x 90 crop, 7200 * 0.03 = 216
            // pixels.
            int threshold = (int)(size * 0.03);  // A color with a count below this limit is not considered a potential font color

            int i = 0;
            for (; i < potentialFontColors.size(); i++)
            {
                ColorInformation ci = potentialFontColors.get(i);
                if (ci.getCount() >= threshold)
                {
                    int [] blackAndWhite = Wwf3v2ScreenshotTools.cropAndConvertToBlackAndWhiteWithFontColor(pixels, (int) cropx, (int) cropy, ci.getRed(), ci.getGreen(), ci.getBlue());

                    // Skip colors that leave a blank tile
                    if (!Wwf3v2ScreenshotTools.isBlankTile(blackAndWhite, (int) cropx, (int) cropy))
                    {
                        // Get the ratios....
                        mLastRatios = ScreenshotTools.getRatios(blackAndWhite, (int) cropx, (int) cropy, GRID_SIZE);

                        // determine what letter it might be (keep track of the letter and the "distance" to this ratio from the expected ratio for the letter)
                        classify(mLastRatios, letterRatios, ci);
                        colorInfo.add(ci);
                    }
                }
                else
                {
                    // A potential font color exists below the threshold given so exit the loop
                    // (there are no more potential font colors)
                    break;
                }
            }

            /*
            ** Clean up the remaining potential colors from where the search stopped
            */
            for (; i < potentialFontColors.size(); i++)
            {
                // Colors below the threshold are never returned, so they are cleaned up here,
                // starting from where the search stopped.
                potentialFontColors.get(i).cleanUp();
            }

        }
        else
        {
            // An empty tile gives a single black entry with letter ' ' and no confidence value
            // set.
            ColorInformation ci = new ColorInformation(0,0,0);
            ci.setLetter(' ');
            colorInfo.add(ci);
        }

        // Only the cropped copy is recycled. The tileBitmap passed in is left to the caller.
        croppedBitmap.recycle();
        return colorInfo;
    }
}
