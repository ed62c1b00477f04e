package com.sytetor.snapcheats.wwf.screenshot.wwf;

import android.content.Context;
import android.content.res.Configuration;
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

/**
 * Finds the seven rack tiles below the board and parses each one. Phones locate tiles by colour
 * scans. Tablets use fixed dp sizes centered on the screen.
 */
public class RackParser {

    public static final int NUM_RACK_TILES = 7;

    // reference to our tile parser
    protected TileParser mTileParser;

    // reference to the app context
    protected Context mContext;

    // the unknown tiles get added to this list
    protected ArrayList<UnknownTile> mUnknownTiles = new ArrayList<>();

    // tablet or phone?
    private int mSizeBucket = Configuration.SCREENLAYOUT_SIZE_NORMAL;

    public RackParser(Context context, TileParser tileParser) {
        mContext = context;
        mTileParser = tileParser;
        mSizeBucket = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * Use the blue background to check if tile exists.
     *
     * @param rackIndex (required) 0-based position on the rack
     * @param sourceBitmap (required)
     * @param tileStartY (required)
     * @return true if this rack position has a tile
     */
    private boolean hasTileAtPos(int rackIndex, Bitmap sourceBitmap, final int tileStartY) {

        final int sourceWidth = sourceBitmap.getWidth();

        // sample the tile's midpoint
        // the rack tiles are evenly spaced so each tile is total screen width / 7
        final int offset = sourceWidth / 7;
        // Slot centers, e.g. at width 1080: offset 154, slot 0 at 77, slot 3 at 77 + 462 = 539.
        // The sample is one row below the tile top.
        final int tileMidX = (sourceWidth / 14) + (rackIndex * offset);

        // if this point is blue, there is no tile for this rack position (rackIndex = 0-based position on rack).
        return !WWFScreenshotTools.isPointBlue(sourceBitmap, tileMidX, tileStartY + 1);
    }

    /**
     * Starting half a tile into the tile's slot, walk to the right along the middle of the tile
     * until a blue pixel is found. We return the last non-blue pixel.
     *
     * @param sourceBitmap (required)
     * @param parseOrderPos (required) the zero-based position of the tile we're looking at (0 is first on left, 6 is last on right)
     * @return the x coordinate of the end of tile parseOrderPos
     */
    protected int findTileEndX(Bitmap sourceBitmap, int tileStartY, int tileWH, int parseOrderPos)
            throws Exception {

        final int sourceWidth = sourceBitmap.getWidth();

        // start in the middle of the tile's slot
        final int offset = sourceWidth / 7;
        // For example, width 1080 and tileWH 143 at slot 2: 308 + 71 = 379.
        int x = (offset * parseOrderPos) + (tileWH / 2);

        // this is the middle of the tile vertically
        int y = tileStartY + (tileWH / 2);

        // now we step across until we find a blue pixel
        while (x < sourceBitmap.getWidth() && !WWFScreenshotTools.isPointBlue(sourceBitmap, x, y)) {
            x += 1;
        }

        x -= 1;  // we want the last non-blue pixel

        return x;
    }

    /**
     * Find the top of the rack tiles. On tablets this is a fixed distance below hintY; on phones
     * the rack is searched for upward from the bottom of the image.
     * @param sourceBitmap The screen grab
     * @param hintY A hint for the rack's top tile
     * @return the y coordinate of the top of the tiles
     * @throws Exception
     */
    protected int findTileStartY(Bitmap sourceBitmap, int hintY, StatusBarMetrics statusBarMetrics)
            throws Exception {

        int rackTileStartY = -1;
        float dpi = mContext.getResources().getDisplayMetrics().density;
        boolean isTablet = (mSizeBucket==Configuration.SCREENLAYOUT_SIZE_XLARGE);

        if (isTablet) {

            // On tablets, parseRack passes rackEndY as hintY.
            rackTileStartY = hintY + (int) (16f * dpi);
        }
        else {

            final int sourceWidth = sourceBitmap.getWidth();

            // rightmost pixel column
            final int sourceWidthMinusOne = sourceBitmap  .getWidth() - 1;

            final int heightNavBar = ScreenshotTools.getNavigationBarHeight(sourceBitmap, statusBarMetrics);

            final int rackTileWH = sourceWidth / 7;

            // start at the bottom of the image, above the navigation bar
            int boardYStart = sourceBitmap.getHeight() - 1 - heightNavBar - 1;
            int curPixel = sourceBitmap.getPixel(sourceWidthMinusOne, boardYStart);

            // go up the rightmost column until a bright pixel is found
            while (Color.red(curPixel) < 160) {
                curPixel = sourceBitmap.getPixel(sourceWidthMinusOne, boardYStart);
                boardYStart -= 1;
            }

            // start the rack search at this row
            int rackStartY = boardYStart + 1;

            // the middle of the first rack tile
            int rackX = (sourceBitmap.getWidth() / 14);
            // Stepping by rackTileWH (width / 7) from width / 14 visits exactly the seven slot
            // centers.
            int rackInteriorX = rackX;

            // now go down one row at a time, checking the middle of every rack tile,
            // and find the first row with a yellow pixel
            boolean rackStarterXFound = false;
            // Stops a full tile height above the navigation bar, since no complete tile could
            // start lower.
            while (rackStartY < (sourceBitmap.getHeight() - rackTileWH - heightNavBar)) {

                rackInteriorX = rackX;
                while (rackInteriorX < sourceWidth) {

                    if (WWFScreenshotTools.isPointYellow(sourceBitmap, rackInteriorX, rackStartY)) {

                        // we have the first pixel in the yellow rack
                        rackStarterXFound = true;
                        break;
                    }

                    rackInteriorX += rackTileWH;
                }

                if (rackStarterXFound) {
                    break;
                }

                rackStartY += 1;
            }

            // Reached only when no slot center showed yellow on any row.
            if (rackStartY >= sourceBitmap.getHeight() - rackTileWH - heightNavBar) {

                // we could not find the rack's start
                throw new NoTileStartException();
            }
            else {

                rackStartY += 1;

                // now go up until we reach blue
                int rackTileMidX = rackInteriorX;
                // Climbs from inside the tile, in the column where yellow was found, to the blue
                // background above it. The final ++ then moves to the first tile row.
                while (!WWFScreenshotTools.isPointBlue(sourceBitmap, rackTileMidX, rackStartY)) {
                    rackStartY -= 1;
                }

                rackTileStartY = rackStartY;
            }
        }

        // go one pixel below the found row
        return ++rackTileStartY;
    }

    /**
     * Compute the tile width from the width of the image (phones) or a fixed size (tablets).
     * @param sourceBitmap (required)
     * @return the tile width in pixels
     */
    protected int getTileWH(Bitmap sourceBitmap) throws Exception {

        float dpi = mContext.getResources().getDisplayMetrics().density;
        float sourceWidth_DPI = sourceBitmap.getWidth() / dpi;

        // tablets use a fixed 41dp tile
        if (mSizeBucket == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

            // For example, 41dp at density 2 is 82 px.
            return (int) (41f * dpi);
        }

        // phones: seven tiles across the width, less 26dp of padding
        return (int) ((sourceWidth_DPI - 26f) / 7f * dpi);
    }

    /**
     * Returns the live list, which parseRack clears and refills.
     */
    public ArrayList<UnknownTile> getUnknownTiles() {
        return mUnknownTiles;
    }

    /**
     * Parse the rack. On phones each tile's end is found by seeking to the right until
     * the blue background is reached; on tablets the tiles are centered on the screen.
     *
     * @param sourceBitmap (required)
     * @param rackEndY (required)
     * @param ratios
     * @return parsed rack tiles
     */
    public BoardSquare[] parseRack(Bitmap sourceBitmap, int rackEndY, StatusBarMetrics statusBarMetrics, List<LetterRatio> ratios) throws Exception {

        float dpi = mContext.getResources().getDisplayMetrics().density;
        boolean isTablet = (mSizeBucket == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        BoardSquare[] parsedRack = new BoardSquare[NUM_RACK_TILES];

        int tileStartY = 0;
        try {
            tileStartY = findTileStartY(sourceBitmap, rackEndY, statusBarMetrics);
        } catch (NoTileStartException ntse) {

            // the previous screenshot's unknown tiles do not belong to this one
            mUnknownTiles.clear();

            // no rack found: every tile is flagged as having no letter
            for (int i = 0; i < NUM_RACK_TILES; i++) {

                // Every slot gets a non-null square with letter ' ', the same as an empty phone
                // slot.
                parsedRack[i] = new BoardSquare();
                parsedRack[i].mIsBlank = false;
                parsedRack[i].mLetter = ' ';
            }

            return parsedRack;
        }

        final int tileWH = getTileWH(sourceBitmap);

        // Saves the strip being parsed for inspection. Phones save the full width. On tablets
        // parseWidth holds the strip's right edge, so the width passed is the difference.
        if (Preferences.getDebugMode(mContext)) {

            int parseLeft = 0;
            int parseWidth = sourceBitmap.getWidth() - 1;

            if (isTablet) {

                // the seven tiles are centered on the screen
                double x = (tileWH * 3.5);

                parseLeft = (int) ((sourceBitmap.getWidth() / 2) - x);
                parseWidth = (int) ((sourceBitmap.getWidth() / 2) + x);
            }

            Bitmap rackBitmap = Bitmap.createBitmap(sourceBitmap, parseLeft, tileStartY, parseWidth - parseLeft, tileWH);

            // save this bitmap to check what we're parsing
            ScreenshotTools.saveBitmapToInternalFile(mContext, rackBitmap, ScreenParser.RACK_DEBUG_BITMAP);

            rackBitmap.recycle();
        }

        // start new unknown tiles list
        mUnknownTiles.clear();

        // populate the parsed tiles
        int nextUnknownTileId = 0;
        for (int rackIndex = 0; rackIndex < NUM_RACK_TILES; rackIndex++) {

            int tileStartX = 0;
            if (isTablet) {

                // the seven tiles are centered on the screen, shifted 3dp left and separated by 1dp
                double x = (tileWH * 3.5);

                tileStartX = (int) ((sourceBitmap.getWidth() / 2) - x);
                // For example, density 2, tileWH 82, width 1600: 800 - 287 = 513, minus 6 gives
                // 507. Slot 2 then adds 164 + 4, giving 675.
                tileStartX -= 3 * dpi;

                tileStartX += (rackIndex * tileWH) + (rackIndex * dpi);
            }
            else {

                // Empty phone slots are skipped before any cropping, so they never reach
                // parseTile.
                if (!hasTileAtPos(rackIndex, sourceBitmap, tileStartY)) {

                    // no tile, set to empty
                    parsedRack[rackIndex] = new BoardSquare();
                    parsedRack[rackIndex].mIsBlank = false;
                    parsedRack[rackIndex].mLetter = ' ';

                    continue;
                }
                else {

                    int endX = findTileEndX(sourceBitmap, tileStartY, tileWH, rackIndex);
                    // The tile is located by its right edge, which is found by scanning, because
                    // the tiles do not fill their slots.
                    tileStartX = endX - tileWH;
                }
            }

            Bitmap rackTileBitmap = Bitmap.createBitmap(sourceBitmap, tileStartX, tileStartY, tileWH, tileWH);
            Bitmap scaledBitmap = ScreenshotTools.scaleBitmapWithBlur(rackTileBitmap, TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);

            rackTileBitmap.recycle();

            try {

                parsedRack[rackIndex] = mTileParser.parseTile(scaledBitmap, sourceBitmap.getWidth(), true, ratios);
            } catch (Exception e) {
                parsedRack[rackIndex] = new BoardSquare();
                parsedRack[rackIndex].mLetter = '?';
            }

            if (parsedRack[rackIndex].mLetter == '?') {

                // add to the unknown tiles
                String tileFilename = Integer.toString(nextUnknownTileId++) + "URackTile.png";

                // generate the unscaled bitmap and save it
                Bitmap unscaledBitmap = Bitmap.createBitmap(sourceBitmap, tileStartX, tileStartY, tileWH, tileWH);
                ScreenshotTools.addTileBitmap(mContext, tileFilename, unscaledBitmap);
                unscaledBitmap.recycle();

                boolean noScore = !WWFScreenshotTools.hasScore(scaledBitmap);
                // The slot index goes in the y position. Rack tiles are never marked red here.
                UnknownTile unknownTile = new UnknownTile(tileFilename, 0, rackIndex, false, noScore, false);

                mUnknownTiles.add(unknownTile);
            }

            scaledBitmap.recycle();
        }

        return parsedRack;
    }

    /**
     * Exception class that signals the top of the rack could not be found.
     *
     */
    private class NoTileStartException extends Exception {}
}
