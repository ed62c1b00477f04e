/*
 * Cuts the seven rack tiles from the bottom of a screenshot and classifies each one through the
 * shared TileParser. parseRack must drive every call, because it sets mUseTabletMetrics and
 * mDensity, which the geometry helpers read. The tile top comes from walking a pixel column upward
 * from just above the navigation bar. Tile positions and size come from the screen width, either
 * on an 800-unit tablet layout or as an equal phone split minus dividers. Tiles read as '?' are
 * saved as images and recorded in mUnknownTiles, which is rebuilt on each call.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf2;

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

public class RackParser {

    public static final int NUM_RACK_TILES = 7;

    protected Context mContext;
    protected TileParser mTileParser;
    /**
     * Cleared at the start of each parseRack; getUnknownTiles returns this same list object.
     */
    protected ArrayList<UnknownTile> mUnknownTiles = new ArrayList<>();

    float mDensity;
    boolean mUseTabletMetrics = false;

    public RackParser(Context context, TileParser tileParser) {
        mContext = context;
        mTileParser = tileParser;
    }

    /**
     * Returns the top Y of the rack tiles measured along pixel column x.
     */
    private int findTileStartYWithX(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int x) {
        // In tablet landscape the rack is shifted left by 350dp
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(bitmap)) {
            // The 350dp shift applies only when x is at least 350dp, so a column of 0 is left
            // unchanged.
            if (x >= mDensity * 350) {
                x = (int) (x - mDensity * 350);
            }
        }

        int y = bitmap.getHeight()-1-ScreenshotTools.getNavigationBarHeight(bitmap, statusBarMetrics);

        if (mUseTabletMetrics) {
            int red = Color.red(bitmap.getPixel(x, y));

            // Figure out where a red rack tile starts
            while ((red < 100 && red > 12) || red == 0) {
                // Tablet walk continues while red is 0 or between 13 and 99, and stops on the
                // first row whose red is 1 to 12 or at least 100.
                --y;
                red = Color.red(bitmap.getPixel(x, y));
            }
        }
        else {
            int red = Color.red(bitmap.getPixel(x, y));
            int blue = Color.blue(bitmap.getPixel(x, y));

            // Figure out where a red rack tile starts (or near the start, top barely clipped)
            while ((blue < 230 && red > 12) || red < 2) {
                // Phone walk continues while red is under 2, or while red is above 12 with blue
                // under 230.
                --y;
                red = Color.red(bitmap.getPixel(x, y));
                blue = Color.blue(bitmap.getPixel(x, y));
            }
        }

        // The walk stopped on the first row outside the run, so stepping down returns to the run's
        // topmost row.
        ++y;

        // Skips 1px plus 3dp. For example, with y 1500 and density 2.5, 1500 + 8.5 = 1508.5
        // truncates to 1508.
        return (int) (y + (1 + 3*mDensity)); // The +1 part accounts for bottom dark stripe on the tile
    }

    protected int findTileStartX(Bitmap bitmap, int indexTile, StatusBarMetrics statusBarMetrics) throws Exception {
        float width = bitmap.getWidth()/mDensity;

        int startX;
        if (mUseTabletMetrics) {
            int screenWidth = Math.min(bitmap.getWidth(), statusBarMetrics.getRight()) - 1;
            if (ScreenshotTools.isLandscapeScreenshot(bitmap)) {
                screenWidth -= 350 * mDensity;
            }
            double scale = screenWidth/(800.0);
            int leftOffset = (screenWidth - (int) (screenWidth * 0.66));
            // Tiles sit 76 units apart (70 wide plus a 6-unit gap) after half the leftover third
            // of the width. With screenWidth 1599 and tile 2: leftOffset 1599 - 1055 = 544, so
            // start = 272 + 153.5 * 1.99875, which truncates to 578.
            startX = (int) (leftOffset/2 + (indexTile * 70 + 1.5 + indexTile * 6) * scale);
        }
        else {
            float halfDividerWidth = 1.0f;
            float dividerWidth = 2*halfDividerWidth;
            // Seven tiles share the dp width after seven 2dp dividers. With 360dp, tileWH = 346 /
            // 7 ≈ 49.43.
            float tileWH = (width - dividerWidth*NUM_RACK_TILES) / (NUM_RACK_TILES);

            // Continuing at density 3 for tile 2: (98.86 + 4 + 1) * 3 = 311.57, which truncates to
            // 311.
            startX = (int) ((indexTile * tileWH + (int)(dividerWidth*indexTile) + halfDividerWidth) * mDensity);
        }

        return startX;
    }

    protected int findTileStartY(Bitmap bitmap, StatusBarMetrics statusBarMetrics) throws Exception {
        // Use the higher of the tile tops found at the left and right edges
        int screenWidth = Math.min(bitmap.getWidth(), statusBarMetrics.getRight()) - 1;
        int firstStartY = findTileStartYWithX(bitmap, statusBarMetrics, 0);
        int secondStartY;
        // Tablet metrics measure only the left edge, so both values are equal.
        if (mUseTabletMetrics)
            secondStartY = firstStartY;
        else
            secondStartY = findTileStartYWithX(bitmap, statusBarMetrics, screenWidth);
        // The smaller Y is the higher tile top on screen.
        return (firstStartY < secondStartY) ? firstStartY : secondStartY;
    }

    protected int getTileWH(Bitmap bitmap, StatusBarMetrics statusBarMetrics) throws Exception {
        float width = bitmap.getWidth()/mDensity;

        int tileWH;
        if (mUseTabletMetrics) {
            int screenWidth = Math.min(bitmap.getWidth(), statusBarMetrics.getRight()) - 1;
            if (ScreenshotTools.isLandscapeScreenshot(bitmap)) {
                screenWidth -= 350 * mDensity;
            }
            // A tile is 70 of the 800 units. For example, 1599 / 800 * 70 = 139.9 truncates to
            // 139.
            tileWH = (int) ((screenWidth/(800.0))*70);
        }
        else {
            float halfDividerWidth = 1.0f;
            float dividerWidth = 2*halfDividerWidth;
            float tileWidth = (width - dividerWidth*NUM_RACK_TILES) / (NUM_RACK_TILES);

            // Need an integer number of pixels per tile
            tileWH = (int) (tileWidth * mDensity);
        }
        return tileWH;
    }

    public ArrayList<UnknownTile> getUnknownTiles() {
        return mUnknownTiles;
    }

    public BoardSquare[] parseRack(Bitmap bitmap, StatusBarMetrics statusBarMetrics, List<LetterRatio> ratios, float density) throws Exception {

        // Must run before the geometry helpers, since they branch on this flag.
        mUseTabletMetrics = NewWwfScreenshotTools.useTabletMetrics(bitmap, statusBarMetrics);
        mDensity = density;

        BoardSquare[] rack = new BoardSquare[NUM_RACK_TILES];
        // One top Y is shared by all seven tiles.
        int startY = findTileStartY(bitmap, statusBarMetrics);
        int tileWH = getTileWH(bitmap, statusBarMetrics);

        if (Preferences.getDebugMode(mContext)) {
            int leftX = findTileStartX(bitmap, 0, statusBarMetrics);
            // The debug strip spans from tile 0's left edge to tile 6's right edge.
            int width = (findTileStartX(bitmap, NUM_RACK_TILES-1, statusBarMetrics) - leftX) + tileWH;
            Bitmap debugBitmap = Bitmap.createBitmap(bitmap, leftX, startY, width, tileWH);
            ScreenshotTools.saveBitmapToInternalFile(mContext, debugBitmap, ScreenParser.RACK_DEBUG_BITMAP);
            debugBitmap.recycle();
        }

        mUnknownTiles.clear();
        int unknownCount = 0;

        for (int index = 0; index < NUM_RACK_TILES; ++index) {
            int startX = findTileStartX(bitmap, index, statusBarMetrics);

            // Bitmap.createBitmap throws IllegalArgumentException for a region outside the bitmap,
            // and that throw leaves parseRack because it sits outside the try.
            Bitmap rackBitmap = Bitmap.createBitmap(bitmap, startX, startY, tileWH, tileWH);
            // Scaled to TileParser.EXPECTED_TILE_WH square; the unscaled crop is released right
            // away.
            Bitmap scaledBitmap = ScreenshotTools.scaleBitmapWithBlur(rackBitmap, TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);
            rackBitmap.recycle();

            try {
                rack[index] = mTileParser.parseTile(scaledBitmap, ratios);
            }
            catch (Exception ex) {
                rack[index] = new BoardSquare();
                rack[index].mLetter = '?';
            }

            if (rack[index].mLetter == '?') {
                // Names follow the unknown count, for example "0URackTile.png" then
                // "1URackTile.png". The image saved is a fresh unscaled crop.
                String fileName = Integer.toString(unknownCount) + "URackTile.png";
                Bitmap unknownRatioBitmap = Bitmap.createBitmap(bitmap, startX, startY, tileWH, tileWH);
                ScreenshotTools.addTileBitmap(mContext, fileName, unknownRatioBitmap);
                unknownRatioBitmap.recycle();
                ++unknownCount;

                // Checked on the scaled bitmap, which is recycled only after this use.
                boolean isBlank = !NewWwfScreenshotTools.hasScore(scaledBitmap);
                UnknownTile unknownTile = new UnknownTile(fileName, 0, index, false, isBlank, false);
                mUnknownTiles.add(unknownTile);
            }

            scaledBitmap.recycle();
        }

        return rack;
    }

}
