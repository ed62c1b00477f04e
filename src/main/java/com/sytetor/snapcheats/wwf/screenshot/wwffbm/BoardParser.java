/*
 * Locates the game board in a screenshot by scanning pixel colors, then cuts it into square tiles
 * for recognition. getBoardBitmap and parseBoard both set the tablet flag, density and tile count
 * first, then run the same chain. findBoardBottom climbs up from the rack top that findRackEnd
 * finds. findBoardX and findBoardWH measure the side margins on a row near that bottom, and
 * findBoardY derives the top because the board is square. parseBoard hands each tile bitmap to the
 * TileParser and records unreadable tiles as UnknownTile entries, which getUnknownTiles returns
 * until the next parse. The scan helpers read mUseTabletMetrics and mDensity, so they depend on an
 * entry point having set them.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwffbm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

public class BoardParser
{
    /**
     * Tiles per side on a fast play board; the entry points use it instead of BOARD_SIZE when
     * fastPlay is true.
     */
    public static final int BOARD_SIZE_FAST_PLAY = 11;
    public static final int BOARD_SIZE = 15;
    protected int mBoardYOffset = 0;
    protected int mBoardYOffsetLeft = 0;
    protected int mBoardYOffsetRight = 0;
    /**
     * Tiles per side for the current parse: reset to BOARD_SIZE on each entry, lowered to 11 for
     * fast play, and used to divide the board width into the tile size.
     */
    protected int mNumberOfTiles = BOARD_SIZE;
    protected Context mContext;
    protected TileParser mTileParser;

    /**
     * Cleared at the start of each parseBoard and filled with the tiles the TileParser could not
     * read.
     */
    protected ArrayList<UnknownTile> mUnknownTiles = new ArrayList<UnknownTile>();
    /**
     * Density scale that turns dp offsets such as 30 and 350 into pixels; it stays 0 until
     * getBoardBitmap or parseBoard sets it.
     */
    private float mDensity;

    /**
     * Board side length and top-left corner in screenshot pixels, as found by the latest
     * parseBoard.
     */
    protected int mBoardSize;

    protected int mBoardStartX;
    protected int mBoardStartY;

    /**
     * Set on every entry from WwfFbmScreenshotTools.useTabletMetrics; it switches the rack color
     * rules and enables the 350 dp landscape offset.
     */
    private boolean mUseTabletMetrics = false;

    public BoardParser(Context context, TileParser tileParser)
    {
        mContext = context;
        mTileParser = tileParser;
    }

    /**
     * Finds the top of a fast play board: scans up from the rack end for a sharp change in blue,
     * then down through the purple region to the next color change.
     */
    private int findFastPlayBoardYWithX(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int boardSize, int boardBottom, int boardX, boolean left)
    {
        int bottomX = boardX;

        // Start just above the end of the rack.
        int boardY = findRackEnd(bitmap, statusBarMetrics) - 3;

        // Scan up for a sharp transition. Could do smarter transition detection here but keeping it simple.
        int previousBlue = Color.blue(bitmap.getPixel(bottomX, boardY));
        int curBlue = previousBlue;
        while (Math.abs(curBlue - previousBlue) < 10)
        {
            boardY--;
            previousBlue = curBlue;
            curBlue = Color.blue(bitmap.getPixel(bottomX, boardY));
        }

        int rightX = Math.min(bitmap.getWidth() - 1, statusBarMetrics.getRight() - 1);
        if (mUseTabletMetrics)
        {
            if (ScreenshotTools.isLandscapeScreenshot(bitmap))
            {
                rightX = (int) ((float) rightX - 350.0f * mDensity);
                boardY += 60.0f * mDensity;
            }
            else
            {
                boardY += 72.0f * mDensity;
            }
        }

        bottomX = rightX / 2;

        // Now scan down through the purple region.
        boardY++;
        int red = Color.red(bitmap.getPixel(bottomX, boardY));
        int green = Color.green(bitmap.getPixel(bottomX, boardY));
        int blue = Color.blue(bitmap.getPixel(bottomX, boardY));
        while (red < 12 && green < 65 && blue < 130)
        {
            boardY++;
            red = Color.red(bitmap.getPixel(bottomX, boardY));
            green = Color.green(bitmap.getPixel(bottomX, boardY));
            blue = Color.blue(bitmap.getPixel(bottomX, boardY));
        }
        int purpleEndY = boardY;

        // Now look for a color transition.
        boardY += 3; // Sample 3 pixels lower than the end of the purple
        int startRed = Color.red(bitmap.getPixel(bottomX, boardY));
        int startGreen = Color.green(bitmap.getPixel(bottomX, boardY));
        int startBlue = Color.blue(bitmap.getPixel(bottomX, boardY));
        int pastRed;
        int pastGreen;
        int pastBlue = startBlue;

        int colorDifference = 0;
        while (colorDifference < 80)
        {
            boardY++;
            pastRed = Color.red(bitmap.getPixel(bottomX, boardY));
            pastGreen = Color.green(bitmap.getPixel(bottomX, boardY));
            pastBlue = Color.blue(bitmap.getPixel(bottomX, boardY));

            colorDifference = Math.abs(startRed - pastRed) + Math.abs(startGreen - pastGreen) + Math.abs(startBlue - pastBlue);
        }

        // When the transition ends on a bluish pixel, go slightly above it.
        // This makes the board just a little small but the position gets right.
        if (pastBlue > 100)
        {
            float tileSize = boardBottom / (float) mNumberOfTiles;
            if (!ScreenshotTools.isLandscapeScreenshot(bitmap))
            {
                if (mUseTabletMetrics)
                {
                    boardY -= Math.round(tileSize * (5.0 / 190.0));
                }
                else
                {
                    boardY -= Math.round(tileSize * (3.0/76.0));
                }
            }
        }

        if (left)
        {
            mBoardYOffsetLeft = boardY - purpleEndY;
        }
        else
        {
            mBoardYOffsetRight = boardY - purpleEndY;
        }
        return boardY;
    }

    /**
     * findRackEnd finds the end of the rack.
     * It does this by a simple scan up near the bottom on the left and right.
     */
    private int findRackEnd(Bitmap bitmap, StatusBarMetrics statusBarMetrics)
    {
        // The scan row sits 30 dp above the bottom pixel row, e.g. 2399 - 3 * 30 = 2309 for a 2400
        // px high bitmap at density 3.
        int bottomY = ((int) (bitmap.getHeight() - 1 - mDensity * 30.0f));

        int bottomX = 0;
        int red = Color.red(bitmap.getPixel(bottomX, bottomY));
        // Walks right past dark pixels (red below 35) to the first lit column at the rack's left
        // end; the row must contain such a pixel for the walk to stop inside the bitmap.
        while (red < 35)
        {
            bottomX++;
            red = Color.red(bitmap.getPixel(bottomX, bottomY));
        }
        int leftBottomY = findRackEndWithX(bitmap, statusBarMetrics, bottomX);

        bottomX = bitmap.getWidth() - 1;
        red = Color.red(bitmap.getPixel(bottomX, bottomY));
        // Same walk leftwards from the last column, to find the rack's right end.
        while (red < 35)
        {
            bottomX--;
            red = Color.red(bitmap.getPixel(bottomX, bottomY));
        }

        int rightBottomY;
        // On tablets the left result is reused, so only one column is scanned.
        if (mUseTabletMetrics)
        {
            rightBottomY = leftBottomY;
        }
        else
        {
            // This checks both sides and takes the max distance from the bottom.
            bottomX -= 4;
            rightBottomY = findRackEndWithX(bitmap, statusBarMetrics, bottomX);
        }

        // Smaller y is higher on screen, so the higher of the two rack tops wins, e.g. 1900 and
        // 1904 give 1900.
        return Math.min(leftBottomY, rightBottomY);
    }

    /**
     * Climbs column bottomX from just above the navigation bar while the pixel color matches the
     * band below the rack, and returns the first y outside that band.
     */
    private int findRackEndWithX(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int bottomX)
    {
        int bottomY = ((int) (bitmap.getHeight() - 1 - mDensity * 30.0f));

        // On landscape tablets the column moves 350 dp left, but only when it lies at least that
        // far from the left edge, so it never goes negative.
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(bitmap))
        {
            if (bottomX >= 350f * mDensity)
                bottomX -= 350f * mDensity;
        }

        // Use the width but not the height, which is why we can't use statusBarMetrics.getBottom()
        bottomY -= ScreenshotTools.getNavigationBarHeight(bitmap, statusBarMetrics);

        int red;

        // Tablet rule: keep climbing while red is 13 to 99, exactly 0, or above 245.
        if (mUseTabletMetrics)
        {
            // Look for the rack
            red = Color.red(bitmap.getPixel(bottomX, bottomY));
            while ((red < 100 && red > 12) || red == 0 || red > 245)
            {
                bottomY--;
                red = Color.red(bitmap.getPixel(bottomX, bottomY));
            }
        }
        else
        {
            // Look for the rack by it being not being brown
            red = Color.red(bitmap.getPixel(bottomX, bottomY));
            int blue = Color.blue(bitmap.getPixel(bottomX, bottomY));
            // && binds tighter than ||, so this climbs while (blue below 230 and red above 12) or
            // red is 0, and stops at red 1 to 12, or at blue 230 or more with nonzero red.
            while (blue < 230 && red > 12 || red == 0)
            {
                bottomY--;
                red = Color.red(bitmap.getPixel(bottomX, bottomY));
                blue = Color.blue(bitmap.getPixel(bottomX, bottomY));
            }
        }

        return bottomY;
    }

    /**
     * Returns the y of the board's lowest row by climbing, in the center column of the usable
     * width, from the rack top through the light strip below the board; fastPlay is not read.
     */
    protected int findBoardBottom(Bitmap bitmap, StatusBarMetrics statusBarMetrics, boolean fastPlay)
    {
        // The usable width is capped at the status bar's right edge, e.g. a 1080 px bitmap with
        // right edge 1080 gives 1079, halved below to column 539.
        int boardX = Math.min(bitmap.getWidth() - 1, statusBarMetrics.getRight() - 1);

        int boardY = findRackEnd(bitmap, statusBarMetrics);
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(bitmap))
            boardX -= 350f * mDensity;

        boardX /= 2;

        int red;
        int green;
        int blue;

        // Look for the board
        // Scan up while the pixel is in the light range between the rack and the board
        boardY--;
        red = Color.red(bitmap.getPixel(boardX, boardY));
        green = Color.green(bitmap.getPixel(boardX, boardY));
        blue = Color.blue(bitmap.getPixel(boardX, boardY));
        // Stops at the first pixel outside red 201 to 221, green above 217 and blue above 100,
        // which is taken as the board's bottom edge.
        while (red > 200 && red < 222 && green > 217 && blue > 100)
        {
            boardY--;
            red = Color.red(bitmap.getPixel(boardX, boardY));
            green = Color.green(bitmap.getPixel(boardX, boardY));
            blue = Color.blue(bitmap.getPixel(boardX, boardY));
        }

        blue = Color.blue(bitmap.getPixel(boardX, boardY - 1));

        return boardY;
    }

    /**
     * The width is the usable width minus the narrower margin on both sides, so the board is taken
     * as centered, e.g. 1080 - 2 * 12 = 1056.
     */
    protected int findBoardWH(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int boardBottom, boolean fastPlay)
    {
        int boardXLeft = findBoardX(bitmap, statusBarMetrics, boardBottom, fastPlay);
        int boardWH;

        // Landscape tablets also drop the 350 dp side area, 1050 px at density 3.
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(bitmap))
        {
            boardWH = Math.min(bitmap.getWidth(), statusBarMetrics.getRight()) - boardXLeft * 2;
            boardWH -= 350.0f * mDensity;
        }
        else
        {
            boardWH = Math.min(bitmap.getWidth(), statusBarMetrics.getRight()) - boardXLeft * 2;
        }

        return boardWH;
    }

    /**
     * Returns the narrower of the two margins, e.g. 12 and 14 give 12.
     */
    protected int findBoardX(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int boardBottom, boolean fastPlay)
    {
        int boardXLeft = findBoardXLeft(bitmap, statusBarMetrics, boardBottom, fastPlay);
        int boardXRight = findBoardXRight(bitmap, statusBarMetrics, boardBottom, fastPlay);

        // getBoardBitmap and parseBoard call this and then findBoardWH, which calls it again, so
        // both margins are scanned twice per parse.
        boardXLeft = Math.min(boardXLeft, boardXRight);

        return boardXLeft;
    }

    /**
     * Counts background-colored columns from the left edge on a row just above the board bottom;
     * the count is the left margin.
     */
    protected int findBoardXLeft(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int boardBottom, boolean fastPlay)
    {
        int boardX = 0;
        // A block is 1/30 of the width, e.g. 36 px on a 1080 px bitmap, so the sampled row is 36
        // px above boardBottom, inside the lowest tile row.
        final int blockSize = bitmap.getWidth() / 30;
        int sideY = boardBottom - blockSize; // Look for the side
        int red = Color.red(bitmap.getPixel(boardX, sideY));
        int green = Color.green(bitmap.getPixel(boardX, sideY));
        int blue = Color.blue(bitmap.getPixel(boardX, sideY));
        // Background means one of three bands: light with green above 218, gray 211 to 219 in
        // every channel, or dark purple. The first pixel that fits none of them is the board's
        // edge.
        while ((red > 200 && green > 218 && blue > 100) ||
                (red > 210 && red < 220 && green > 210 && green < 220 && blue > 210 && blue < 220) ||
                (red < 25 && green < 60 && blue < 130)) // Be robust to purple too for fast play
        {
            boardX++;
            red = Color.red(bitmap.getPixel(boardX, sideY));
            green = Color.green(bitmap.getPixel(boardX, sideY));
            blue = Color.blue(bitmap.getPixel(boardX, sideY));
        }
        return boardX;
    }

    /**
     * Mirror of findBoardXLeft that walks in from the right end of the usable width, with green
     * required above 220 in the light band; it returns the distance walked, not an x position.
     */
    protected int findBoardXRight(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int boardBottom, boolean fastPlay)
    {
        int boardX = Math.min(bitmap.getWidth(), statusBarMetrics.getRight()) - 1;
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(bitmap))
        {
            boardX -= 350.0f * mDensity;
        }
        // Kept so that the walk can be returned as a margin comparable to the left one, e.g. edge
        // 1079 and stop 1067 give 12.
        final int rightEdgeX = boardX;

        final int blockSize = bitmap.getWidth() / 30;
        final int sideY = boardBottom - blockSize; // Look for the side
        int red = Color.red(bitmap.getPixel(boardX, sideY));
        int green = Color.green(bitmap.getPixel(boardX, sideY));
        int blue = Color.blue(bitmap.getPixel(boardX, sideY));
        while ((red > 200 && green > 220 && blue > 100) ||
                (red > 210 && red < 220 && green > 210 && green < 220 && blue > 210 && blue < 220) ||
                (red < 25 && green < 60 && blue < 130)) // Be robust to purple too for fast play
        {
            boardX--;
            red = Color.red(bitmap.getPixel(boardX, sideY));
            green = Color.green(bitmap.getPixel(boardX, sideY));
            blue = Color.blue(bitmap.getPixel(boardX, sideY));
        }

        boardX = rightEdgeX - boardX;

        return boardX;
    }

    /**
     * The board is square, so its top is the bottom minus its side; only those two values are
     * read.
     */
    private int findBoardY(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int boardBottom, int boardWH, boolean fastPlay)
    {
        return boardBottom - boardWH;
    }

    /**
     * Returns a grayscale square crop of the board. It sets the per-parse fields first because the
     * scan helpers read them.
     */
    public Bitmap getBoardBitmap(Bitmap bitmap, StatusBarMetrics statusBarMetrics, boolean fastPlay, float density) throws Exception
    {
        mUseTabletMetrics = WwfFbmScreenshotTools.useTabletMetrics(bitmap, statusBarMetrics);
        mNumberOfTiles = BOARD_SIZE;
        mDensity = density;

        if (fastPlay)
        {
            mNumberOfTiles = BOARD_SIZE_FAST_PLAY;
        }

        int boardBottom = findBoardBottom(bitmap, statusBarMetrics, fastPlay);
        int boardX = findBoardX(bitmap, statusBarMetrics, boardBottom, fastPlay);
        int boardWH = findBoardWH(bitmap, statusBarMetrics, boardBottom, fastPlay);
        int boardYTop = findBoardY(bitmap, statusBarMetrics, boardBottom, boardWH, fastPlay);

        // Square crop with both sides boardWH, e.g. 1056 px at x 12, starting 1056 rows above
        // boardBottom.
        Bitmap boardBitmap = Bitmap.createBitmap(bitmap, boardX, boardYTop, boardWH, boardWH);
        Bitmap grayBitmap = ScreenshotTools.convertToGrayscale(boardBitmap);
        // The color crop is recycled once the grayscale copy exists, and only the gray bitmap is
        // returned.
        boardBitmap.recycle();

        return grayBitmap;
    }

    /**
     * Returns the field itself, so the next parseBoard clears and refills the list a caller holds.
     */
    public ArrayList<UnknownTile> getUnknownTiles()
    {
        return mUnknownTiles;
    }

    /**
     * The bitmap contents and density do not affect the result; the only side effect is setting
     * mUseTabletMetrics.
     */
    public boolean isFastPlayBoard(Bitmap bitmap, StatusBarMetrics statusBarMetrics, float density) throws Exception
    {
        mUseTabletMetrics = WwfFbmScreenshotTools.useTabletMetrics(bitmap, statusBarMetrics);
        // Always reported as a fast play board
        return true;
    }

    /**
     * Locates the board with the same chain as getBoardBitmap and stores its bounds in fields. It
     * then cuts the board into an N by N grid, row by row, and returns the squares indexed [y][x].
     */
    public BoardSquare[][] parseBoard(Bitmap bitmap, StatusBarMetrics statusBarMetrics, List<LetterRatio> letterRatios, boolean fastPlay, float density)
    {
        mUseTabletMetrics = WwfFbmScreenshotTools.useTabletMetrics(bitmap, statusBarMetrics);
        mDensity = density;

        mNumberOfTiles = BOARD_SIZE;
        if (fastPlay)
        {
            mNumberOfTiles = BOARD_SIZE_FAST_PLAY;
        }

        int seekBottom = findBoardBottom(bitmap, statusBarMetrics, fastPlay);
        mBoardStartX = findBoardX(bitmap, statusBarMetrics, seekBottom, fastPlay);
        mBoardSize = findBoardWH(bitmap, statusBarMetrics, seekBottom, fastPlay);
        mBoardStartY = findBoardY(bitmap, statusBarMetrics, seekBottom, mBoardSize, fastPlay);

        // Tile size stays fractional, e.g. 1056 / 15 = 70.4 px. Each origin is truncated on its
        // own, so columns start 0, 70, 140, 211 past mBoardStartX, while every crop is 70 px wide.
        float tileSize = mBoardSize / ((float) mNumberOfTiles);

        BoardSquare[][] boardSquares = new BoardSquare[mNumberOfTiles][mNumberOfTiles];

        mUnknownTiles.clear();
        // Numbers the saved images of unreadable tiles, so files are named 0UBoardTile.png,
        // 1UBoardTile.png and so on, in row-major order.
        int unknownTileCount = 0;

        // Now just use this to take bitmaps, and parse the bitmaps.
        for (int y = 0; y < mNumberOfTiles; y++)
        {
            for (int x = 0; x < mNumberOfTiles; x++)
            {
                Bitmap tileBitmap = Bitmap.createBitmap(
                        bitmap,
                        (int) (x * tileSize + mBoardStartX),
                        (int) (y * tileSize+ mBoardStartY),
                        (int) tileSize,
                        (int) tileSize);

                // Board tile
                try
                {
                    boardSquares[y][x] = mTileParser.parseTile(tileBitmap, letterRatios);
                }
                catch (Exception exception)
                {
                    // A failed parse becomes a '?' square, so it follows the unknown-tile path
                    // below instead of aborting the whole board.
                    boardSquares[y][x] = new BoardSquare();
                    boardSquares[y][x].mLetter = '?';
                }

                // For now, just mark these as tokens we need to resolve
                if (boardSquares[y][x].mLetter == '?')
                {
                    // The blurred copy at TileParser.EXPECTED_TILE_WH is used only for the score
                    // and red-tile tests; the unscaled tile is the one saved.
                    Bitmap blurBitmap = ScreenshotTools.scaleBitmapWithBlur(tileBitmap, TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);
                    String tileFilename = Integer.toString(unknownTileCount) + "UBoardTile.png";

                    ScreenshotTools.addTileBitmap(mContext, tileFilename, tileBitmap);
                    unknownTileCount++;

                    // Passes column x, row y, true (RackParser passes false here), whether no
                    // score was found, and the red-tile test.
                    UnknownTile tile = new UnknownTile(tileFilename, x, y, true, (!WwfFbmScreenshotTools.hasScore(blurBitmap)), WwfFbmScreenshotTools.isRedBullshitTile(blurBitmap));

                    mUnknownTiles.add(tile);
                    blurBitmap.recycle();
                }
                tileBitmap.recycle();
            }
        }
        return boardSquares;
    }

}
