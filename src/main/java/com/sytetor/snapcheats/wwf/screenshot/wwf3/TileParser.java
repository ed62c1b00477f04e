package com.sytetor.snapcheats.wwf.screenshot.wwf3;

import android.graphics.Bitmap;
import android.util.Log;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;

import java.util.List;

/**
 * Reads one tile image. ' ' means no tile, '.' means a tile with no letter strokes, '?' means
 * unrecognised, and anything else is the matched letter.
 */
public class TileParser {

    public static final int GRID_SIZE = 5;
    public static final int EXPECTED_TILE_WH = 32; // Expected tile width/height

    /**
     * Returns the most likely letter given the ratios
     */
    private char classify(int[] ratios, List<LetterRatio> ratioFile) {

        char bestLetter = '?';
        // A ratio entry wins only with a distance under 20000, otherwise '?' stays. On equal
        // distances the earlier entry is kept.
        int bestDistance = 20000;

        for (LetterRatio letterRatio : ratioFile) {
            int distance = letterRatio.getDistance(ratios);
            if (distance < bestDistance) {
                bestLetter = letterRatio.getLetter();
                bestDistance = distance;
            }
        }

        return bestLetter;
    }

    /**
     * Take in a screen capture of a wwf3 tile and return the letter
     */

    public BoardSquare parseTile(Bitmap screenshot, List<LetterRatio> ratioFile) {

        BoardSquare tile = new BoardSquare();
        tile.mLetter = '?'; // for now

        // The 32x32 copy serves the empty, red-dot and score checks. Cropping and ratios use the
        // full-size image.
        Bitmap bitmap32 = ScreenshotTools.scaleBitmapWithBlur(screenshot, EXPECTED_TILE_WH, EXPECTED_TILE_WH);

        if (Wwf3ScreenshotTools.isEmptyTile(bitmap32)) {
            tile.mLetter = ' ';
        } else {

            // Crop and convert
            int width = screenshot.getWidth();
            int height = screenshot.getHeight();
            Bitmap bitmapCrop = Wwf3ScreenshotTools.cropAndConvertToBlackAndWhite(screenshot, 0, 0, width, height);

            if (Wwf3ScreenshotTools.isBlankTile(bitmapCrop)) {
                tile.mLetter = '.';
            } else {

                // Get the ratio data for the crop
                int[] cropRatios = ScreenshotTools.getRatios(bitmapCrop, GRID_SIZE);

                tile.mLetter = classify(cropRatios, ratioFile);
                if (tile.mLetter == '?') {

                    // Write the unknown ratio for testing
                    String ratioStr = "Unknown Tile [";
                    for (int ratioIndex = 0; ratioIndex < cropRatios.length; ratioIndex++) {
                        ratioStr += cropRatios[ratioIndex];
                        if (ratioIndex < cropRatios.length - 1) {
                            ratioStr += ", ";
                        }
                    }
                    ratioStr += "]";
                    Log.w("ratio", ratioStr);
                }
            }

            // If this is one of our troublemakers (CFILP), then check for the red dot
            if (tile.mLetter == 'C'
                || tile.mLetter == 'F'
                || tile.mLetter == 'I'
                || tile.mLetter == 'L'
                || tile.mLetter == 'P') {
                // A red dot turns these letters into '?' and keeps the guess in mPossibleLetter
                // for later resolution.
                if (Wwf3ScreenshotTools.isRedBullshitTile(bitmap32)) {
                    tile.mPossibleLetter = tile.mLetter;
                    tile.mLetter = '?';
                }
            }

            bitmapCrop.recycle();
        }

        // See what the point value is
        if (tile.mLetter != ' ') {
            // Empty squares never get the blank flag. Any other tile without a visible score is
            // marked blank.
            tile.mIsBlank = Wwf3ScreenshotTools.hasScore(bitmap32) == false;
        }

        bitmap32.recycle();

        return tile;
    }
}
