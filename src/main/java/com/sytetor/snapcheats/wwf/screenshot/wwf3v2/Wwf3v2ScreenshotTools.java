/*
 * Reads pixels from screenshots and from single-tile images to classify board squares and tiles:
 * bonus squares, start tiles, empty and blank tiles, font and tile colors, score marks, accent
 * marks, and whether tablet or phone layout metrics apply. Every method is static, the class has
 * no fields, and calls may run in any order; each samples fixed fractions of an image's width and
 * height and compares RGB channels, read with Color, against hard-coded thresholds. The
 * black-and-white converters first threshold every pixel to pure black or white, then flood-fill
 * black regions from a horizontal band below the vertical middle through findAdjacentPixels and
 * whiten everything that was not reached. For layout, useTabletMetrics can call getSizeOfWhite,
 * which starts from getBottomOfWhite, and both of those measure from
 * ScreenshotTools.getNavigationBarHeight.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;

import java.util.Stack;

public class Wwf3v2ScreenshotTools {
    // Given a bitmap with the WWF logo in the center of the screen,
    // will check for a coloring pattern to determine whether
    // this tile can be considered a start tile with no bonus
    public static boolean checkIfCenterStartTile(Bitmap wwfScreenshot, int x1, int y1, int width, int height, Wwf3v2OCRColorBounds rgbCutoffs) {
        // Six sample points are used, all from integer division. Example: a 60x60 tile at
        // (100,200) gives oneThirdX = 20 and halfY = 30, so the left pair is (120,229)/(120,231),
        // the right pair is (140,229)/(140,231), and the centre column samples (130,220) and
        // (130,240).
        int halfX = (width / 2);
        int oneThirdX = (width / 3);
        int halfY = (height / 2);
        int oneThirdY = (height / 3);

        int pixelLeftTop = wwfScreenshot.getPixel(x1 + oneThirdX, y1 + halfY - 1);
        int pixelLeftBottom = wwfScreenshot.getPixel(x1 + oneThirdX, y1 + halfY + 1);
        int pixelCenterTop = wwfScreenshot.getPixel(x1 + halfX, y1 + oneThirdY);
        int pixelRightTop = wwfScreenshot.getPixel(x1 + width - oneThirdX, y1 + halfY - 1);
        int pixelRightBottom = wwfScreenshot.getPixel(x1 + width - oneThirdX, y1 + halfY + 1);
        int pixelCenterBottom = wwfScreenshot.getPixel(x1 + halfX, y1 + height - oneThirdY);
        // The tile counts as a start tile either when the two samples just above the midline both
        // match, or when the four other samples (just below the midline plus the centre top and
        // bottom) all match; any other mix returns false.
        if ((rgbCutoffs.isPixelWithinBounds(pixelLeftTop) && rgbCutoffs.isPixelWithinBounds(pixelRightTop)) ||
                (rgbCutoffs.isPixelWithinBounds(pixelLeftBottom) && rgbCutoffs.isPixelWithinBounds(pixelRightBottom) && rgbCutoffs.isPixelWithinBounds(pixelCenterTop) && rgbCutoffs.isPixelWithinBounds(pixelCenterBottom))) {
            return true;
        }

        return false;
    }

    // NOTE: you need the background color for this function and it needs to be
    // different from any font color.
    public static int[] cropAndConvertToBlackAndWhite(int[] tileImage, int width, int height, int x1, int y1, int x2, int y2, int backgroundColor) {
        // Pixels inside the inclusive rectangle x1..x2, y1..y2 become black when their summed
        // channel distance to backgroundColor is under 60, and white otherwise. Example:
        // background (200,100,50) and pixel (210,90,60) give 10+10+10 = 30, so the pixel turns
        // black.
        int backgroundRed = Color.red(backgroundColor);
        int backgroundGreen = Color.green(backgroundColor);
        int backgroundBlue = Color.blue(backgroundColor);

        // Both arrays are row-major with index y * width + x, so tileImage must hold at least
        // width * height pixels.
        int[] result = new int[width * height];

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int cLoc = y * width + x;  // index into the pixel array
                int c = tileImage[cLoc];

                if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
                    int currRed = Color.red(c);
                    int currGreen = Color.green(c);
                    int currBlue = Color.blue(c);

                    int diff = Math.abs(backgroundRed - currRed) + Math.abs(backgroundGreen - currGreen) + Math.abs(backgroundBlue - currBlue);
                    if (diff < 60) {
                        result[cLoc] = Color.BLACK;
                    } else {
                        result[cLoc] = Color.WHITE;
                    }
                } else {
                    // Everything outside the rectangle is forced white, which keeps the later
                    // flood fill from spreading past the crop edges.
                    result[cLoc] = Color.WHITE;
                }
            }
        }

        // here do a trick to find the font mark horizontally that's in the center of the tile
        // the y value where we start scanning for letters
        boolean[] adjacentPixels = new boolean[width * height];
        // Seed rows run from 56.25% up to, but not including, 62.5% of the height, and columns
        // keep a 15% margin on each side. Example: for a 64x64 image the rows are 36 to 39 and the
        // columns are 9 to 54.
        for (int y = (int) (height * 0.5625); y < (int) (height * 0.625); y ++) {
            for (int x = (int) (width * 0.15); x < width - (width * 0.15); x++) {
                // Because result only holds pure black or pure white at this point, a blue value
                // of 0 means black. The returned array is reassigned because the int[] overload
                // works on a clone and returns either the grown copy or the unchanged input.
                if (Color.blue(result[y * width + x]) == 0) {
                    adjacentPixels = findAdjacentPixels(result, width, height, adjacentPixels, x, y);
                }
            }
        }

        // okay now I have the pixels that are adjacent, turn the ones
        // that are not adjacent white
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Only black regions that touch the seed band, and that passed the size cutoff in
                // findAdjacentPixels, survive this pass; every other pixel is set to white.
                if (!adjacentPixels[y * width + x]) {
                    result[y * width + x] = Color.WHITE;
                }
            }
        }

        return result;
    }

    /**
     * Unlike the background-based variant, a pixel becomes black only when each channel lies
     * strictly within 20 of the given font color, and the whole image is scanned with no crop
     * rectangle. Example: font (40,40,40) and pixel (55,30,59) differ by 15, 10 and 19, so it
     * turns black; a red of 61 would make it white.
     */
    public static int[] cropAndConvertToBlackAndWhiteWithFontColor(int[] tileImage, int width, int height, int fontRed, int fontGreen, int fontBlue) {
        int[] result = new int[width * height];

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int cLoc = y * width + x;  // index into the pixel array
                int c = tileImage[cLoc];

                int currRed = Color.red(c);
                int currGreen = Color.green(c);
                int currBlue = Color.blue(c);

                if (Math.abs(currRed - fontRed) < 20 && Math.abs(currGreen - fontGreen) < 20 && Math.abs(currBlue - fontBlue) < 20) {
                    result[cLoc] = Color.BLACK;
                } else {
                    result[cLoc] = Color.WHITE;
                }
            }
        }

        // here do a trick to find the font mark horizontally that's in the center of the tile
        // the y value where we start scanning for letters
        boolean[] adjacentPixels = new boolean[width * height];
        for (int y = (int) (height * 0.5625); y < (int) (height * 0.625); y ++) {
            // Uses the same seed rows as above, but the left and right margins are 10% of the
            // height rather than of the width.
            for (int x = (int) (height * 0.10); x < width - (height * 0.10); x++) {
                if (Color.blue(result[y * width + x]) == 0) {
                    adjacentPixels = findAdjacentPixels(result, width, height, adjacentPixels, x, y);
                }
            }
        }

        // okay now I have the pixels that are adjacent, turn the ones
        // that are not adjacent white
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (!adjacentPixels[y * width + x]) {
                    result[y * width + x] = Color.WHITE;
                }
            }
        }

        return result;
    }

    /**
     * Works on a mutable ARGB_8888 copy, so the bitmap passed in is not changed. The Bitmap
     * overload of findAdjacentPixels applies no size cutoff, so every black region touching the
     * seed band is kept, however small it is.
     */
    public static Bitmap cropBWBitmap(Bitmap bwBitmap) {
        int bwBitmapWidth = bwBitmap.getWidth();
        int bwBitmapHeight = bwBitmap.getHeight();

        Bitmap result = bwBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // here do a trick to find the font mark horizontally that's in the center of the tile
        // the y value where we start scanning for letters
        boolean[] adjacentPixels = new boolean[bwBitmapWidth * bwBitmapHeight];
        for (int y = (int) (bwBitmap.getHeight() * 0.5625); y < (int) (bwBitmap.getHeight() * 0.625); y ++) {
            for (int x = (int) (bwBitmap.getHeight() * 0.1); x < bwBitmapWidth - (bwBitmap.getHeight() * 0.1); x++) {
                if (Color.blue(result.getPixel(x, y)) == 0) {
                    adjacentPixels = findAdjacentPixels(result, adjacentPixels, x, y);
                }
            }
        }

        for (int x = 0; x < bwBitmapWidth; x++) {
            for (int y = 0; y < bwBitmapHeight; y++) {
                if (!adjacentPixels[y * bwBitmapWidth + x]) {
                    // Pixels not reached by any fill become opaque white.
                    result.setPixel(x, y, Color.argb(255, 255, 255, 255));
                }
            }
        }

        return result;
    }

    // marks all black pixels of the bitmap connected to the starting pixel in the visited array
    private static boolean[] findAdjacentPixels(Bitmap bwBitmap, boolean[] visited, int startx, int starty) {
        int width = bwBitmap.getWidth();
        int height = bwBitmap.getHeight();
        Stack<Integer> pixels = new Stack<Integer>();
        pixels.push(starty * width + startx);

        while (!pixels.isEmpty()) {
            int cLoc = pixels.pop();
            // Decodes the flat row-major index back into x and y.
            int x = cLoc % width;
            int y = cLoc / width;
            visited[y * width + x] = true;
            if (y > 0) {
                int cLocUpOne = (y - 1) * width + x;
                if (!visited[cLocUpOne] && Color.blue(bwBitmap.getPixel(x, y - 1)) == 0) {
                    pixels.push(cLocUpOne);
                }
            }
            if (y + 1 < height) {
                int cLocDownOne = (y + 1) * width + x;
                if (!visited[cLocDownOne] && Color.blue(bwBitmap.getPixel(x, y + 1)) == 0) {
                    pixels.push(cLocDownOne);
                }
            }
            if (x > 0) {
                int cLocLeftOne = y * width + (x - 1);
                if (!visited[cLocLeftOne] && Color.blue(bwBitmap.getPixel(x - 1, y)) == 0) {
                    pixels.push(cLocLeftOne);
                }
            }
            if (x + 1 < width) {
                int cLocRightOne = y * width + (x + 1);
                if (!visited[cLocRightOne] && Color.blue(bwBitmap.getPixel(x + 1, y)) == 0) {
                    pixels.push(cLocRightOne);
                }
            }
        }

        return visited;
    }

    // scans up the leftmost column from above the navigation bar and
    // returns the first row that is near white
    public static int getBottomOfWhite(Bitmap wwfScreenshot, StatusBarMetrics statusBarMetrics) {
        // Starts three rows above the navigation bar. Example: with a height of 1920 and a
        // navigation bar of 144, the scan starts at row 1920 - 1 - 144 - 2 = 1773.
        int currYPixel = wwfScreenshot.getHeight() - 1 - ScreenshotTools.getNavigationBarHeight(wwfScreenshot, statusBarMetrics) - 2;

        int currPixelRed = Color.red(wwfScreenshot.getPixel(0, currYPixel));
        int currPixelGreen = Color.green(wwfScreenshot.getPixel(0, currYPixel));
        int currPixelBlue = Color.blue(wwfScreenshot.getPixel(0, currYPixel));

        // Climbs while all three channels of the pixel in column 0 are below 250, and stops at the
        // first row where any channel reaches 250. There is no lower bound, so if no row qualifies
        // the row index goes negative and getPixel throws.
        while (currPixelRed < 250 && currPixelGreen < 250 && currPixelBlue < 250) {
            currYPixel--;
            currPixelRed = Color.red(wwfScreenshot.getPixel(0, currYPixel));
            currPixelGreen = Color.green(wwfScreenshot.getPixel(0, currYPixel));
            currPixelBlue = Color.blue(wwfScreenshot.getPixel(0, currYPixel));
        }

        return currYPixel;
    }

    // will return the font color of the tile, expected that the pixel array passed in is cropped representing just a single tile
    public static int getFontColor(int[] tileImage, int width, int height, int tileColor, BonusValue tileBonus) {
        // the x value where we start scanning for letters
        int startX = (int) (width * .1);

        // the y value where we start scanning for letters -- note will scan across horizontal center of tile
        int yPixel = (int) (height * .6);

        // Scans one row at 60% of the height, starting 10% in from the left: it finds the
        // background, removes any bonus tint, decides whether the background is dark or which
        // channel dominates it, then looks for the first pixel that departs from the background in
        // that way and returns a color sampled inside that stroke.
        int currPixel;
        int currPixelRed;
        int currPixelGreen;
        int currPixelBlue;

        // skip past white pixels to find the tile's background color
        int bgColorRed = Color.red(tileColor);
        int bgColorGreen = Color.green(tileColor);
        int bgColorBlue = Color.blue(tileColor);

        // When the tileColor passed in is near white (every channel above 250), it is replaced by
        // scan-row pixels until a non-white one is found. Otherwise the given tileColor is used as
        // the background and startX stays where it is. Nothing stops the scan at the row's end.
        while (bgColorRed > 250 && bgColorGreen > 250 && bgColorBlue > 250) {
            startX++;
            tileColor = tileImage[yPixel * width + startX];
            bgColorRed = Color.red(tileColor);
            bgColorGreen = Color.green(tileColor);
            bgColorBlue = Color.blue(tileColor);
        }

        // if bonus, take into account
        if (tileBonus == BonusValue.DL_BONUS) {
            // Undoes a blend of the form observed = 0.8 * base + offset for each channel. Example:
            // an observed red of 200 gives (200 - 14.6) / 0.8 = 231.75, which truncates to 231.
            bgColorRed = (int) ((bgColorRed - 14.6) / 0.8);
            bgColorGreen = (int) ((bgColorGreen - 33.2) / 0.8);
            bgColorBlue = (int) ((bgColorBlue - 44) / 0.8);
        }
        else if (tileBonus == BonusValue.TL_BONUS) {
            bgColorRed = (int) ((bgColorRed - 33.4) / 0.8);
            bgColorGreen = (int) ((bgColorGreen - 39) / 0.8);
            bgColorBlue = (int) ((bgColorBlue - 20.2) / 0.8);
        }

        // what color range will we be above if the tile is dark
        boolean isDarkTile = false;
        int darkRangeHigh = 127;
        boolean greenweighted = false;
        boolean hasColorVal = false;
        boolean redweighted = false;
        // A background with every channel under 127 counts as dark. Otherwise its strongest
        // channel is recorded, with ties going to red first and then green; one of the three
        // branches always matches, so hasColorVal is true for every non-dark tile.
        if (bgColorRed < darkRangeHigh && bgColorGreen < darkRangeHigh && bgColorBlue < darkRangeHigh) {
            isDarkTile = true;
        } else {
            if (bgColorRed >= bgColorGreen && bgColorRed >= bgColorBlue) {
                hasColorVal = true;
                redweighted = true;
            } else if (bgColorGreen >= bgColorRed && bgColorGreen >= bgColorBlue) {
                hasColorVal = true;
                greenweighted = true;
            } else if (bgColorBlue >= bgColorRed && bgColorBlue >= bgColorGreen) {
                hasColorVal = true;
            }
        }
        // When red and green are within 10 of each other and one of them dominates, both flags are
        // set so that a drop in either channel counts. Example: a background of (220,212,100) is
        // red-weighted, and since 220 - 212 = 8 it becomes green-weighted as well.
        if (Math.abs(bgColorRed - bgColorGreen) <= 10 && (redweighted || greenweighted)) {
            redweighted = true;
            greenweighted = true;
        }

        // A letter run may span at most 15% of the width, so 15 pixels on a tile 100 pixels wide.
        int potentialLetterWidth = (int) (width * .15);
        boolean currentlyDetectingLetter = false;
        int lastDetectedPixel = -1;
        int firstPixelFound = 0;
        // startX is advanced before each read, so the first pixel checked is the one just right of
        // the background sample.
        while (startX < width - (width * .1)) {
            startX++;
            currPixel = tileImage[yPixel * width + startX];
            currPixelRed = Color.red(currPixel);
            currPixelGreen = Color.green(currPixel);
            currPixelBlue = Color.blue(currPixel);
            if (currentlyDetectingLetter) {
                int lastDetectedPixelRed = Color.red(lastDetectedPixel);
                int lastDetectedPixelGreen= Color.green(lastDetectedPixel);
                int lastDetectedPixelBlue = Color.blue(lastDetectedPixel);
                // Once inside a letter, the scan ends at the first jump of more than 20 in any
                // channel from lastDetectedPixel, at once on dark tiles, or after running past the
                // letter width. It then returns the pixel midway between where the letter began
                // and the current x: a start of 30 and a current x of 40 give x = 35.
                if (Math.abs(lastDetectedPixelRed - currPixelRed) > 20 || Math.abs(lastDetectedPixelGreen - currPixelGreen) > 20 || Math.abs(lastDetectedPixelBlue - currPixelBlue) > 20 || isDarkTile || (startX - firstPixelFound) > potentialLetterWidth) {
                    int pixelsToNewLetter = startX - firstPixelFound;
                    int newXVal = firstPixelFound + (pixelsToNewLetter / 2);
                    return tileImage[yPixel * width + newXVal];
                }
            } else {
                // A near-white pixel met before any letter is taken as the font color itself, as
                // with white glyphs on a colored tile.
                if (currPixelRed > 250 && currPixelGreen > 250 && currPixelBlue > 250) {
                    return tileImage[yPixel * width + startX];
                }
                // On a dark tile, a pixel below 75% of the background in every channel begins a
                // letter. The scan skips 5% of the width, and because isDarkTile forces the exit
                // test on the next step, the midpoint is returned at once. Example: width 100 and
                // a hit at x = 20 give a next x of 26 and a returned sample at x = 23.
                if (isDarkTile && currPixelRed < bgColorRed * .75 && currPixelGreen < bgColorGreen * .75 && currPixelBlue < bgColorBlue * .75) {
                    firstPixelFound = startX;
                    currentlyDetectingLetter = true;
                    startX += (int) (width * .05);
                    continue;
                }
                if (hasColorVal) {
                    // On a colored tile, a candidate pixel must drop below 56.5% of the
                    // background's dominant channel (60% of blue when neither red nor green
                    // dominates). Example: a background red of 200 puts the threshold at 113.
                    if ((redweighted && (currPixelRed < (bgColorRed * .565))) || (greenweighted && (currPixelGreen < (bgColorGreen * .565))) || (!redweighted && !greenweighted && (currPixelBlue < (bgColorBlue * .6)))) {
                        // The candidate must also be dark in every channel, and the pixel 5% of
                        // the width further right must lie within 10 per channel of it, which
                        // confirms a solid stroke rather than an edge pixel.
                        if (currPixelRed < 125 && currPixelGreen < 125 && currPixelBlue < 125) {
                            int potentialNextPixel = tileImage[yPixel * width + startX + (int) (width * .05)];
                            int potentialNextPixelRed = Color.red(potentialNextPixel);
                            int potentialNextPixelGreen = Color.green(potentialNextPixel);
                            int potentialNextPixelBlue = Color.blue(potentialNextPixel);
                            if (Math.abs(potentialNextPixelRed - currPixelRed) < 10 && Math.abs(potentialNextPixelGreen - currPixelGreen) < 10 && Math.abs(potentialNextPixelBlue - currPixelBlue) < 10) {
                                firstPixelFound = startX;
                                startX += (int) (width * .05);
                                lastDetectedPixel = tileImage[yPixel * width + startX];
                                currentlyDetectingLetter = true;
                            }
                            // This continue runs whether or not the stroke was confirmed, so a
                            // dark candidate is never checked by the yellow test below.
                            continue;
                        }
                    }
                }
                // A strongly yellow pixel (red and green above 250, blue under 95) also starts a
                // letter, with the sample taken 5% of the width further on.
                if (currPixelRed > 250 && currPixelGreen > 250 && currPixelBlue < 95) {
                    startX += (int) (width * .05);
                    lastDetectedPixel = tileImage[yPixel * width + startX];
                    firstPixelFound = startX - (int) (width * .05);
                    currentlyDetectingLetter = true;
                }
            }
        }
        // Reached only when the scan runs out of columns. It returns the last sampled letter
        // pixel, or -1 if none was found, which as an ARGB int is opaque white.
        return lastDetectedPixel;
    }

    // scans up from the bottom of the white bar until the background or word strength bar color
    // is found and returns the number of rows passed
    public static int getSizeOfWhite(Bitmap wwfScreenshot, StatusBarMetrics statusBarMetrics) {
        // Climbs from the bottom of the white area, reading columns 0 and 2, until both columns
        // fall inside the main background bounds or both fall inside the word-strength-bar bounds.
        // It returns the number of rows climbed: a bottom at row 1773 and a stop at row 1653 give
        // 120.
        int currYPixel = getBottomOfWhite(wwfScreenshot, statusBarMetrics);

        int currPixel_left = wwfScreenshot.getPixel(0, currYPixel);
        int currPixel_right = wwfScreenshot.getPixel(2, currYPixel);

        int originalYPixel = currYPixel;
        Wwf3v2OCRColorBounds mainBackgroundBounds = new Wwf3v2OCRColorBounds(220, 240, 220, 240, 215, 235);
        Wwf3v2OCRColorBounds wordStrengthColorBounds = Wwf3v2OCRColorBounds.getWordStrengthBarGreenColorBounds();
        while ((!mainBackgroundBounds.isPixelWithinBounds(currPixel_left) || !mainBackgroundBounds.isPixelWithinBounds(currPixel_right))
                && !(wordStrengthColorBounds.isPixelWithinBounds(currPixel_left) && wordStrengthColorBounds.isPixelWithinBounds(currPixel_right))) {
            currYPixel--;
            currPixel_left = wwfScreenshot.getPixel(0, currYPixel);
            currPixel_right = wwfScreenshot.getPixel(2, currYPixel);
        }

        return originalYPixel - currYPixel;
    }

    /**
     * Scans the row at half the height, starting 10% in from the left, skips near-white pixels
     * (every channel above 250), and returns the first pixel that is not near white. Nothing stops
     * the scan at the row's end.
     */
    public static int getTileColor(int[] crawlBitmap, int portraitCrawlWidth, int portraitCrawlHeight) {
        // the x value where we start scanning
        int startX = (int) (portraitCrawlWidth * .1);

        // the y value where we scan -- note will scan across horizontal center of tile
        int letterCheckYCoord = (int) (portraitCrawlHeight * .5);

        // skip past white pixels to find the tile's background color
        int currPixel = crawlBitmap[letterCheckYCoord * portraitCrawlWidth + startX];

        int bgColorRed = Color.red(currPixel);
        int bgColorGreen = Color.green(currPixel);
        int bgColorBlue = Color.blue(currPixel);

        while (bgColorRed > 250 && bgColorGreen > 250 && bgColorBlue > 250) {
            startX++;
            currPixel = crawlBitmap[letterCheckYCoord * portraitCrawlWidth + startX];
            bgColorRed = Color.red(currPixel);
            bgColorGreen = Color.green(currPixel);
            bgColorBlue = Color.blue(currPixel);
        }

        return crawlBitmap[letterCheckYCoord * portraitCrawlWidth + startX];
    }

    public static boolean hasCedillaMark(Bitmap cropBitmap, int fontColor) {
        // Tests one row at 95% of the height, in the four columns from centre-2 through centre+1.
        // Example: a width of 40 gives columns 18 to 21.
        int cedillaY = (int) (cropBitmap.getHeight() * .95);
        int centerXPixel = cropBitmap.getWidth() / 2;
        for (int m = centerXPixel-2; m < centerXPixel+2; m++) {
            // isPointScore counts a pixel as a match when its summed channel distance to fontColor
            // is under 60.
            if (isPointScore(cropBitmap, m, cedillaY, fontColor)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasDiacriticMark(Bitmap cropBitmap, int fontColor) {
        // Searches the region from 25% up to, but not including, 50% of the width and from 15% to
        // 20% of the height inclusive, and returns at the first pixel that matches the font color.
        // Example: a 40x40 crop checks x 10 to 19 and y 6 to 8.
        for (int n = (int) (cropBitmap.getWidth() * .25); n < (cropBitmap.getWidth() * .5); n++) {
            for (int k = (int) (cropBitmap.getHeight() * .15); k <= (int) (cropBitmap.getHeight() * .2); k++) {
                if (isPointScore(cropBitmap, n, k, fontColor)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasScore(Bitmap crawlBitmap) {
        int pixelRange = crawlBitmap.getWidth();

        int scorePixels = 0;
        // Compares rows 4 to 6 in the right quarter (columns from 75% of the width up to width-5)
        // with their mirror columns at width - m. A pixel counts when the summed channel
        // difference reaches 30, and at least two must count. Example: width 100 pairs columns 75
        // to 95 with 25 down to 5. The bitmap must be at least 7 rows tall.
        for (int k = 4; k <= 6; k++) {
            for (int m = (int) (pixelRange * .75); m < pixelRange - 4; m++) {
                int scoreLoc = crawlBitmap.getPixel(m, k);
                int scoreLocRed = Color.red(scoreLoc);
                int scoreLocGreen = Color.green(scoreLoc);
                int scoreLocBlue = Color.blue(scoreLoc);

                int symRefScoreLoc = crawlBitmap.getPixel((crawlBitmap.getWidth() - m), k);
                int symRefScoreLocRed = Color.red(symRefScoreLoc);
                int symRefScoreLocGreen = Color.green(symRefScoreLoc);
                int symRefScoreLocBlue = Color.blue(symRefScoreLoc);

                int diff = Math.abs(scoreLocRed - symRefScoreLocRed) + Math.abs(scoreLocGreen - symRefScoreLocGreen) + Math.abs(scoreLocBlue - symRefScoreLocBlue);
                if (diff >= 30) {
                    scorePixels++;
                }
            }
        }

        return (scorePixels > 1);
    }

    /* Looks in specific spots in an unrotated portrait crawl to see if pixels in those spots represent a tile that
     * has a score
     */
    public static boolean hasScoreFromFullTile(Bitmap tileImage, int fontColor, int tileColor) {
        int x0 = tileImage.getWidth();
        int y0 = tileImage.getHeight();

        // determine attributes of font color that will help bifurcate from background color
        int fontColorRed = Color.red(fontColor);
        int fontColorGreen = Color.green(fontColor);
        int fontColorBlue = Color.blue(fontColor);

        // A tile counts as light when every channel of tileColor is above 240, and as yellow when
        // red and green are above 245 and blue is under 95; the blue limits mean a tile can never
        // be both.
        boolean lightTile = false;
        if (Color.red(tileColor) > 240 && Color.green(tileColor) > 240 && Color.blue(tileColor) > 240) {
            lightTile = true;
        }

        boolean yellowTile = false;
        if (Color.red(tileColor) > 245 && Color.green(tileColor) > 245 && Color.blue(tileColor) < 95) {
            yellowTile = true;
        }

        boolean redweighted = false;
        boolean greenweighted = false;
        boolean hasColorVal = false;
        // Records the font's strongest channel, with ties going to red, then green.
        if (fontColorRed >= fontColorGreen && fontColorRed >= fontColorBlue) {
            hasColorVal = true;
            redweighted = true;
        } else if (fontColorGreen >= fontColorRed && fontColorGreen >= fontColorBlue) {
            hasColorVal = true;
            greenweighted = true;
        } else if (fontColorBlue >= fontColorRed && fontColorBlue >= fontColorGreen) {
            hasColorVal = true;
        }

        boolean likelyFontColorRed = false;
        boolean likelyFontColorGreen = false;
        boolean likelyFontColorBlue = false;
        int likelyFontColorLowerHighMax = 0;

        // Also records the font's weakest channel and sets a ceiling of that value plus 100,
        // capped at 195. Example: font (30,60,200) gives red and a ceiling of 130, while a weakest
        // value of 120 would give 220, which is capped to 195.
        if (fontColorRed <= fontColorGreen && fontColorRed <= fontColorBlue) {
            likelyFontColorRed = true;
            likelyFontColorLowerHighMax = fontColorRed + 100;
            if (likelyFontColorLowerHighMax > 195) {
                likelyFontColorLowerHighMax = 195;
            }
        } else if (fontColorGreen <= fontColorRed && fontColorGreen <= fontColorBlue) {
            likelyFontColorGreen = true;
            likelyFontColorLowerHighMax = fontColorGreen + 100;
            if (likelyFontColorLowerHighMax > 195) {
                likelyFontColorLowerHighMax = 195;
            }
        } else if (fontColorBlue <= fontColorRed && fontColorBlue <= fontColorGreen) {
            likelyFontColorBlue = true;
            likelyFontColorLowerHighMax = fontColorBlue + 100;
            if (likelyFontColorLowerHighMax > 195) {
                likelyFontColorLowerHighMax = 195;
            }
        }

        // Searches the top-right corner from 75% up to 90% of the width and from 7.5% up to 27% of
        // the height. Example: a 100x100 tile checks x 75 to 89 and y 7 to 26.
        for (int x = (int) (x0 * .75); x < (.9 * x0); x++) {
            for (int y = (int) (y0 * .075); y < .27 * y0; y++) {
                int tilePixel = tileImage.getPixel(x, y);
                int tilePixelRed = Color.red(tilePixel);
                int tilePixelGreen = Color.green(tilePixel);
                int tilePixelBlue = Color.blue(tilePixel);

                // The left and right samples are two columns away, so x must be at least 2 and at
                // most width - 3.
                int tilePixelLeft = tileImage.getPixel(x-2, y);
                int tilePixelLeftRed = Color.red(tilePixelLeft);
                int tilePixelLeftGreen = Color.green(tilePixelLeft);
                int tilePixelLeftBlue = Color.blue(tilePixelLeft);

                int tilePixelRight = tileImage.getPixel(x+2, y);
                int tilePixelRightRed = Color.red(tilePixelRight);
                int tilePixelRightGreen = Color.green(tilePixelRight);
                int tilePixelRightBlue = Color.blue(tilePixelRight);

                // The exact marker color is tested first and counts on any kind of tile.
                if (isPixelScoreMarker(tilePixelRed, tilePixelGreen, tilePixelBlue)) {
                    return true;
                }
                else if (lightTile) {
                    // On light tiles, a pixel whose font-weakest channel is above the ceiling is
                    // compared with its mirror column x0 - x, and a summed difference of 50 or
                    // more counts as a score. Example: width 100 and x = 80 compare against x =
                    // 20.
                    if ((likelyFontColorRed && tilePixelRed > likelyFontColorLowerHighMax) || (likelyFontColorGreen && tilePixelGreen > likelyFontColorLowerHighMax) || (likelyFontColorBlue && tilePixelBlue > likelyFontColorLowerHighMax)) {
                        int tilePixelHorizontalMirror = tileImage.getPixel((x0 - x), y);
                        int tilePixelHorizontalMirrorRed = Color.red(tilePixelHorizontalMirror);
                        int tilePixelHorizontalMirrorGreen = Color.green(tilePixelHorizontalMirror);
                        int tilePixelHorizontalMirrorBlue = Color.blue(tilePixelHorizontalMirror);
                        int diff = Math.abs(tilePixelRed - tilePixelHorizontalMirrorRed) + Math.abs(tilePixelGreen - tilePixelHorizontalMirrorGreen) + Math.abs(tilePixelBlue - tilePixelHorizontalMirrorBlue);
                        if (diff >= 50) {
                            return true;
                        }
                    }
                } else if (yellowTile) {
                    // On yellow tiles, a score pixel is one that is itself strongly yellow.
                    if (tilePixelRed > 230 && tilePixelGreen > 230 && tilePixelBlue < 95) {
                        return true;
                    }
                } else {
                    // On other tiles, a score pixel is darker in the font's dominant channel than
                    // both samples two columns away, by the factor shown. Example: left and right
                    // reds of 200 require a red under 137.
                    if (redweighted && tilePixelRed < tilePixelLeftRed * .685 && tilePixelRed < tilePixelRightRed * .685) {
                        return true;
                    }
                    if (greenweighted && tilePixelGreen < tilePixelLeftGreen * .7 && tilePixelGreen < tilePixelRightGreen * .7) {
                        return true;
                    }
                    if (!redweighted && !greenweighted && tilePixelBlue < tilePixelLeftBlue * .71 && tilePixelBlue < tilePixelRightBlue * .71) {
                        return true;
                    }
                    if (matchesFontColor(tileColor, tilePixelRed, tilePixelGreen, tilePixelBlue)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isBlankTile(int[] tileImage, int width, int height) {
        // start at 10% in
        int scanXStart = (int) (width * .10);
        int scanXStop = (int) (width * .75);
        int scanYStart = height / 2;

        boolean result = true;
        for (int x = scanXStart; x <= scanXStop; x++) {
            if (isPointBlack(tileImage, width, height, x, scanYStart)) {
                result = false;
                break;
            }
        }

        return result;
    }

    // scans the left half of the tile's horizontal center line for non-white pixels
    public static boolean isEmptyBoardTile(Bitmap boardBitmap) {
        int boardImageWidth = boardBitmap.getWidth();

        // start at 10% in
        int startX = (int) (boardImageWidth * .1);

        // the y value where we scan -- note will scan across horizontal center of tile
        int letterCheckYCoord = boardBitmap.getHeight() / 2;

        // for now our absolute cutoff is 240 for each of the values...
        int whiteCutoff = 240;

        // Steps across the left half of the centre row by a tenth of the width, with a minimum
        // step of 2. Any sampled pixel with a channel under 240 means the square holds something.
        // Example: width 80 samples x = 8, 16, 24 and 32.
        int diff = Math.max(2, (boardImageWidth / 10));
        int currPixel;
        while (startX < (boardImageWidth / 2)) {
            currPixel = boardBitmap.getPixel(startX, letterCheckYCoord);
            if (Color.red(currPixel) >= whiteCutoff && Color.green(currPixel) >= whiteCutoff && Color.blue(currPixel) >= whiteCutoff) {
                startX += diff;
                continue;
            }
            return false;
        }

        return true;
    }

    public static boolean isEmptyRackTile(int[] rackArray, int width, int height) {
        int numNonBackgroundPoints = 0;

        // Four samples are taken: top centre at 10% of the height, then 15%, 85% and 50% of the
        // width on the middle row. The tile counts as empty unless at least two of them are
        // off-background, so a single stray mark, for example at the centre, still leaves it
        // empty.
        if (!isPointRackBackground(rackArray, width, height, width / 2, (int) (height * .1))) {
            numNonBackgroundPoints++;
        }
        if (!isPointRackBackground(rackArray, width, height, (int) (width * .15), height / 2)) {
            numNonBackgroundPoints++;
        }
        if (!isPointRackBackground(rackArray, width, height, (int) (width * .85), height / 2)) {
            numNonBackgroundPoints++;
        }
        if (!isPointRackBackground(rackArray, width, height, width / 2, height / 2)) {
            numNonBackgroundPoints++;
        }
        if (numNonBackgroundPoints > 1) {
            return false;
        }
        return true;
    }

    public static boolean isPointBlack(int imageArray[], int width, int height, int x, int y) {
        int color = imageArray[(y * width + x)];
        // Matches only the exact opaque black value, so near-black or translucent pixels fail.
        return Color.BLACK == color;
    }

    public static boolean isPointOffLimitsInCrawl(Bitmap crawlBitmap, int x, int y) {
        int currPixel = crawlBitmap.getPixel(x, y);
        // Three cases count: any pixel of at least (205,215,215), one exact RGB value, or a narrow
        // band with red 225 to 231, green 198 to 204 and blue of at least 252.
        if ((Color.red(currPixel) >= 205 && Color.green(currPixel) >= 215 && Color.blue(currPixel) >= 215)
                || (Color.red(currPixel) == 186 && Color.green(currPixel) == 215 && Color.blue(currPixel) == 123)
                || (Color.red(currPixel) >= 225 && Color.red(currPixel) <= 231 && Color.green(currPixel) >= 198 && Color.green(currPixel) <= 204 && Color.blue(currPixel) >= 252)) {
            return true;
        }
        return false;
    }

    public static boolean isPointRackBackground(int imageArray[], int width, int height, int x, int y) {
        int color = imageArray[(y * width + x)];
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Rack background means every channel is strictly above 240.
        if (red > 240 && green > 240 && blue > 240) {
            return true;
        }
        return false;
    }

    public static boolean isPointScore(Bitmap crawlBitmap, int x, int y, int fontColor) {
        int fontColorRed = Color.red(fontColor);
        int fontColorGreen = Color.green(fontColor);
        int fontColorBlue = Color.blue(fontColor);

        int scoreColor = crawlBitmap.getPixel(x, y);
        int scoreColorRed = Color.red(scoreColor);
        int scoreColorGreen = Color.green(scoreColor);
        int scoreColorBlue = Color.blue(scoreColor);

        // Uses summed absolute channel distance. Example: font (50,50,50) and pixel (70,60,45)
        // give 20 + 10 + 5 = 35, which is under 60, so the pixel matches.
        int diff = Math.abs(fontColorRed - scoreColorRed) + Math.abs(fontColorGreen - scoreColorGreen) + Math.abs(fontColorBlue - scoreColorBlue);
        if (diff < 60) {
            return true;
        }

        return false;
    }

    public static boolean isPointYellow(Bitmap crawlBitmap, int x, int y) {
        int currPixel = crawlBitmap.getPixel(x, y);
        // Red and green have lower bounds and blue an upper bound; alpha is ignored.
        if (Color.red(currPixel) >= 195 && Color.green(currPixel) >= 160 && Color.blue(currPixel) <= 155) {
            return true;
        }
        return false;
    }

    public static boolean isRedBullshitTile(Bitmap fullCrawlBitmap) {
        int width = fullCrawlBitmap.getWidth();
        // Checks rows height-8, height-6 and height-4 across the right half of the bitmap; blue is
        // ignored, and red above 220 with green below 100 returns true. Example: height 50 checks
        // rows 42, 44 and 46.
        for (int y = fullCrawlBitmap.getHeight() - 8; y < fullCrawlBitmap.getHeight() - 2; y += 2) {
            for (int x = (width / 2); x < width; x++) {
                int pixel = fullCrawlBitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                if (r > 220 && g < 100) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean matchesFontColor(int fontColor, int tilePixelRed, int tilePixelGreen, int tilePixelBlue) {
        int fontColorRed = Color.red(fontColor);
        int fontColorGreen = Color.green(fontColor);
        int fontColorBlue = Color.blue(fontColor);

        int diffRed = Math.abs(fontColorRed - tilePixelRed);
        int diffGreen = Math.abs(fontColorGreen - tilePixelGreen);
        int diffBlue = Math.abs(fontColorBlue - tilePixelBlue);

        // Every channel must differ by less than 20 and the total by less than 40, so differences
        // of 15, 15 and 15 fail on the total of 45.
        return diffRed + diffGreen + diffBlue < 40 && diffRed < 20 && diffGreen < 20 && diffBlue < 20;
    }

    public static BonusValue parseEmptyTileForBonus(Bitmap emptyBoardBitmap) {
        // Treats the whole bitmap as one square spanning from (0,0) to its width and height.
        return parseTileForPossibleBonus(emptyBoardBitmap, 0, 0, emptyBoardBitmap.getWidth(), emptyBoardBitmap.getHeight());
    }

    public static BonusValue parseTileForPossibleBonus(Bitmap emptyBoardBitmap, int tileStartX1, int tileStartY1, int tileEndX, int tileEndY) {
        int sourceTileWidth = tileEndX - tileStartX1;
        int sourceTileHeight = tileEndY - tileStartY1;

        // Two samples are taken on one row at 27.5% of the height, at 30% and 80% of the width.
        // Example: a square from (0,0) to (100,100) samples (30,27) and (80,27).
        int bonusXCheckLeft = tileStartX1 + (int) (sourceTileWidth * .3);
        int bonusXCheckRight = tileStartX1 + (int) (sourceTileWidth * .8);
        int bonusYCheck = tileStartY1 + (int) (sourceTileHeight * .275);
        int pixelBonusCheckLeft = emptyBoardBitmap.getPixel(bonusXCheckLeft, bonusYCheck);
        int pixelRedLeft = Color.red(pixelBonusCheckLeft);
        int pixelGreenLeft = Color.green(pixelBonusCheckLeft);
        int pixelBlueLeft = Color.blue(pixelBonusCheckLeft);
        int pixelBonusCheckRight = emptyBoardBitmap.getPixel(bonusXCheckRight, bonusYCheck);
        int pixelRedRight = Color.red(pixelBonusCheckRight);
        int pixelGreenRight = Color.green(pixelBonusCheckRight);
        int pixelBlueRight = Color.blue(pixelBonusCheckRight);
        int maxColorLeft = Math.max(pixelRedLeft, Math.max(pixelGreenLeft, pixelBlueLeft));
        int maxColorRight = Math.max(pixelRedRight, Math.max(pixelGreenRight, pixelBlueRight));
        int minColorLeft = Math.min(pixelRedLeft, Math.min(pixelGreenLeft, pixelBlueLeft));
        int minColorRight = Math.min(pixelRedRight, Math.min(pixelGreenRight, pixelBlueRight));
        // A channel spread under 50 at both samples means a near-gray square, which has no bonus.
        if (maxColorLeft - minColorLeft < 50 && maxColorRight - minColorRight < 50) {
            // both sample points are close to gray
            return BonusValue.NO_BONUS;
        }

        // When red is the strongest channel at both samples, the tests run in order: the
        // start-tile bounds, then green close to blue, then red close to blue, then green above
        // 130. The first match wins, and a pixel that fails all four falls through to NO_BONUS.
        if (maxColorLeft == pixelRedLeft && maxColorRight == pixelRedRight) {
            Wwf3v2OCRColorBounds startTileBonusColorBounds = Wwf3v2OCRColorBounds.getStartTilePurpleColorBounds();
            if (startTileBonusColorBounds.isPixelWithinBounds(pixelBonusCheckLeft) && startTileBonusColorBounds.isPixelWithinBounds(pixelBonusCheckRight)) {
                return BonusValue.START_NO_BONUS;
            } else if (Math.abs(pixelGreenLeft - pixelBlueLeft) < 30 && Math.abs(pixelGreenRight - pixelBlueRight) < 30) {
                return BonusValue.DW_BONUS;
            } else if (Math.abs(pixelRedLeft - pixelBlueLeft) < 40 && Math.abs(pixelRedRight - pixelBlueRight) < 40) {
                return BonusValue.QW_BONUS;
            } else if (pixelGreenLeft > 130 && pixelGreenRight > 130) {
                return BonusValue.TW_BONUS;
            }
        } else if (maxColorLeft == pixelBlueLeft && maxColorRight == pixelBlueRight && minColorLeft == pixelRedLeft && minColorRight == pixelRedRight) {
            return BonusValue.DL_BONUS;
        } else if (maxColorLeft == pixelGreenLeft && maxColorRight == pixelGreenRight && minColorLeft == pixelRedLeft && minColorRight == pixelRedRight) {
            return BonusValue.QL_BONUS;
        } else if (maxColorLeft == pixelGreenLeft && maxColorRight == pixelGreenRight && minColorLeft == pixelBlueLeft && minColorRight == pixelBlueRight) {
            return BonusValue.TL_BONUS;
        }

        return BonusValue.NO_BONUS;
    }

    // func of lots of unholy hackiness
    public static boolean useTabletMetrics(Bitmap screenshot, StatusBarMetrics fallbackMetrics, boolean shouldUseWwfGold) {
        // landscape screenshots are assumed to be tablets
        if (ScreenshotTools.isLandscapeScreenshot(screenshot)) {
            return true;
        }

        // if the white bar is really big, it's a pretty clear
        // indication that it's a phone
        if (shouldUseWwfGold) {
            int sizeOfWhite = getSizeOfWhite(screenshot, fallbackMetrics);
            // The white area's height times eight is compared with the width. Example: a width of
            // 1080 and a white height of 135 give exactly 1080, so the result is false; a height
            // of 134 would give true.
            if (sizeOfWhite * 8 >= screenshot.getWidth()) {
                return false;
            } else {
                return true;
            }
        }

        int startYPixel = screenshot.getHeight() - 1 - ScreenshotTools.getNavigationBarHeight(screenshot, fallbackMetrics) - 2;

        int currPixelRed = Color.red(screenshot.getPixel(0, startYPixel));
        int currPixelGreen = Color.green(screenshot.getPixel(0, startYPixel));
        int currPixelBlue = Color.blue(screenshot.getPixel(0, startYPixel));

        int currYPixel = startYPixel;
        // Skips near-black rows (every channel under 5) above the start row.
        while (currPixelRed < 5 && currPixelGreen < 5 && currPixelBlue < 5) {
            currYPixel--;
            currPixelRed = Color.red(screenshot.getPixel(0, currYPixel));
            currPixelGreen = Color.green(screenshot.getPixel(0, currYPixel));
            currPixelBlue = Color.blue(screenshot.getPixel(0, currYPixel));
        }

        int maxColor = Math.max(Math.max(currPixelRed, currPixelGreen), currPixelBlue);
        int minColor = Math.min(Math.min(currPixelRed, currPixelGreen), currPixelBlue);
        int maxDiff = maxColor - minColor;

        // scan upwards looking for two consecutive gray or beige rows
        int calculatorDrawingCheckConsecutiveCount = 0;
        boolean currentlyCheckingRealWordPossibility = true;
        while (true) {
            // Counts consecutive rows that are either neutral gray (each channel 141 to 204 with a
            // spread under 10) or inside a narrow beige band. A second such row in a row ends the
            // scan with currYPixel on that row.
            if ((currPixelRed > 140 && currPixelRed < 205 && currPixelGreen > 140 && currPixelGreen < 205 && currPixelBlue > 140 && currPixelBlue < 205 && maxDiff < 10)
                    || (currPixelRed > 230 && currPixelRed < 240 && currPixelGreen > 228 && currPixelGreen < 238 && currPixelBlue > 225 && currPixelBlue < 235)) {
                calculatorDrawingCheckConsecutiveCount++;
            } else {
                calculatorDrawingCheckConsecutiveCount = 0;
            }
            if (calculatorDrawingCheckConsecutiveCount > 1) {
                currentlyCheckingRealWordPossibility = false;
                break;
            }
            currYPixel--;
            // if get half way up image assume we're dealing with a real word
            if (currYPixel < screenshot.getHeight() / 2) {
                currentlyCheckingRealWordPossibility = true;
                break;
            }
            currPixelRed = Color.red(screenshot.getPixel(0, currYPixel));
            currPixelGreen = Color.green(screenshot.getPixel(0, currYPixel));
            currPixelBlue = Color.blue(screenshot.getPixel(0, currYPixel));
            maxColor = Math.max(Math.max(currPixelRed, currPixelGreen), currPixelBlue);
            minColor = Math.min(Math.min(currPixelRed, currPixelGreen), currPixelBlue);
            maxDiff = maxColor - minColor;
        }

        if (currentlyCheckingRealWordPossibility) {
            // scan upwards from the start for two consecutive rows clearly brighter than the starting row
            int origYValue = startYPixel;
            int origPixel = screenshot.getPixel(0, origYValue);
            int origColorRed = Color.red(origPixel);
            int origColorGreen = Color.green(origPixel);
            int origColorBlue = Color.blue(origPixel);
            int someColorRed = origColorRed;
            int somePixelGreen = origColorGreen;
            int somePixelBlue = origColorBlue;
            int multipleColorCheckConsecutiveCount = 0;
            while (origYValue > 3) {
                // Looks for two consecutive rows brighter than the start row by more than 20 in
                // every channel. currYPixel becomes the second of them. The scan stops at row 3,
                // so the check below stays inside the image; if no such rows are found,
                // currYPixel keeps the row the scan above stopped at.
                if ((someColorRed > origColorRed + 20) && (somePixelGreen > origColorGreen + 20) && (somePixelBlue > origColorBlue + 20)) {
                    multipleColorCheckConsecutiveCount++;
                } else {
                    multipleColorCheckConsecutiveCount = 0;
                }
                if (multipleColorCheckConsecutiveCount > 1) {
                    currYPixel = origYValue;
                    break;
                }
                origYValue--;
                someColorRed = Color.red(screenshot.getPixel(0, origYValue));
                somePixelGreen = Color.green(screenshot.getPixel(0, origYValue));
                somePixelBlue = Color.blue(screenshot.getPixel(0, origYValue));
            }
        }

        // check three pixels above the found row
        return Color.blue(screenshot.getPixel(0, currYPixel - 3)) > 200;
    }

    // collects the black pixels connected to the starting pixel; if the connected region is
    // smaller than 5% of the image, the original visited array is returned unchanged
    private static boolean[] findAdjacentPixels(int[] crawlBitmap, int portraitCrawlWidth, int portraitCrawlHeight, boolean[] visited, int startx, int starty) {
        // Fills into a clone so that a small region can be thrown away by returning the untouched
        // input. The cutoff is 5% of the area: a 64x64 image gives 204.
        boolean[] result = visited.clone();
        int numPixelsCutOff = (int) (portraitCrawlWidth * portraitCrawlHeight * .05);
        int numCheckedPixels = 0;
        Stack<Integer> pixels = new Stack<Integer>();
        pixels.push(starty * portraitCrawlWidth + startx);

        while(!pixels.isEmpty()) {
            // Counts pops, including pixels pushed more than once, so the count can exceed the
            // region's pixel total.
            numCheckedPixels++;

            int cLoc = pixels.pop();
            int x = cLoc % portraitCrawlWidth;
            int y = cLoc / portraitCrawlWidth;
            result[y * portraitCrawlWidth + x] = true;
            if (y > 0) {
                int cLocUpOne = (y-1) * portraitCrawlWidth + x;
                if (!result[cLocUpOne]) {
                    int cUpOne = crawlBitmap[cLocUpOne];
                    int blueUpOne = Color.blue(cUpOne);
                    if (blueUpOne == 0) {
                        pixels.push(cLocUpOne);
                    }
                }
            }
            if (y + 1 < portraitCrawlHeight) {
                int cLocDownOne = (y+1) * portraitCrawlWidth + x;
                if (!result[cLocDownOne]) {
                    int cDownOne = crawlBitmap[cLocDownOne];
                    int blueDownOne = Color.blue(cDownOne);
                    if (blueDownOne == 0) {
                        pixels.push(cLocDownOne);
                    }
                }
            }
            if (x > 0) {
                int cLocLeftOne = y * portraitCrawlWidth + (x-1);
                if (!result[cLocLeftOne]) {
                    int cLeftOne = crawlBitmap[cLocLeftOne];
                    int blueLeftOne = Color.blue(cLeftOne);
                    if (blueLeftOne == 0) {
                        pixels.push(cLocLeftOne);
                    }
                }
            }
            if (x + 1 < portraitCrawlWidth) {
                int cLocRightOne = y * portraitCrawlWidth + (x+1);
                if (!result[cLocRightOne]) {
                    int cRightOne = crawlBitmap[cLocRightOne];
                    int blueRightOne = Color.blue(cRightOne);
                    if (blueRightOne == 0) {
                        pixels.push(cLocRightOne);
                    }
                }
            }
        }
        if (numCheckedPixels < numPixelsCutOff) {
            return visited;
        }

        return result;
    }

    public static boolean isColorDoubleLetterTile(int red, int green, int blue) {

        // All bounds are exclusive, so each channel window spans 19 values; a red of 63 or 83
        // fails.
        return red > 63 && red < 83 && green > 156 && green < 176 && blue > 210 && blue < 230;
    }

    public static boolean isColorDoubleWordTile(int red, int green, int blue) {
        return red > 231 && red < 251 && green > 100 && green < 120 && blue > 85 && blue < 105;
    }

    public static boolean isColorTripleLetterTile(int red, int green, int blue) {
        return red > 157 && red < 177 && green > 185 && green < 205 && blue > 91 && blue < 111;
    }

    public static boolean isColorTripleWordTile(int red, int green, int blue) {
        // Red has only a lower bound here, unlike the other bonus-color tests.
        return red > 230 && green > 142 && green < 162 && blue > 83 && blue < 103;
    }

    public static boolean isOutsideBoardAreaColorWithRed(int red, int green, int blue) {
        return (red > 230 && red < 240 && green > 230 && green < 240 && blue > 225 && blue < 235);
    }

    private static boolean isPixelScoreMarker(int tilePixelRed, int tilePixelGreen, int tilePixelBlue) {
        // Only this exact opaque-agnostic RGB triple matches; any neighbouring shade fails.
        return tilePixelRed == 246 && tilePixelGreen == 83 && tilePixelBlue == 28;
    }
}
