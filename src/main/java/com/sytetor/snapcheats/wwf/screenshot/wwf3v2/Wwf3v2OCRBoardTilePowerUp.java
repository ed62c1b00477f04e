package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import android.graphics.Bitmap;

public class Wwf3v2OCRBoardTilePowerUp
{
    public static enum BoardTilePowerUp
    {
         NO_POWER_UP
        ,WORD_RADAR
        ,WORD_RADAR_SUPERCHARGED
        ,WORD_CLUE
        ,WORD_CLUE_SUPERCHARGED
    }

    /**
     * Requiring 3 of 4 corners lets one corner be off color and still match.
     */
    public static boolean isTilePowerUpTile(int tl, int tr, int bl, int br, Wwf3v2OCRColorBounds colorBounds)
    {
        int count = 0;

        // Check the four corner pixels of the board tile - if 3 out of 4 are within the bounds, consider it a power up tile
        if (colorBounds.isPixelWithinBounds(tl))
            count++;

        if (colorBounds.isPixelWithinBounds(tr))
            count++;

        if (colorBounds.isPixelWithinBounds(bl))
            count++;

        if (colorBounds.isPixelWithinBounds(br))
            count++;

        return (count >= 3);
    }
    /**
     * boardX and boardY are the tile's offset within the bitmap. For a 100 x 100 tile the samples
     * are at x 7 and 95 and y 9 and 92, plus that offset. All four points must lie inside the
     * bitmap.
     */
    public static BoardTilePowerUp parseBoardTileForPowerup(Bitmap boardTileBitmap, int boardX, int boardY, int tileWidth, int tileHeight)
    {
        BoardTilePowerUp powerUp = BoardTilePowerUp.NO_POWER_UP;

        // Left and Right horizontal ratios within the board tile
        double xL = 0.075;
        double xR = 0.95;

        // Top and Bottom vertical ratios within the board tile
        double yT = 0.090;
        double yB = 0.9225;

        // Create pixel offsets for the top left, top right, bottom left, and bottom right of the board tile
        int xLIdx = (int) (tileWidth * xL) + boardX;
        int xRIdx = (int) (tileWidth * xR) + boardX;
        int yTIdx = (int) (tileHeight * yT) + boardY;
        int yBIdx = (int) (tileHeight * yB) + boardY;

        // Get pixels for the test
        int px_xLyT = boardTileBitmap.getPixel(xLIdx, yTIdx);
        int px_xRyT = boardTileBitmap.getPixel(xRIdx, yTIdx);
        int px_xLyB = boardTileBitmap.getPixel(xLIdx, yBIdx);
        int px_xRyB = boardTileBitmap.getPixel(xRIdx, yBIdx);

        // The first match wins. With the current bounds the four ranges do not overlap, so the
        // order matters only if they are changed.
        if (isTilePowerUpTile(px_xLyT, px_xRyT, px_xLyB, px_xRyB, Wwf3v2OCRColorBounds.getWordRadarGreenColorBounds()))
        {
            powerUp = BoardTilePowerUp.WORD_RADAR;
        }
        else if (isTilePowerUpTile(px_xLyT, px_xRyT, px_xLyB, px_xRyB, Wwf3v2OCRColorBounds.getWordCluePurpleColorBounds()))
        {
            powerUp = BoardTilePowerUp.WORD_CLUE;
        }
        else if (isTilePowerUpTile(px_xLyT, px_xRyT, px_xLyB, px_xRyB, Wwf3v2OCRColorBounds.getWordRadarSuperChargedGreenColorBounds()))
        {
            powerUp = BoardTilePowerUp.WORD_RADAR_SUPERCHARGED;
        }
        else if (isTilePowerUpTile(px_xLyT, px_xRyT, px_xLyB, px_xRyB, Wwf3v2OCRColorBounds.getWordClueSuperChargedPurpleColorBounds()))
        {
            powerUp = BoardTilePowerUp.WORD_CLUE_SUPERCHARGED;
        }

        return powerUp;
    }
}
