/*
 * Reads the seven-tile letter rack at the bottom of a screenshot. parseRack sets the tablet flag
 * and density, finds the top of the tiles with findTileStartY and the rack's horizontal extent
 * with findRackStartX and findRackEndX, then slices that width into seven equal squares for the
 * TileParser. Squares that fail or come back as '?' are saved as images and listed as UnknownTile
 * entries, kept until the next parseRack. The scan helpers read mDensity and mUseTabletMetrics, so
 * they depend on parseRack having set them first.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwffbm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

public class RackParser
{
    public static final int NUM_RACK_TILES = 7;

    protected Context mContext;
    protected TileParser mTileParser;

    /**
     * Cleared at the start of each parseRack; getUnknownTiles returns this same list.
     */
    protected ArrayList<UnknownTile> mUnknownTiles = new ArrayList<UnknownTile>();
    /**
     * Stays 0 until parseRack sets it, and the dp-based scans depend on it.
     */
    float mDensity;

    boolean mUseTabletMetrics = false;


    public RackParser(Context mContext, TileParser mTileParser)
    {
        this.mContext = mContext;
        this.mTileParser = mTileParser;
    }

    /**
     * Walks left along the bitmap's last row, from the usable right edge, until red reaches 35,
     * and returns that x as the rack's last column.
     */
    private int findRackEndX(Bitmap bitmap, StatusBarMetrics statusBarMetrics)
    {
        int rackEndY = bitmap.getHeight() - 1;

        int rackEndX = Math.min(bitmap.getWidth(), statusBarMetrics.getRight()) - 1;
        int red = Color.red(bitmap.getPixel(rackEndX, rackEndY));
        while (red < 35)
        {
            rackEndX--;
            red = Color.red(bitmap.getPixel(rackEndX, rackEndY));
        }

        return rackEndX;
    }

    /**
     * Same walk rightwards from x 0 on the last row; unlike findRackEndX, it does not cap anything
     * by the status bar width.
     */
    private int findRackStartX(Bitmap bitmap)
    {
        int rackStartY = bitmap.getHeight() - 1;
        int rackStartX = 0;

        int red = Color.red(bitmap.getPixel(rackStartX, rackStartY));
        while (red < 35)
        {
            rackStartX++;
            red = Color.red(bitmap.getPixel(rackStartX, rackStartY));
        }

        return rackStartX;
    }

    /**
     * Similar to BoardParser's findRackEndWithX, but shifts down past the rack frame afterwards.
     */
    private int findTileStartYWithX(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int rackStartX)
    {
        int tileStartY = ((int) (bitmap.getHeight() - 1 - mDensity * 30.0f));

        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(bitmap))
        {
            if (rackStartX >= 350f * mDensity)
                rackStartX -= 350f * mDensity;
        }

        // Use the width but not the height, which is why we can't use statusBarMetrics.getBottom()
        tileStartY -= ScreenshotTools.getNavigationBarHeight(bitmap, statusBarMetrics);

        int red;
        if (mUseTabletMetrics)
        {
            // Look for the rack
            red = Color.red(bitmap.getPixel(rackStartX, tileStartY));
            // Unlike BoardParser's tablet rule, a red value above 245 stops the climb here.
            while ((red < 100 && red > 12) || red == 0)
            {
                tileStartY--;
                red = Color.red(bitmap.getPixel(rackStartX, tileStartY));
            }
        }
        else
        {
            // Look for the rack by it being not being brown
            red = Color.red(bitmap.getPixel(rackStartX, tileStartY));
            int blue = Color.blue(bitmap.getPixel(rackStartX, tileStartY));
            // && binds first, so this climbs while (blue below 230 and red above 12) or red is 0.
            while (blue < 230 && red > 12 || red == 0)
            {
                tileStartY--;
                red = Color.red(bitmap.getPixel(rackStartX, tileStartY));
                blue = Color.blue(bitmap.getPixel(rackStartX, tileStartY));
            }
        }

        // Just shift down a little to ignore the frame
        tileStartY += 1;

        // Adds 2 dp plus 1 px, so at density 3 the result ends 1 + 7 = 8 px below the row the scan
        // found.
        tileStartY += 2.0f * mDensity + 1;

        return tileStartY;
    }

    /**
     * Finds the top of the rack tiles by scanning on the left and right sides and taking the higher one.
     */
    protected int findTileStartY(Bitmap bitmap, StatusBarMetrics statusBarMetrics) throws Exception
    {
        // The row where the rack ends are searched, 30 dp above the bottom, e.g. 2399 - 90 = 2309
        // at density 3 and height 2400.
        int tileStartY = ((int) (bitmap.getHeight() - 1 - mDensity * 30.0f));

        int leftTileStartX = 0;
        int red = Color.red(bitmap.getPixel(leftTileStartX, tileStartY));

        while (red < 35)
        {
            leftTileStartX++;
            red = Color.red(bitmap.getPixel(leftTileStartX, tileStartY));
        }
        int leftTileStartY = findTileStartYWithX(bitmap, statusBarMetrics, leftTileStartX);

        int rightTileStartX = Math.min(bitmap.getWidth(), statusBarMetrics.getRight()) - 1;

        red = Color.red(bitmap.getPixel(rightTileStartX, tileStartY));
        while (red < 35)
        {
            rightTileStartX--;
            red = Color.red(bitmap.getPixel(rightTileStartX, tileStartY));
        }

        int rightTileStartY;
        // Tablets reuse the left result, as BoardParser.findRackEnd does.
        if (mUseTabletMetrics)
        {
            rightTileStartY = leftTileStartY;
        }
        else
        {
            // On phones the right scan column moves 4 px inward from the first lit column.
            rightTileStartX -= 4;
            rightTileStartY = findTileStartYWithX(bitmap, statusBarMetrics, rightTileStartX);
        }

        // Smaller y is higher, so this keeps the higher tile top of the two sides.
        return Math.min(leftTileStartY, rightTileStartY);
    }

    /**
     * Computes the x position of a rack tile from fixed ratios of the screen width.
     */
    protected int findTileStartX(Bitmap bitmap, int tileIndex, StatusBarMetrics statusBarMetrics) throws Exception
    {
        // Phone example: width 1080 at density 3 gives 360 dp, (360 - 14) / 7 = 49.43 dp per tile,
        // so index 2 starts at (98.86 + 4 + 2) * 3 = 314 px.
        int tileStartX;

        // Removing 14 dp we have 7 tiles and 2 dp dividers
        float densityWidth = bitmap.getWidth() / mDensity;

        if (mUseTabletMetrics)
        {
            int farPointX = Math.min(bitmap.getWidth(), statusBarMetrics.getRight()) - 1;

            if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(bitmap))
            {
                farPointX -= 350.0f * mDensity;
            }

            double farPoint = farPointX;
            // The rack spans 66% of the width, so each side gets half the rest, e.g. far point
            // 1599 gives (1599 - 1055) / 2 = 272.
            int sideSpacing = (farPointX - (int) (0.66 * farPoint)) / 2;

            // Tiles are 70/800 wide with 6/800 spacing
            tileStartX = (int) (sideSpacing + (tileIndex * 70 + 1.5 + tileIndex * 6) * (farPoint / 800.0));
        }
        else
        {
            // Each tile is 1/7 of the width left after 14 dp of gaps, plus 2 dp per gap passed and
            // a 2 dp lead.
            tileStartX = (int) ((((densityWidth - 14) / NUM_RACK_TILES) * tileIndex + tileIndex * 2 + 2) * mDensity); // Base
        }

        return tileStartX;
    }

    /**
     * Computes the rack tile size from fixed ratios of the screen width.
     */
    protected int getTileWH(Bitmap bitmap, StatusBarMetrics statusBarMetrics) throws Exception
    {
        int tileWH;

        float densityWidth = bitmap.getWidth() / mDensity;

        if (mUseTabletMetrics)
        {
            int farPointX = Math.min(bitmap.getWidth(), statusBarMetrics.getRight()) - 1;

            if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(bitmap))
            {
                farPointX -= 350.0f * mDensity;
            }

            // Tablet tiles are 70/800 of the far point, e.g. 1599 gives 139 px.
            tileWH = (int) (farPointX / 800.0 * 70.0);
        }
        else
        {
            // Phone tiles are 1/7 of the width minus 14 dp, e.g. 49.43 dp * 3 = 148 px for 1080 px
            // at density 3.
            tileWH = (int) (((densityWidth - 14) / NUM_RACK_TILES) * mDensity);
        }

        return tileWH;
    }

    public ArrayList<UnknownTile> getUnknownTiles()
    {
        return mUnknownTiles;
    }

    public BoardSquare[] parseRack(Bitmap bitmap, StatusBarMetrics statusBarMetrics, List<LetterRatio> letterRatios, float density) throws Exception
    {
        mUseTabletMetrics = WwfFbmScreenshotTools.useTabletMetrics(bitmap, statusBarMetrics);

        this.mDensity = density;

        // Starts at 0 and rises once per loop pass, so it always equals j and each result lands in
        // its rack slot.
        int rackSquareNumber = 0;
        BoardSquare[] rackTiles = new BoardSquare[NUM_RACK_TILES];

        int rackStartY = findTileStartY(bitmap, statusBarMetrics);
        int rackStartX = findRackStartX(bitmap);
        int rackWidth = findRackEndX(bitmap, statusBarMetrics) - rackStartX;
        // parseRack cuts tiles from the measured rack width instead, e.g. 1070 - 10 = 1060 px
        // gives 151 px squares laid edge to edge.
        int tileWidth = rackWidth / NUM_RACK_TILES;

        // In debug mode a strip one tile high across the whole rack is saved under
        // ScreenParser.RACK_DEBUG_BITMAP.
        if (Preferences.getDebugMode(mContext))
        {
            Bitmap saveBitmap = Bitmap.createBitmap(
                    bitmap,
                    rackStartX,
                    rackStartY,
                    rackWidth,
                    tileWidth);

            ScreenshotTools.saveBitmapToInternalFile(mContext, saveBitmap, ScreenParser.RACK_DEBUG_BITMAP);
            saveBitmap.recycle();
        }

        int unknownTileCount = 0;
        mUnknownTiles.clear();

        for (int j = 0; j < NUM_RACK_TILES; j++)
        {
            Bitmap tileBitmap = Bitmap.createBitmap(
                    bitmap,
                    rackStartX + j * tileWidth,
                    rackStartY,
                    tileWidth,
                    tileWidth);

            try
            {
                rackTiles[rackSquareNumber] = mTileParser.parseTile(tileBitmap, letterRatios);
            }
            catch (Exception exception)
            {
                // A failure becomes '?' so the tile is recorded below instead of aborting the
                // rack.
                rackTiles[rackSquareNumber] = new BoardSquare();
                rackTiles[rackSquareNumber].mLetter = '?';
            }

            if (rackTiles[rackSquareNumber].mLetter == '?')
            {
                Bitmap blurBitmap = ScreenshotTools.scaleBitmapWithBlur(tileBitmap, TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);

                String tileFilename = Integer.toString(unknownTileCount) + "URackTile.png";

                // Save a fresh copy of the tile area for later resolution.
                Bitmap saveBitmap = Bitmap.createBitmap(
                        bitmap,
                        rackStartX + j * tileWidth,
                        rackStartY,
                        tileWidth,
                        tileWidth);

                ScreenshotTools.addTileBitmap(mContext, tileFilename, saveBitmap);
                saveBitmap.recycle();

                // Rack entries pass 0 and the slot index where board entries pass x and y, false
                // for the third flag, and always false for the red-tile flag.
                UnknownTile tile = new UnknownTile(tileFilename, 0, rackSquareNumber, false, (!WwfFbmScreenshotTools.hasScore(blurBitmap)), false);
                mUnknownTiles.add(tile);

                blurBitmap.recycle();
                unknownTileCount++;
            }

            rackSquareNumber++;
            tileBitmap.recycle();
        }

        return rackTiles;
    }
}
