/*
 * Locates the game board inside a screenshot by scanning pixel colors upward from the tile rack,
 * then either crops the board or cuts it into tile images for letter recognition. Every public
 * entry point first decides whether tablet metrics apply. In landscape tablet layouts, 350
 * density-scaled pixels at the right are excluded from all measurements. Normal boards of 15
 * squares are found bottom-up: first the bottom edge above the rack, then the side margins, then
 * the top, derived from the width. Fast play boards of 11 squares are found top-down, and the Y
 * scan records an offset that the X scans reuse, so Y must be found before X. parseBoard stores
 * the resulting geometry and collects unreadable squares as UnknownTile entries.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf2;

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

public class BoardParser {

    /**
     * Squares per side on a normal board. It is also the divisor for tile size in the X margin
     * corrections, which only run for normal boards.
     */
    public static final int BOARD_SIZE = 15;
    public static final int BOARD_SIZE_FAST_PLAY = 11;

    protected Context mContext;
    protected TileParser mTileParser;
    /**
     * Distance from the end of the dark band to the board top on the side findBoardY chose. The
     * fast play X scans move inward by this amount.
     */
    protected int mBoardYOffset = 0;
    /**
     * Per-side results of findFastPlayBoardYWithX, kept until findBoardY picks the side with the
     * higher board top.
     */
    protected int mBoardYOffsetLeft = 0;
    protected int mBoardYOffsetRight = 0;
    /**
     * Square count for the current pass. getBoardBitmap and parseBoard set it before any geometry
     * is computed.
     */
    protected int mNumberOfTiles = BOARD_SIZE;
    /**
     * Reused across calls: parseBoard clears it at the start, and getUnknownTiles hands out this
     * same list.
     */
    protected ArrayList<UnknownTile> mUnknownTiles = new ArrayList<>();
    /**
     * Pixel origin and side length of the last parseBoard result. getBoardBitmap doesn't update
     * them.
     */
    protected int mBoardStartX;
    protected int mBoardStartY;
    protected int mBoardSize; // in pixels
    /**
     * Set on every public entry from NewWwfScreenshotTools. When true, only the left edge is
     * scanned for the rack end and the fast play top, and landscape shots lose 350 density-scaled
     * pixels at the right.
     */
    private boolean mUseTabletMetrics = false;
    /**
     * Set only by getBoardBitmap and parseBoard. isFastPlayBoard uses its own density argument
     * instead.
     */
    private float mDensity;

    public BoardParser(Context context, TileParser tileParser) {
        mContext = context;
        mTileParser = tileParser;
    }

    /**
     * Returns the board's top Y. Fast play scans down from the rack at the left edge, and on
     * phones also at the right edge, keeping the smaller (higher) Y. Normal play subtracts the
     * width from the bottom because the board is square: a bottom of 1500 and a width of 1040 give
     * 460.
     */
    private int findBoardY(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottomY, int boardWH, boolean isFastPlay) {
        int boardY;
        if (isFastPlay) {
            int xPosLeft = 0;
            int boardYLeft = findFastPlayBoardYWithX(screenshot, statusBarMetrics, boardBottomY, boardWH, xPosLeft, true);
            int xPosRight = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - 1;
            if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                xPosRight -= 350 * mDensity;
            }
            if (!mUseTabletMetrics) {
                int boardYRight = findFastPlayBoardYWithX(screenshot, statusBarMetrics, boardBottomY, boardWH, xPosRight, false);
                boardY = Math.min(boardYLeft, boardYRight);
            }
            else {
                boardY = boardYLeft;
            }

            // store the offset to be used when finding the board X
            if (boardY == boardYLeft) {
                mBoardYOffset = mBoardYOffsetLeft;
            }
            else {
                mBoardYOffset = mBoardYOffsetRight;
            }
        }
        else {
            boardY = boardBottomY - boardWH;
        }
        return boardY;
    }

    /*
     * Scans up from the rack for a change in blue, then down from there to the board's top edge.
     */
    private int findFastPlayBoardYWithX(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottomY, int boardWH, int xPos, boolean leftSide) {
        // Starts 3 rows above the rack end, then climbs one row at a time while the blue channel
        // changes by less than 10 between neighbouring rows. It stops on the first jump of 10 or
        // more, for example blue 120 followed by 133.
        int yPos = findRackEnd(screenshot, statusBarMetrics) - 3;
        int curColor = screenshot.getPixel(xPos, yPos);
        int prevColor = Color.blue(curColor);
        curColor = screenshot.getPixel(xPos, --yPos);
        int colorDiff = prevColor - Color.blue(curColor);
        colorDiff = Math.abs(colorDiff);
        // The loop has no bound: if no jump appears, yPos goes below 0 and getPixel throws
        // IllegalArgumentException.
        while (colorDiff < 10) {
            prevColor = Color.blue(curColor);
            curColor = screenshot.getPixel(xPos, --yPos);
            colorDiff = prevColor - Color.blue(curColor);
            colorDiff = Math.abs(colorDiff);
        }
        // sample the middle of the usable width
        int right = Math.min(screenshot.getWidth(), statusBarMetrics.getRight());
        int targetXPos = right - 1;
        // Tablet layouts move further down before the dark scan, by 60 density units in landscape
        // or 72 in portrait.
        if (mUseTabletMetrics) {
            if (ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                targetXPos -= 350 * mDensity;
                yPos += 60 * mDensity;
            }
            else {
                yPos += 72 * mDensity;
            }
        }
        // step down past the dark area above the board
        yPos += mDensity;
        // Halving after the landscape subtraction puts the sample in the middle of the remaining
        // width, for example (1080 - 1) / 2 = 539 on a phone 1080 pixels wide.
        targetXPos /= 2;
        curColor = screenshot.getPixel(targetXPos, yPos);
        int r = Color.red(curColor);
        int g = Color.green(curColor);
        int b = Color.blue(curColor);
        // A pixel counts as dark only when red is below 12, green below 65 and blue below 130
        // together. The first row failing any of these ends the dark band.
        while (r < 12 && g < 65 && b < 130) {
            yPos++;
            curColor = screenshot.getPixel(targetXPos, yPos);
            r = Color.red(curColor);
            g = Color.green(curColor);
            b = Color.blue(curColor);
        }
        int darkAreaEndY = yPos;
        int startR = 0;
        int startG = 0;
        int startB = 0;
        // The reference color is taken 3 rows below the end of the dark band, skipping the
        // transition rows.
        yPos += 3;
        curColor = screenshot.getPixel(targetXPos, yPos);
        startR = Color.red(curColor);
        startG = Color.green(curColor);
        startB = Color.blue(curColor);
        curColor = screenshot.getPixel(targetXPos, ++yPos);
        r = Color.red(curColor);
        g = Color.green(curColor);
        b = Color.blue(curColor);
        // Change is the sum of the absolute R, G and B differences. The scan below stops at the
        // first row whose sum reaches 80, for example shifts of 30, 30 and 20.
        int colorChange = Math.abs(startR - r) + Math.abs(startG - g) + Math.abs(startB - b);
        // compare against the first sampled color until it changes enough
        while (colorChange < 80) {
            curColor = screenshot.getPixel(targetXPos, ++yPos);
            r = Color.red(curColor);
            g = Color.green(curColor);
            b = Color.blue(curColor);
            colorChange = Math.abs(startR - r) + Math.abs(startG - g) + Math.abs(startB - b);
        }
        
        // If the blue is cut off, reduce the Y so the board is centered correctly.
        if (b > 100) {
            // blue is cut off
            float tileSize = (float) boardWH / (float) mNumberOfTiles;
            if (!ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                long boardYOffset = 0;
                if (mUseTabletMetrics) {
                    boardYOffset = Math.round(tileSize * 0.02631578947368421);
                }
                else {
                    boardYOffset = Math.round(tileSize * 0.039473684210526314);
                }
                yPos -= boardYOffset;
            }
        }
        // store the offset to be used when finding the board X
        if (leftSide) {
            mBoardYOffsetLeft = yPos - darkAreaEndY;
        }
        else {
            mBoardYOffsetRight = yPos - darkAreaEndY;
        }
        return yPos;
    }

    /**
     * On phones, returns the higher of the rack edges found at the left and right screen edges. On
     * tablets, only the left edge is scanned.
     */
    private int findRackEnd(Bitmap screenshot, StatusBarMetrics statusBarMetrics) {
        int right = Math.min(screenshot.getWidth(), statusBarMetrics.getRight());
        int xPos = 0;
        int yPos = findRackEndWithX(screenshot, statusBarMetrics, xPos);
        int y1 = yPos;
        int ret = yPos;
        if (!mUseTabletMetrics) {
            xPos = right - 1;
            yPos = findRackEndWithX(screenshot, statusBarMetrics, xPos);
            ret = Math.min(y1, yPos);
        }
        return ret;
    }

    /**
     * Scans upward from just above the navigation bar while the pixel still matches rack colors,
     * and returns the first row that doesn't match.
     */
    private int findRackEndWithX(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int xPos) {
        int yPos = screenshot.getHeight() - 1;
        // In tablet landscape, an x at or beyond 350 density units is shifted left by that amount.
        // Smaller x values, such as 0, are left alone.
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot) && xPos >= 350 * mDensity) {
            xPos -= 350 * mDensity;
        }
        int offset = ScreenshotTools.getNavigationBarHeight(screenshot, statusBarMetrics);
        yPos -= offset;
        // scan up until the rack's edge is passed
        int curColor = screenshot.getPixel(xPos, yPos);
        if (mUseTabletMetrics) {
            int r = Color.red(curColor);
            // On tablets, rack pixels have red strictly between 12 and 100, or exactly 0.
            while ((r < 100 && r > 12) || r == 0 ) {
                yPos--;
                curColor = screenshot.getPixel(xPos, yPos);
                r = Color.red(curColor);
            }
        }
        else {
            int r = Color.red(curColor);
            int b = Color.blue(curColor);
            // On phones, rack pixels have blue under 230 with red above 12, or red under 2. The
            // scan stops on red from 2 to 12, or on red above 12 with blue of 230 or more.
            while ((b < 230 && r > 12) || r < 2 ) {
                yPos--;
                curColor = screenshot.getPixel(xPos, yPos);
                r = Color.red(curColor);
                b = Color.blue(curColor);
            }
        }
        return yPos;
    }

    /**
     * For normal play, finds the board's bottom edge by climbing from just above the rack at the
     * middle of the usable width. In fast play it returns the row just above the rack end without
     * scanning.
     */
    protected int findBoardBottom(Bitmap screenshot, StatusBarMetrics statusBarMetrics, boolean isFastPlay) {
        int right = Math.min(screenshot.getWidth(), statusBarMetrics.getRight());
        int xPos = right - 1;
        int yPos = findRackEnd(screenshot, statusBarMetrics);
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) {
            xPos -= 350 * mDensity;
        }
        xPos /= 2;
        //
        // step up past light gray or bonus-colored pixels
        //
        int curColor = screenshot.getPixel(xPos, --yPos);
        int r = Color.red(curColor);
        int g = Color.green(curColor);
        int b = Color.blue(curColor);
        if (!isFastPlay) {
            // A pixel is skipped if it is bright, with red over 200, green over 217 and blue over
            // 100, or if it is a neutral gray with every channel between 211 and 219.
            while ((r > 200 && g > 217 && b > 100) || (r > 210 && r < 220 && g > 210 && g < 220 && b > 210 && b < 220)) {
                curColor = screenshot.getPixel(xPos, --yPos);
                r = Color.red(curColor);
                g = Color.green(curColor);
                b = Color.blue(curColor);
            }
            // If the blue is cut off, increase the Y so the board is centered correctly.
            curColor = screenshot.getPixel(xPos, yPos - 1);
            b = Color.blue(curColor);
            if (b > 100) {
                // blue is cut off
                int boardW = findBoardWH(screenshot, statusBarMetrics, yPos, isFastPlay);
                float tileSize = (float) boardW / (float) mNumberOfTiles;
                if (!ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                    long boardYOffset = 0;
                    if (mUseTabletMetrics) {
                        boardYOffset = Math.round(tileSize * 0.02631578947368421);
                    }
                    else {
                        boardYOffset = Math.round(tileSize * 0.039473684210526314);
                    }
                    yPos += boardYOffset;
                }
            }
        }
        return yPos;
    }

    /**
     * Assumes equal left and right margins: a width of 1080 with a margin of 20 gives 1040. Tablet
     * landscape also subtracts 350 density units.
     */
    protected int findBoardWH(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottomY, boolean isFastPlay) {
        int boardX = findBoardX(screenshot, statusBarMetrics, boardBottomY, isFastPlay);
        int boardWH;
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) {
            boardWH = (int) (Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - (boardX * 2) - (350 * mDensity));
        }
        else {
            boardWH = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - (boardX * 2);
        }
        return boardWH;
    }

    /**
     * Fast play keeps the larger margin and normal play the smaller one. findBoardWH doubles the
     * result, so this choice sets the board width.
     */
    protected int findBoardX(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottomY, boolean isFastPlay) {
        int boardX;
        if (isFastPlay) {
            int leftX = findBoardXLeft(screenshot, statusBarMetrics, boardBottomY, isFastPlay);
            boardX = Math.max(leftX, findBoardXRight(screenshot, statusBarMetrics, boardBottomY, isFastPlay));
        }
        else {
            int leftX = findBoardXLeft(screenshot, statusBarMetrics, boardBottomY, isFastPlay);
            boardX = Math.min(leftX, findBoardXRight(screenshot, statusBarMetrics, boardBottomY, isFastPlay));
        }
        return boardX;
    }

    /**
     * Returns the left margin by scanning right along one row near the bottom edge. In portrait
     * the row is a thirtieth of the width above the bottom for normal play (36 px at 1080) or
     * below it for fast play. In landscape it is a thirtieth of boardBottomY above, or a thirtieth
     * of the height below.
     */
    protected int findBoardXLeft(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottomY, boolean isFastPlay) {
        int xPos = 0;
        int yPos = boardBottomY;
        if (ScreenshotTools.isLandscapeScreenshot(screenshot)) {
            if (!isFastPlay) {
                yPos -= boardBottomY / 30;
            }
            else {
                yPos += screenshot.getHeight() / 30;
            }
        }
        else {
            if (!isFastPlay) {
                yPos -= screenshot.getWidth() / 30;
            }
            else {
                yPos += screenshot.getWidth() / 30;
            }
        }
        int curColor = screenshot.getPixel(xPos, yPos);
        int r = Color.red(curColor);
        int g = Color.green(curColor);
        int b = Color.blue(curColor);
        if (isFastPlay) {
            // fast play - searching for blue
            while (r < 12 && g < 65 && b < 130) {
                xPos++;
                curColor = screenshot.getPixel(xPos, yPos);
                r = Color.red(curColor);
                g = Color.green(curColor);
                b = Color.blue(curColor);
            }
            // use the newfound Y offset to correct the X position
            xPos += mBoardYOffset;
        }
        else {
            // skip light gray or bonus-colored pixels
            while ((r > 200 && g > 218 && b > 100) || (r > 205 && r < 220 && g > 210 && g < 220 && b > 210 && b < 220)) {
                xPos++;
                curColor = screenshot.getPixel(xPos, yPos);
                r = Color.red(curColor);
                g = Color.green(curColor);
                b = Color.blue(curColor);
            }
            b = Color.blue(curColor);
            // For a portrait normal board, the margin moves left by a fraction of a tile. The tile
            // size comes from a 15-square width rebuilt from this margin, and the result is
            // clamped at 0.
            if (b > 100) {
                // blue is cut off (or yellow/red bonus tile)
                int boardW = screenshot.getWidth();
                if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                    boardW = (int) (screenshot.getWidth() - (2 * xPos) - (350 * mDensity));
                }
                else {
                    boardW = screenshot.getWidth() - (2 * xPos);
                }
                float tileSize = (float) boardW / (float) BOARD_SIZE;
                if (!ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                    xPos -= Math.round(tileSize * 0.02631578947368421);
                }
                if (xPos < 0) {
                    xPos = 0;
                }
            }
        }
        return xPos;
    }

    /**
     * Mirrors findBoardXLeft, scanning leftward from the usable right edge. It returns the
     * distance from that edge, not a coordinate, so both results compare as margins.
     */
    protected int findBoardXRight(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottomY, boolean isFastPlay) {
        int right = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - 1;
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) {
            right -= 350 * mDensity;
        }
        int xPos = right;
        int yPos = boardBottomY;
        if (ScreenshotTools.isLandscapeScreenshot(screenshot)) {
            if (!isFastPlay) {
                // In landscape normal play the row offset is a thirtieth of the bottom Y, and the
                // scan starts one pixel further in.
                yPos -= yPos / 30;
                xPos--;
            }
            else {
                yPos += screenshot.getHeight() / 30;
            }
        }
        else {
            if (!isFastPlay) {
                yPos -= screenshot.getWidth() / 30;
            }
            else {
                yPos += screenshot.getWidth() / 30;
            }
        }
        int curColor = screenshot.getPixel(xPos, yPos);
        int r = Color.red(curColor);
        int g = Color.green(curColor);
        int b = Color.blue(curColor);
        if (isFastPlay) {
            // fast play - searching for blue
            while (r < 12 && g < 65 && b < 130) {
                xPos--;
                curColor = screenshot.getPixel(xPos, yPos);
                r = Color.red(curColor);
                g = Color.green(curColor);
                b = Color.blue(curColor);
            }
            // Moves inward by the same stored offset that the left scan adds.
            xPos -= mBoardYOffset;
        }
        else {
            // frequent play
            // skip light gray or bonus-colored pixels
            while ((r > 200 && g > 220 && b > 100 ) || (r > 205 && r < 220 && g > 210 && g < 220 && b > 210 && b < 220)) {
                xPos--;
                curColor = screenshot.getPixel(xPos, yPos);
                r = Color.red(curColor);
                g = Color.green(curColor);
                b = Color.blue(curColor);
            }
            b = Color.blue(curColor);
            if (b > 100) {
                // blue is cut off, yellow bonus, or red bonus tile
                int boardW = screenshot.getWidth();
                if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                    boardW = (int) (screenshot.getWidth() - (2 * xPos) - (350 * mDensity));
                }
                else {
                    boardW = screenshot.getWidth() - (2 * xPos);
                }
                float tileSize = (float) boardW / (float) BOARD_SIZE;
                if (!ScreenshotTools.isLandscapeScreenshot(screenshot)) {
                    xPos += Math.round(tileSize * 0.02631578947368421);
                }
                // Clamping at the right edge keeps the returned margin from going negative.
                if (xPos > right) {
                    xPos = right;
                }
            }
        }
        return right - xPos;
    }

    /**
     * Runs the same geometry search as parseBoard and returns the board cropped to a square and
     * converted to grayscale.
     */
    public Bitmap getBoardBitmap(Bitmap screenshot, StatusBarMetrics statusBarMetrics, boolean isFastPlay, float density) throws Exception {
        mUseTabletMetrics = NewWwfScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics);
        mNumberOfTiles = BOARD_SIZE;
        mDensity = density;
        if (isFastPlay) {
            mNumberOfTiles = BOARD_SIZE_FAST_PLAY;
        }
        int boardStartYPos = 0;
        int boardStartXPos = 0;
        int boardSize = 0;
        if (isFastPlay) {
            boardStartYPos = findBoardY(screenshot, statusBarMetrics, boardStartYPos, boardSize, isFastPlay);
            boardStartXPos = findBoardX(screenshot, statusBarMetrics, boardStartYPos, isFastPlay);
            boardSize = findBoardWH(screenshot, statusBarMetrics, boardStartYPos, isFastPlay);
        }
        else {
            boardStartYPos = findBoardBottom(screenshot, statusBarMetrics, isFastPlay);
            boardStartXPos = findBoardX(screenshot, statusBarMetrics, boardStartYPos, isFastPlay);
            // need to know the boardSize in order to find the startY if NOT in fast play mode
            boardSize = findBoardWH(screenshot, statusBarMetrics, boardStartYPos, isFastPlay);
            boardStartYPos = findBoardY(screenshot, statusBarMetrics, boardStartYPos, boardSize, isFastPlay);
        }
        Bitmap fullBoard = Bitmap.createBitmap(screenshot, boardStartXPos, boardStartYPos, boardSize, boardSize);
        Bitmap ret = ScreenshotTools.convertToGrayscale(fullBoard);
        // Only the intermediate crop is recycled here. The caller keeps both the screenshot and
        // the returned grayscale bitmap.
        fullBoard.recycle();
        return ret;
    }

    /**
     * Returns the live list, so a later parseBoard call clears what an earlier caller holds.
     */
    public ArrayList<UnknownTile> getUnknownTiles() {
        return mUnknownTiles;
    }

    /**
     * Samples one pixel just above the rack end. On phones and in tablet portrait it is at the
     * right edge. In tablet landscape it is one row higher, in the middle of the width left of the
     * 350-unit strip. Red under 12 there means fast play.
     */
    public boolean isFastPlayBoard(Bitmap screenshot, StatusBarMetrics statusBarMetrics, float density) throws Exception {
        mUseTabletMetrics = NewWwfScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics);
        int right = Math.min(screenshot.getWidth(), statusBarMetrics.getRight());
        int xPos = right - 1;
        int yPos = findRackEnd(screenshot, statusBarMetrics);
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) {
            xPos -= 350 * density;
            xPos /= 2;
            yPos--;
        }
        yPos--;
        boolean ret = false;
        int curColor = screenshot.getPixel(xPos, yPos);
        // a very dark red value above the rack means fast play
        int r = Color.red(curColor);
        if (r < 12) {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns a grid of recognized squares indexed [row][col], and records the board origin and
     * size for later calculations.
     */
    public BoardSquare[][] parseBoard(Bitmap screenshot, StatusBarMetrics statusBarMetrics,
                                      List<LetterRatio> ratios, boolean isFastPlay, float density) {
        mUseTabletMetrics = NewWwfScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics);
        mDensity = density;
        mNumberOfTiles = BOARD_SIZE;
        if (isFastPlay) {
            mNumberOfTiles = BOARD_SIZE_FAST_PLAY;
        }
        int boardStartYPos = 0;
        int boardStartXPos = 0;
        int boardSize = 0;
        if (isFastPlay) {
            boardStartYPos = findBoardY(screenshot, statusBarMetrics, boardStartYPos, boardSize, isFastPlay);
            boardStartXPos = findBoardX(screenshot, statusBarMetrics, boardStartYPos, isFastPlay);
            boardSize = findBoardWH(screenshot, statusBarMetrics, boardStartYPos, isFastPlay);
        }
        else {
            boardStartYPos = findBoardBottom(screenshot, statusBarMetrics, isFastPlay);
            boardStartXPos = findBoardX(screenshot, statusBarMetrics, boardStartYPos, isFastPlay);
            // need to know the boardSize in order to find the startY if NOT in fast play mode
            boardSize = findBoardWH(screenshot, statusBarMetrics, boardStartYPos, isFastPlay);
            boardStartYPos = findBoardY(screenshot, statusBarMetrics, boardStartYPos, boardSize, isFastPlay);
        }
        // remember for further calculations
        mBoardStartX = boardStartXPos;
        mBoardStartY = boardStartYPos;
        mBoardSize = boardSize;
        // Each tile position is computed from the float tile size and truncated separately, so
        // rounding doesn't accumulate. On a 1000-pixel board, tiles are 66.67 wide, column 2
        // starts 133 pixels in, and every crop is 66 pixels wide.
        float tileSize = (float) boardSize / (float) mNumberOfTiles;
        BoardSquare[][] ret = new BoardSquare[mNumberOfTiles][mNumberOfTiles];
        // The list is cleared on each call and the file index restarts at 0, so names like
        // 0UBoardTile.png are reused across parses.
        mUnknownTiles.clear();
        int unknownTileIndex = 0;
        for (int row=0; row<mNumberOfTiles; row++) {
            for (int col=0; col<mNumberOfTiles; col++) {
                int xPos = (int) (boardStartXPos + (col * tileSize));
                int yPos = (int) (boardStartYPos + (row * tileSize));
                int width = (int) tileSize;
                int height = width;
                Bitmap tileBitmap = Bitmap.createBitmap(screenshot, xPos, yPos, width, height);
                // Every tile is scaled to TileParser.EXPECTED_TILE_WH on both sides, so the tile
                // parser always receives one size.
                Bitmap fastScaledTile = ScreenshotTools.scaleBitmapWithBlur(tileBitmap, TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);
                try {
                    ret[row][col] = mTileParser.parseTile(fastScaledTile, ratios);
                    // A '.' result and any exception both become '?', so every unreadable square
                    // follows the unknown path below.
                    if (ret[row][col].mLetter == '.') {
                        ret[row][col].mLetter = '?';
                    }
                }
                catch (Exception e) {  ret[row][col] = new BoardSquare(); ret[row][col].mLetter = '?'; }
                // look for "question" tiles
                if (ret[row][col].mLetter == '?') {
                    String fileName = Integer.toString(unknownTileIndex++) + "UBoardTile.png";
                    ScreenshotTools.addTileBitmap(mContext, fileName, tileBitmap);
                    // The no-score and isRedBullshitTile flags are read from the scaled tile,
                    // while the saved image is the unscaled crop.
                    boolean detectNoScore = !NewWwfScreenshotTools.hasScore(fastScaledTile);
                    boolean isRedBullshit = NewWwfScreenshotTools.isRedBullshitTile(fastScaledTile);
                    UnknownTile unknown = new UnknownTile(fileName, col, row, true, detectNoScore, isRedBullshit);
                    mUnknownTiles.add(unknown);
                }
                // Both bitmaps are recycled right after addTileBitmap, so that call must not keep
                // the unscaled crop.
                tileBitmap.recycle();
                fastScaledTile.recycle();
            }
        }
        return ret;
    }
}
