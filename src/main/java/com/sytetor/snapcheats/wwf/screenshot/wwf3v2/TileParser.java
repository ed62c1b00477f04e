package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;

import java.util.List;

/*
** Tile Parsers just take a tile bitmap and are set (and assume) the tile passed in is a rack or board tile
*/
public class TileParser
{
    public static final int GRID_SIZE = 5;
    public static final int EXPECTED_TILE_WH = 32;
    private static int counter = 0;

    // The last ratios computed
    private int [] mLastRatios;

    // Given a cropped and converted tile bitmap determine the letter in the tile
    private char classify(int [] ratios, List<LetterRatio> letterRatios)
    {
        char letter = '?';
        // The cutoff here is 20000, twice the rack parser's. A tile whose best distance is at or
        // above it stays '?'.
        int distance = 20000;

        for (LetterRatio item : letterRatios)
        {
            int tempDistance = item.getDistance(ratios);
            if (tempDistance < distance)
            {
                distance = tempDistance;
                letter = item.getLetter();
            }
        }
        return letter;
    }

    /**
     * Holds the ratios from the most recent tile that reached classification. It is null before
     * that and is overwritten by each later parse.
     */
    protected int[] getLastRatios() { return mLastRatios; }

    /**
     * Gives ' ' for an empty board tile (only checked when checkEmptyBoardTile is set), '.' when
     * the font color leaves nothing, '?' when no letter is close enough, and otherwise the letter.
     * mIsBlank and the colors are set only on the non-empty path.
     */
    public BoardSquare parseTile(Bitmap tileBitmap,
                                 List<LetterRatio> letterRatios,
                                 boolean checkEmptyBoardTile,
                                 boolean isOnOpponentScreen,
                                 BonusValue boardBonusValue)
    {
        BoardSquare boardSquare = new BoardSquare();
        boardSquare.mLetter = '?';

        // First - From the tileBitmap passed in (which is sized differently for things that matter like rack tiles, board tiles, etc)
        //         scale it to a 32 x 32 for simple (and quick regardless of the tile size for comparison for the empty tile check below)
        Bitmap simpleScaledBitmap = ScreenshotTools.scaleBitmapWithBlur(tileBitmap, EXPECTED_TILE_WH, EXPECTED_TILE_WH);

        if (checkEmptyBoardTile && Wwf3v2ScreenshotTools.isEmptyBoardTile(simpleScaledBitmap))
        {
            boardSquare.mLetter = ' ';
        }
        else
        {
            int width = tileBitmap.getWidth();
            int height = tileBitmap.getHeight();


            int pixels[] = new int[width * height];

            tileBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            int tileColor = Wwf3v2ScreenshotTools.getTileColor(pixels, width, height);
            // The font color is found after the tile color because it is derived from it and from
            // the board's bonus under the square.
            int fontColor = Wwf3v2ScreenshotTools.getFontColor(pixels, width, height, tileColor, boardBonusValue);

            boardSquare.mTileColor = tileColor;
            boardSquare.mFontColor = fontColor;
            // Unlike the rack parser, the whole tile is converted with no crop.
            int [] blackAndWhite = Wwf3v2ScreenshotTools.cropAndConvertToBlackAndWhite(pixels, width, height, 0, 0, width, height, fontColor);
            boolean isBlankTile = Wwf3v2ScreenshotTools.isBlankTile(blackAndWhite, width, height);
            if (isBlankTile)
            {
                boardSquare.mLetter = '.';
            }
            else
            {
                mLastRatios = ScreenshotTools.getRatios(blackAndWhite, width, height, GRID_SIZE);
                boardSquare.mLetter = classify(mLastRatios, letterRatios);
                if (boardSquare.mLetter == '?')
                {
                    // debug
                    String ratioString = "Unknown Tile [";
                    for (int i = 0; i < mLastRatios.length; i++)
                    {
                        ratioString += mLastRatios[i];
                        if (i < mLastRatios.length - 1)
                            ratioString += ", ";
                    }
                    ratioString += "]";
                    Log.w("ratio", ratioString);
                }
            }
            // mIsBlank is true when no score is found in the full tile, and it is set even when
            // the letter is '.' or '?'.
            boardSquare.mIsBlank = !Wwf3v2ScreenshotTools.hasScoreFromFullTile(tileBitmap, tileColor, fontColor);
        }

        simpleScaledBitmap.recycle();
        return boardSquare;
    }

    /**
     * Same as parseTile, but it uses the caller's font color and has no empty-tile check. A tile
     * that is all white after conversion returns '?', not '.', with mIsBlank and the ratios left
     * unchanged.
     */
    public BoardSquare parseTileWithFontColor(Bitmap tileBitmap, List<LetterRatio> letterRatios, int fontColor)
    {
        BoardSquare boardSquare = new BoardSquare();
        boardSquare.mLetter = '?';

        int width = tileBitmap.getWidth();
        int height = tileBitmap.getHeight();
        int pixels[] = new int[width * height];

        tileBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int tileColor = Wwf3v2ScreenshotTools.getTileColor(pixels, width, height);

        boardSquare.mTileColor = tileColor;
        boardSquare.mFontColor = fontColor;
        int [] blackAndWhite = Wwf3v2ScreenshotTools.cropAndConvertToBlackAndWhite(pixels, width, height, 0, 0, width, height, fontColor);

        boolean isBlankTile = true;
        for (int i = 0; i < blackAndWhite.length; i++)
        {
            if (blackAndWhite[i] != Color.WHITE)
                isBlankTile = false;
        }
        if (isBlankTile)
        {
            return boardSquare;
        }
        mLastRatios = ScreenshotTools.getRatios(blackAndWhite, width, height, GRID_SIZE);
        boardSquare.mLetter = classify(mLastRatios, letterRatios);

        boardSquare.mIsBlank = !Wwf3v2ScreenshotTools.hasScoreFromFullTile(tileBitmap,
                                                                       boardSquare.mTileColor,
                                                                       boardSquare.mFontColor);
        return boardSquare;
    }
}
