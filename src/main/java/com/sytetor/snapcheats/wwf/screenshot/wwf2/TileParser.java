/*
 * Classifies one tile bitmap, sized for EXPECTED_TILE_WH, as ' ' for empty, '.' for blank, the
 * nearest ratio letter, or '?'. Non-empty tiles are thresholded to black and white and reduced to
 * grid ratios before matching.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf2;

import android.graphics.Bitmap;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;

import java.util.Arrays;
import java.util.List;

public class TileParser {

    public static final int GRID_SIZE = 5;
    public static final int EXPECTED_TILE_WH = 32;

    private static int counter;

    private char classify(int[] pixelRatios, List<LetterRatio> ratios) {

        char bestSoFar = '?';
        // Starting score: if no distance falls below 20000, the letter stays '?'.
        int bestScoreSoFar = 20000;

        for (LetterRatio ratio : ratios) {
            int distance = ratio.getDistance(pixelRatios);
            // Strict less-than keeps the earliest of equally close ratios.
            if (distance < bestScoreSoFar) {
                bestScoreSoFar = distance;
                bestSoFar = ratio.getLetter();
            }
        }

        return bestSoFar;
    }

    public BoardSquare parseTile(Bitmap bitmap, List<LetterRatio> ratios) {
        BoardSquare result = new BoardSquare();

        result.mLetter = '?';

        if (NewWwfScreenshotTools.isEmptyTile(bitmap)) {
            result.mLetter = ' ';
        }
        else {
            // End coordinates are inclusive, so 32 covers the whole expected tile.
            Bitmap bwBitmap = NewWwfScreenshotTools.cropAndConvertToBlackAndWhite(bitmap, 0, 0, EXPECTED_TILE_WH, EXPECTED_TILE_WH);

            if (NewWwfScreenshotTools.isBlankTile(bwBitmap)) {
                result.mLetter = '.';
            }
            else {
                int[] pixelRatios = ScreenshotTools.getRatios(bwBitmap, GRID_SIZE);

                result.mLetter = classify(pixelRatios, ratios);
            }

            // Try to determine if it is possible letter
            char letter = result.mLetter;
            // For these five letters, a positive isRedBullshitTile check moves the letter into
            // mPossibleLetter and leaves '?'.
            final List<Character> possibleLetters = Arrays.asList('C', 'F', 'I', 'L', 'P');
            if (possibleLetters.contains(letter)) {
                if (NewWwfScreenshotTools.isRedBullshitTile(bitmap)) {
                    result.mPossibleLetter = result.mLetter;
                    result.mLetter = '?';
                }
            }

            bwBitmap.recycle();
        }
        // Set for every non-empty result, including '.' and '?'.
        if (result.mLetter != ' ')
            result.mIsBlank = !NewWwfScreenshotTools.hasScore(bitmap);

        return result;
    }

}
