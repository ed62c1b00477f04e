package com.sytetor.snapcheats.wwf.screenshot.wwf3;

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

/**
 * Finds the seven rack tiles in a screenshot and classifies each one. Phone and tablet layouts use
 * different geometry, and parseRack picks the layout on every call.
 */
public class RackParser {

    public static final int NUM_RACK_TILES = 7;

    protected Context mContext;

    protected TileParser mTileParser;

    /**
     * Cleared at the start of each parseRack call, so it only holds the unknowns from the latest
     * call. getUnknownTiles hands out this same list object.
     */
    protected ArrayList<UnknownTile> mUnknownTiles = new ArrayList<UnknownTile>();

    /**
     * Set by parseRack before any measuring. The helpers below read both fields, so they give
     * layout-dependent results if called before parseRack.
     */
    boolean mUseTabletMetrics = false;
    float mDensity;

    public RackParser(Context context, TileParser tileParser) {
        mContext = context;
        mTileParser = tileParser;
    }

    /**
     * Scans upward from the bottom at column startX and returns a y above the rack row. The loops
     * have no lower bound, so if the expected colour never appears, getPixel throws once y goes
     * below zero.
     */
    private int findTileStartYWithX(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int startX) {

        int startY = screenshot.getHeight() - 1;

        // On landscape tablets, shift x left by 350dp
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) {
            // Shifts only when the result stays non-negative. For example, density 2 gives 700 px,
            // so an x below 700 is left unchanged.
            if (startX >= 350 * mDensity) {
                startX = (int) (startX - (350 * mDensity));
            }
        }

        // Skip up past the bottom navigation bar
        startY -= ScreenshotTools.getNavigationBarHeight(screenshot, statusBarMetrics);

        // Tablets keep climbing while red is 0 or 13..99. The scan stops at the first pixel with
        // red 1..12 or 100 and above.
        if (mUseTabletMetrics) {
            int pixel = screenshot.getPixel(startX, startY);

            // The bottom of the rack is allowed to be 12 to 100 red value
            while ((Color.red(pixel) < 100 && Color.red(pixel) > 12) || Color.red(pixel) == 0) {
                startY--;
                pixel = screenshot.getPixel(startX, startY);
            }
        } else {
            int pixel = screenshot.getPixel(startX, startY);

            // Go up while the red value is low
            while (Color.red(pixel) < 30) {
                startY--;
                pixel = screenshot.getPixel(startX, startY);
            }

            // The tile size is the width of the screen / 7 tiles, minus 1
            int wh = (screenshot.getWidth() / NUM_RACK_TILES) - 1;

            // Moves from the top of the dark band up by one tile. For example, a width of 1080
            // gives 1080 / 7 - 1 = 153.
            startY -= wh;
        }

        return startY;
    }

    /**
     * Starts 3 px above the navigation bar and skips near-black rows. It then climbs to the first
     * neutral grey pixel: every channel 141..199 and a channel spread under 10. On tablets, red
     * 101..199 with a spread under 30 also stops the climb.
     */
    private int getTopOfBlue(Bitmap screenshot, StatusBarMetrics statusBarMetrics) {
        int rackStartY = screenshot.getHeight() - ScreenshotTools.getNavigationBarHeight(screenshot, statusBarMetrics) - 3;
        // Tablets sample the horizontal middle, phones the left edge.
        int rackStartX = mUseTabletMetrics ? screenshot.getWidth() / 2 : 0;
        int red = Color.red(screenshot.getPixel(rackStartX, rackStartY));
        int green = Color.green(screenshot.getPixel(rackStartX, rackStartY));
        int blue = Color.blue(screenshot.getPixel(rackStartX, rackStartY));

        // first go up until pixel isn't black
        while (red < 5 && green < 5 && blue < 5) {
            rackStartY--;
            red = Color.red(screenshot.getPixel(rackStartX, rackStartY));
            green = Color.green(screenshot.getPixel(rackStartX, rackStartY));
            blue = Color.blue(screenshot.getPixel(rackStartX, rackStartY));
        }

        // The max - min spread measures how far the pixel is from a neutral grey.
        int max = Math.max(Math.max(red, green), blue);
        int min = Math.min(Math.min(red, green), blue);

        while ((red <= 140 || red >= 200 || green <= 140 || green >= 200 || blue <= 140 || blue >= 200 || (max - min) >= 10)
                && (mUseTabletMetrics == false || (red <= 100 || red >= 200 || (max - min) >= 30))) {
            // Go up until the color is within the expected grey threshold
            rackStartY--;
            red = Color.red(screenshot.getPixel(rackStartX, rackStartY));
            green = Color.green(screenshot.getPixel(rackStartX, rackStartY));
            blue = Color.blue(screenshot.getPixel(rackStartX, rackStartY));

            max = Math.max(Math.max(red, green), blue);
            min = Math.min(Math.min(red, green), blue);
        }

        return rackStartY;
    }

    /**
     * Find the x for this rack index
     */
    protected int findTileStartX(Bitmap screenshot, int tileNumber, StatusBarMetrics statusBarMetrics, int wh) throws Exception {

        float screenWidthDP = screenshot.getWidth() / mDensity;

        int startX;
        if (mUseTabletMetrics) {
            // Default normal right edge
            int edge = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - 1;
            if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                edge = (int) (edge - (350 * mDensity));
            }
            
            // Center on tile 4
            int centerX = edge / 2;
            // Backing off 3.5 tiles centres tile 3 on centerX. For example, with centerX 600 and
            // wh 100, tile 0 starts at 250 and tile 3 spans 550..650.
            startX = centerX - (int) (wh * 3.5) + (wh * tileNumber);
        } else {
            // Phone layout in dp: the width minus 24 is split seven ways, plus a 2 dp left offset
            // and 3 dp per earlier tile. For example, 360 dp at density 3 puts tile 1 at (2 + 48 +
            // 3) * 3 = 159 px.
            startX = (int)( (2 + (((screenWidthDP - 24) / NUM_RACK_TILES) * tileNumber) + (tileNumber * 3)) * mDensity);
        }

        return startX;
    }

    /**
     * Find the starting y of the rack tile
     */
    protected int findTileStartY(Bitmap screenshot, StatusBarMetrics statusBarMetrics) throws Exception {

        // Try to find the rack by starting at the bottom left and bottom right of the rack
        int rightX = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - 1;
        int y = findTileStartYWithX(screenshot, statusBarMetrics, 0);
        // On phones, the higher of the two scans (the smaller y) wins.
        if (mUseTabletMetrics == false) {
            y = Math.min(y, findTileStartYWithX(screenshot, statusBarMetrics, rightX));
        }

        return y;
    }

    /**
     * Tile side in pixels. Phones use width / 7. Tablets measure upward from 4 dp above the grey
     * band to the first row with blue of 200 or more at the centre column.
     */
    protected int getTileWH(Bitmap screenshot, StatusBarMetrics statusBarMetrics) throws Exception {
        int wh;

        if (mUseTabletMetrics) {

            int rackBottomY = getTopOfBlue(screenshot, statusBarMetrics) - (int) (4 * mDensity);
            int bottomY = rackBottomY;

            // Go up until we find >= 200 blue
            int blue = Color.blue(screenshot.getPixel(screenshot.getWidth() / 2, bottomY));
            boolean foundNonWhite = false;

            // Records whether any pixel with blue under 100 was crossed on the way up.
            while (blue < 200) {
                if (blue < 100) {
                    foundNonWhite = true;
                }
                bottomY--;
                blue = Color.blue(screenshot.getPixel(screenshot.getWidth() / 2, bottomY));
            }

            // if we didn't find any non-white, then move up 2dp and keep going up while the blue is above 250
            if (foundNonWhite == false) {
                // The compound assignment casts the float result back to int and drops the
                // fraction. For example, density 1.75 takes 500 to 496.
                bottomY -= 2 * mDensity;
                blue = Color.blue(screenshot.getPixel(screenshot.getWidth() / 2, bottomY));
                while (blue > 250) {
                    bottomY--;
                    blue = Color.blue(screenshot.getPixel(screenshot.getWidth() / 2, bottomY));
                }
            }
            // For example, rackBottomY 900 and bottomY 760 give a tile side of 139.
            wh = rackBottomY - bottomY - 1;

        } else {
            wh = (screenshot.getWidth() / NUM_RACK_TILES);
        }

        return wh;
    }

    public ArrayList<UnknownTile> getUnknownTiles() {
        return mUnknownTiles;
    }

    /**
     * Sets the layout fields first because every helper reads them. Returns seven squares, where
     * '?' marks a tile that could not be read. Each '?' also adds an UnknownTile. A crop that
     * falls outside the screenshot makes createBitmap throw.
     */
    public BoardSquare[] parseRack(Bitmap screenshot, StatusBarMetrics statusBarMetrics, List<LetterRatio> ratios, float density) throws Exception {
        mUseTabletMetrics = Wwf3ScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics);

        mDensity = density;

        BoardSquare[] tiles = new BoardSquare[NUM_RACK_TILES];

        // Get the wh
        int wh = getTileWH(screenshot, statusBarMetrics);

        // Get the y
        // All seven tiles share this top edge: the grey band top, minus 4 dp, minus one tile side.
        int y = getTopOfBlue(screenshot, statusBarMetrics) - (int) (4 * density) - wh;

        // If debug mode, save the full rack info
        if (Preferences.getDebugMode(mContext)) {
            int leftX = findTileStartX(screenshot, 0, statusBarMetrics, wh);
            int rightX = findTileStartX(screenshot, 6, statusBarMetrics, wh);
            // The crop runs from tile 0's left edge to tile 6's right edge.
            Bitmap debugBitmap = Bitmap.createBitmap(screenshot, leftX, y, rightX - leftX + wh, wh);
            ScreenshotTools.saveBitmapToInternalFile(mContext, debugBitmap, ScreenParser.RACK_DEBUG_BITMAP);
            debugBitmap.recycle();
        }

        mUnknownTiles.clear();
        // Counts only unknown tiles, so file names run 0URackTile.png, 1URackTile.png and so on,
        // whatever the rack index.
        int unknownTileIndex = 0;

        for (int index = 0; index < NUM_RACK_TILES; index++) {

            // Parse the rack
            int x = findTileStartX(screenshot, index, statusBarMetrics, wh);

            Bitmap tileBitmap = Bitmap.createBitmap(screenshot, x, y, wh, wh);
            try {
                // Any parse failure becomes '?', so one bad tile does not abort the whole rack.
                tiles[index] = mTileParser.parseTile(tileBitmap, ratios);
            } catch (Exception ex) {
                tiles[index] = new BoardSquare();
                tiles[index].mLetter = '?';
            }
            if (tiles[index].mLetter == '?') {

                // Store the screen capture
                String tileName = Integer.toString(unknownTileIndex) + "URackTile.png";
                Bitmap unknownTileBitmap = Bitmap.createBitmap(screenshot, x, y, wh, wh);
                ScreenshotTools.addTileBitmap(mContext, tileName, unknownTileBitmap);
                unknownTileBitmap.recycle();
                unknownTileIndex++;

                // Scale to 32x32 to check whether the tile shows a score
                Bitmap bitmap32 = ScreenshotTools.scaleBitmapWithBlur(tileBitmap, TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);
                boolean scored = Wwf3ScreenshotTools.hasScore(bitmap32);
                // The fifth argument is true when no score was detected on the tile.
                UnknownTile unknownTile = new UnknownTile(tileName, 0, index, false, !scored, false);
                mUnknownTiles.add(unknownTile);

                bitmap32.recycle();
            }

            // Recycled only after both the parse and the score check have used it.
            tileBitmap.recycle();
        }

        return tiles;
    }
}
