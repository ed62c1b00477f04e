/*
 * Locates the game board inside a phone or tablet screenshot and reads each of its squares.
 * findBoardX, findBoardWidth, findBoardStartY and findBoardHeight each walk pixel rows or columns
 * from the screenshot's middle to the light board border, and they must run in that order because
 * each reads fields or edge distances the earlier ones set. parseBoard then marks each square as a
 * tile or empty through findBoardTilesByLookingForNonTiles and hands tiles to the TileParser.
 * Squares it can't read are retried with every font color already seen, and the rest are saved as
 * UnknownTile entries. getBoardType and getBoardBitmap are further entry points that reuse the
 * same locating steps.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf3v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTile;
import com.sytetor.snapcheats.wwf.solver.WwfWordScore;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Holds the geometry of the last board it measured. The two getBoardType methods and parseBoard
 * store the board's origin and size in fields that later helpers read, while getBoardBitmap keeps
 * its results in locals.
 */
public class BoardParser {
    /**
     * Reads letters out of tile bitmaps; parseBoard calls parseTile on every occupied square and
     * parseTileWithFontColor when retrying unread squares.
     */
    protected TileParser mTileParser;
    /**
     * Used only to store bitmaps of unread squares through ScreenshotTools.addTileBitmap.
     */
    protected Context mContext;
    /**
     * Board left edge in screenshot pixels; tile positions are this plus the column index times
     * the tile width.
     */
    protected int mBoardStartX;
    /**
     * Board top edge in screenshot pixels, set by findBoardStartY in the entry points that store
     * geometry.
     */
    protected int mBoardStartY;
    /**
     * Board width in pixels; divided by mNumberOfTiles to get the tile width, and also read by
     * findBoardHeight and findBoardStartY.
     */
    protected int mBoardWidth;
    /**
     * Board height in pixels; it equals mBoardWidth whenever findBoardHeight finds the word
     * strength bar below the board.
     */
    protected int mBoardHeight;
    /**
     * Gap between the outer edge of the left border (the first light pixel) and the board x that
     * findBoardX returns. findBoardXRight subtracts it on the right side, and findBoardBottom
     * subtracts it, scaled by 0.9 on phones, so findBoardX must run first.
     */
    protected int mStartXToOutsideDistance = 0;
    /**
     * Rows between the top of the border and the first board row; findBoardStartY sets it and
     * findBoardHeight subtracts it from the measured height.
     */
    protected int mStartYToOutsideDistance = 0;
    /**
     * Tiles per side, and therefore the size of every tile grid built here; entry points overwrite
     * the classic default from the BoardType they are given.
     */
    protected int mNumberOfTiles = BoardType.CLASSIC.getTileLength();
    protected boolean mShouldIgnoreBottomRow; // set when the word strength bar overlaps the bottom row of the board
    /**
     * Reused across parses: parseBoard clears and refills it, and getUnknownTiles hands out this
     * same list, so a later parse changes what an earlier caller holds.
     */
    protected ArrayList<UnknownTile> mUnknownTiles = new ArrayList<UnknownTile>();
    /**
     * Scale multiplied into dp amounts such as the 350dp side area and the 2dp edge step on
     * tablets.
     */
    private float mDensity;
    /**
     * Chosen by Wwf3v2ScreenshotTools.useTabletMetrics at the start of each entry point; it
     * switches several searches to their tablet branches.
     */
    private boolean mUseTabletMetrics = false;

    /**
     * Only stores its collaborators; no geometry exists until an entry point runs.
     */
    public BoardParser(Context context, TileParser tileParser) {
        mContext = context;
        mTileParser = tileParser;
    }

    /**
     * Finds the top of the board. It walks right along the middle row to the border, climbs the
     * border to just above its top (y), then drops from the board's horizontal center (which needs
     * mBoardStartX and mBoardWidth) through the white area. A few left-side probes decide whether
     * the last white row or one row higher is the start. The gap from y is stored in
     * mStartYToOutsideDistance, and the startX argument is not read.
     */
    private int findBoardStartY(Bitmap bitmap, int startX, BoardType boardType) {
        // start at the middle of the screenshot and move right until you hit the white border
        int y = bitmap.getHeight() / 2;
        // This search has no bound: if the middle row holds no pixel with red and green both at
        // 250 or more, x runs past the width and getPixel throws.
        int x = 0;
        int pixelColor = bitmap.getPixel(x, y);
        int red = Color.red(pixelColor);
        int green = Color.green(pixelColor);
        while (red < 250 || green < 250){
            x++;
            pixelColor = bitmap.getPixel(x, y);
            red = Color.red(pixelColor);
            green = Color.green(pixelColor);
        }

        // move up along the border until you leave it
        while (red >= 250 && green >= 250){
            y--;
            pixelColor = bitmap.getPixel(x, y);
            red = Color.red(pixelColor);
            green = Color.green(pixelColor);
            // Because this test is inclusive of 250, a pixel of exactly 250 moves the climb two
            // columns right but still keeps the outer loop going. The sidestep keeps the walk on
            // the border where the border edge slants or rounds.
            if (red <= 250 || green <= 250){ // looks like you hit the edge, so go to the right a tiny tad
                x += 2;
                pixelColor = bitmap.getPixel(x, y);
                red = Color.red(pixelColor);
                green = Color.green(pixelColor);
            }
        }

        // from the middle of the board, move down past the white area
        int ogx = mBoardStartX + mBoardWidth / 2;
        // Integer division: for example, a 1050 pixel board with 15 tiles gives a 70 pixel tile
        // and a 35 pixel halfTile.
        int boardTileWidth = mBoardWidth / boardType.getTileLength();
        int halfTile = boardTileWidth / 2;
        // The climb loop stopped one row above the border, so y + 2 is back inside the light area
        // that the next loop descends through.
        int y2 = y + 2;
        pixelColor = bitmap.getPixel(ogx, y2);

        // Stops at y2, the first row below the white area at the board's center column; ogy below
        // is the last white row.
        Wwf3v2OCRColorBounds whiteBounds = Wwf3v2OCRColorBounds.getWhiteFontColorBounds();
        while (whiteBounds.isPixelWithinBounds(pixelColor) == true){
            y2++;
            pixelColor = bitmap.getPixel(ogx, y2);
        }

        // ogy is the candidate start row, and x2 is the column the probes below move from.
        int ogy = y2 - 1;
        int x2 = ogx;

        // make sure you're not off the screen to the left
        pixelColor = bitmap.getPixel(ogx, y2 + 1);
        // Steps left along the row just below y2 for at most half a tile, looking for white.
        // Reaching the limit without finding white (or finding it exactly at the limit) accepts
        // ogy as the start.
        while (whiteBounds.isPixelWithinBounds(pixelColor) == false && x2 > (ogx - halfTile)){
            x2--;
            pixelColor = bitmap.getPixel(x2, y2 + 1);
        }
        if (x2 == (ogx - halfTile)){
            mStartYToOutsideDistance = ogy - y;
            return ogy;
        }

        // One full tile left of center on row y2: white there counts as a tile border line, so ogy
        // is kept.
        x2 = ogx - boardTileWidth;
        pixelColor = bitmap.getPixel(x2, y2);
        if (whiteBounds.isPixelWithinBounds(pixelColor) == true){
            // hit the border, so your previous origin was good
            mStartYToOutsideDistance = ogy - y;
            return ogy;
        }

        // Two rows up in the same column: white there makes y2 (which is ogy - 1) the start, and
        // the stored distance drops by one to match.
        y2 -= 2;
        pixelColor = bitmap.getPixel(x2, y2);
        if (whiteBounds.isPixelWithinBounds(pixelColor) == true){
            mStartYToOutsideDistance = ogy - y - 1;
            return y2;
        }

        // still didn't hit the board border?  Move up from the original spot until you do.
        pixelColor = bitmap.getPixel(x2, ogy);
        // Last resort: climbs from ogy in the left column until it meets white, with no upper
        // bound.
        while (whiteBounds.isPixelWithinBounds(pixelColor) == false){
            ogy--;
            pixelColor = bitmap.getPixel(x2, ogy);
        }
        mStartYToOutsideDistance = ogy - y;
        return ogy;
    }

    /**
     * Alternative tile finder that flood-fills from the center square. It moves to a neighbour
     * square unless, at some column or row along the shared edge, both sample points are off
     * limits. Squares it reaches count as tiles.
     */
    private boolean[][] findBoardTiles(Bitmap screenshot)
    {
        // Integer division happens before the float conversion, so 1000 / 15 gives 66.0, not
        // 66.67.
        float tileWidth = mBoardWidth / mNumberOfTiles;
        float tileHeight = mBoardHeight / mNumberOfTiles;
        // Each seam is scanned across 2 * offsetX pixels centered on the shared edge, which is
        // about a fifteenth of a tile on each side.
        float offsetX = tileWidth / 15.0f;
        float halfWidth = tileWidth / 2.0f;
        float nearHalfWidth = tileWidth * 0.45f;
        float offsetY = tileHeight / 15.0f;
        // Horizontal moves test two rows: one a quarter tile below the tile's top and one two and
        // a half tiles below it.
        float offsetYStart = tileHeight / 4.0f;
        float offsetYEnd = (tileHeight * 5 / 2);
        int startPointX = mNumberOfTiles / 2;
        int startPointY = mNumberOfTiles / 2;
        boolean[][] boardTiles = new boolean[mNumberOfTiles][mNumberOfTiles];
        // Squares are marked seen only when popped, so a square can be pushed twice before it is
        // visited; the repeat visit just redoes the checks.
        boolean[] seenTiles = new boolean[mNumberOfTiles*mNumberOfTiles];
        Stack<Integer> tiles = new Stack<Integer>();
        // Squares are encoded as x + y * n; with n = 15 the center square (7, 7) is 7 + 105 = 112.
        tiles.push(startPointX + (startPointY * mNumberOfTiles));
        while(!tiles.empty())
        {
            Integer tile = tiles.pop();
            int tileX = tile % mNumberOfTiles;
            int tileY = tile / mNumberOfTiles;
            int left = (int)(tileX * tileWidth + mBoardStartX);
            int top = (int)(tileY * tileHeight + mBoardStartY);
            seenTiles[tileX + (tileY * mNumberOfTiles)] = true;
            boardTiles[tileY][tileX] = true;
            // a neighbour is only reached if no point along the shared edge is off limits at both samples
            if (tileX > 0 && seenTiles[tileX - 1 + (tileY * mNumberOfTiles)] == false) // don't bother if you were already there
            {
                boolean blocked = false;
                // The float bound gives ceil(2 * offsetX) samples; for example, offsetX 4.67 gives
                // i from 0 to 9, which is ten columns.
                for (int i = 0; i < offsetX * 2; i++){
                    int x = (int)(left - offsetX + i);
                    if (Wwf3v2ScreenshotTools.isPointOffLimitsInCrawl(screenshot, x, (int)(top + offsetYStart))
                            && Wwf3v2ScreenshotTools.isPointOffLimitsInCrawl(screenshot, x, (int)(top + offsetYEnd)))
                    {
                        blocked = true;
                        break;
                    }
                }
                if (blocked == false)
                    tiles.push((tileX - 1) + (tileY * mNumberOfTiles));
            }
            if (tileX < mNumberOfTiles  - 1 && seenTiles[tileX + 1 + (tileY * mNumberOfTiles)] == false) // don't bother if you were already there
            {
                boolean blocked = false;
                for (int i = 0; i < offsetX * 2; i++){
                    int x = (int)(left + tileWidth - offsetX + i);
                    if (Wwf3v2ScreenshotTools.isPointOffLimitsInCrawl(screenshot, x, (int)(top + offsetYStart))
                            && Wwf3v2ScreenshotTools.isPointOffLimitsInCrawl(screenshot, x, (int)(top + offsetYEnd)))
                    {
                        blocked = true;
                        break;
                    }
                }
                if (blocked == false)
                    tiles.push((tileX + 1) + (tileY * mNumberOfTiles));
            }
            if (tileY > 0 && seenTiles[tileX + ((tileY - 1) * mNumberOfTiles)] == false) // don't bother if you were already there
            {
                boolean blocked = false;
                for (int i = 0; i < offsetY * 2; i++){
                    int y = (int)(top - offsetY + i);
                    if (Wwf3v2ScreenshotTools.isPointOffLimitsInCrawl(screenshot, (int)(left + halfWidth), y)
                            && Wwf3v2ScreenshotTools.isPointOffLimitsInCrawl(screenshot, (int)(left + nearHalfWidth), y))
                    {
                        blocked = true;
                        break;
                    }
                }
                if (blocked == false)
                    tiles.push(tileX + ((tileY - 1) * mNumberOfTiles));
            }
            if (tileY < mNumberOfTiles  - 1 && seenTiles[tileX + ((tileY + 1) * mNumberOfTiles)] == false) // don't bother if you were already there
            {
                boolean blocked = false;
                for (int i = 0; i < offsetY * 2; i++){
                    int y = (int)(top + tileHeight - offsetY + i);
                    if (Wwf3v2ScreenshotTools.isPointOffLimitsInCrawl(screenshot, (int)(left + halfWidth), y)
                            && Wwf3v2ScreenshotTools.isPointOffLimitsInCrawl(screenshot, (int)(left + nearHalfWidth), y))
                    {
                        blocked = true;
                        break;
                    }
                }
                if (blocked == false)
                    tiles.push(tileX + ((tileY + 1) * mNumberOfTiles));
            }
        }
        // if you didn't do anything from the initial tile, that means it wasn't an initial tile.
        int sc = mNumberOfTiles / 2;
        // A lone center square with none of its four neighbours reached is cleared, because the
        // fill marks the start square even when nothing around it connects.
        if (boardTiles[sc][sc]
                && boardTiles[sc - 1][sc] == false
                && boardTiles[sc + 1][sc] == false
                && boardTiles[sc][sc + 1] == false
                && boardTiles[sc][sc - 1] == false)
        {
            boardTiles[mNumberOfTiles/2][mNumberOfTiles/2] = false;
        }

        return boardTiles;
    }

    /**
     * Finds the top edge of the tile rack. It first climbs from column 0. On phones it then starts
     * one row below that result, scans left from the right edge for a light pixel, climbs again
     * from that column, and returns the higher (smaller) of the two rows.
     */
    private int findRackTop(Bitmap screenshot, StatusBarMetrics statusBarMetrics, boolean shouldUseWwfGold)
    {
        // Rightmost usable column, capped by the status bar's right edge so that area past it is
        // ignored.
        int x = Math.min(screenshot.getWidth(),statusBarMetrics.getRight()) - 1;
        int targetY;
        int targetYWithX;

        // First pass from column 0; on tablets this is the only pass.
        targetY = findRackTopWithX(screenshot, statusBarMetrics, 0, shouldUseWwfGold);

        if (mUseTabletMetrics)
        {
            targetYWithX = targetY;
        }
        else
        {
            // move left from the right edge until you hit a light pixel, then search again from there
            targetY++;
            // The row just below the first result, where the leftward scan looks for a pixel with
            // some channel at 245 or more.
            int pixelColor = screenshot.getPixel(x, targetY);
            int red = Color.red(pixelColor);
            int green = Color.green(pixelColor);
            int blue = Color.blue(pixelColor);
            // Stops at column 0 at worst, so the second search always gets an in-bounds column.
            while (x > 0 && red < 245 && green < 245 && blue < 245) {
                x--;
                pixelColor = screenshot.getPixel(x, targetY);
                red = Color.red(pixelColor);
                green = Color.green(pixelColor);
                blue = Color.blue(pixelColor);
            }
            targetYWithX = findRackTopWithX(screenshot, statusBarMetrics, x, shouldUseWwfGold);
        }

        // The smaller y is the higher edge on screen. For example, rows 1900 and 1888 give 1888.
        return Math.min(targetY, targetYWithX);
    }


    /**
     * Climbs from the bottom row above the navigation bar in column x and returns the row where
     * the rack begins. Phones and the gold mode use a light-pixel test; tablets use a color jump
     * between neighbouring rows.
     */
    private int findRackTopWithX(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int x, boolean shouldUseWwfGold)
    {
        int screenshotHeight = screenshot.getHeight();
        int y = screenshotHeight - 1;

        // skip the right-hand 350dp area of landscape tablet screenshots
        if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot) && x >= mDensity * 350)
            x = (int)(x - (mDensity * 350));

        int pixelColor;
        int red;
        int green;
        int blue;
        // Starts above the navigation bar so its pixels never stop the climb.
        y -= ScreenshotTools.getNavigationBarHeight(screenshot, statusBarMetrics);

        // Climbs until a row has red between 200 and 245, a pure white pixel (all channels above
        // 250) has been passed, and the second column's red is within 5 of this one. The white
        // check runs only after each step up, so the starting row never counts, and the climb has
        // no upper bound.
        if (mUseTabletMetrics == false || shouldUseWwfGold == true){
            pixelColor = screenshot.getPixel(x, y);
            red = Color.red(pixelColor);

            // compare against a second sample column so the edge found is stable
            int x3 = x < (mBoardStartX + mBoardWidth) / 2 ? (int)(x + mDensity) : x;
            // x3 is one density step to the right when x lies left of (mBoardStartX + mBoardWidth)
            // / 2, otherwise the same column.
            int red3 = Color.red(screenshot.getPixel(x3, y));
            boolean foundWhite = false;
            while (red > 245 || red < 200 || foundWhite == false || Math.abs(red3 - red) > 5){
                y--;
                pixelColor = screenshot.getPixel(x, y);
                red = Color.red(pixelColor);
                blue = Color.blue(pixelColor);
                green = Color.green(pixelColor);
                red3 = Color.red(screenshot.getPixel(x3, y));
                if (blue > 250 && green > 250 && red > 250)
                    foundWhite = true;
            }
            return y;
        }

        // Tablet.  First skip over black and white pixels.
        y -= 2;
        // Tablet path: skips rows that are nearly black (all channels under 5) or nearly white
        // (all above 240) before measuring color changes.
        pixelColor = screenshot.getPixel(x, y);
        red = Color.red(pixelColor);
        green = Color.green(pixelColor);
        blue = Color.blue(pixelColor);
        while ((red < 5 && green < 5 && blue < 5) || (red > 240 && green > 240 && blue > 240)){
            y--;
            pixelColor = screenshot.getPixel(x, y);
            red = Color.red(pixelColor);
            green = Color.green(pixelColor);
            blue = Color.blue(pixelColor);
        }
        // then keep moving up until the color changes sharply between neighbouring pixels
        int d = 0;
        // d is the summed channel difference between a row and the one above it. For example,
        // (200,200,200) above (180,180,170) gives 20 + 20 + 30 = 70, which is at least 50, so the
        // loop stops and returns the upper row.
        while (d < 50){
            red = Color.red(pixelColor);
            green = Color.green(pixelColor);
            blue = Color.blue(pixelColor);
            y--;
            pixelColor = screenshot.getPixel(x, y);
            d = Math.abs(Color.red(pixelColor) - red);
            d += Math.abs(Color.green(pixelColor) - green);
            d += Math.abs(Color.blue(pixelColor) - blue);
        }

        return y;
    }

    /**
     * Looks up the fixed bonus layout for a square; the tables are indexed row first ([y][x]), and
     * board types not listed here use the classic table.
     */
    private BonusValue getBonusValue(BoardType boardType, int x, int y)
    {
        BonusValue bonus;
        switch (boardType)
        {
            // CUSTOM boards use the fast play layout.
            case CUSTOM:
            case FAST_PLAY:
                bonus = WwfWordScore.mFastPlayGameBoard[y][x];
                break;
            case CLASSIC:
                bonus = WwfWordScore.mGameBoard[y][x];
                break;
            case SUPER_SCORE:
                bonus = WwfWordScore.mSuperScoreGameBoard[y][x];
                break;
            default:
                bonus = WwfWordScore.mGameBoard[y][x];
                break;
        }
        return  bonus;
    }

    /**
     * Finds the board's bottom edge by climbing from just above the rack top at the middle of the
     * usable width until red or green reaches 250. It then trims the left-edge inset found by
     * findBoardX. The boardX and boardWidth arguments are not read.
     */
    protected int findBoardBottom(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardX, int boardWidth, boolean shouldUseWwfGold)
    {
        int screenshotWidth = Math.min(screenshot.getWidth(),statusBarMetrics.getRight()) - 1;
        int boardBottom = findRackTop(screenshot, statusBarMetrics, shouldUseWwfGold);
        // On landscape tablets the 350dp side area is left out before halving, so the probe column
        // is the middle of the remaining width.
        int xLoc = (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot)) ? (int)(screenshotWidth - (mDensity * 350)) : screenshotWidth;

        xLoc /= 2;
        // move up from the rack until you hit the light board border
        boardBottom--;
        // boardBottom was already moved one row above the rack; the loop stops at the first row
        // where red or green is 250 or more.
        int pixelColor = screenshot.getPixel(xLoc, boardBottom);
        int red = Color.red(pixelColor);
        int green = Color.green(pixelColor);
        while (red < 250 && green < 250){
            boardBottom--;
            pixelColor = screenshot.getPixel(xLoc, boardBottom);
            red = Color.red(pixelColor);
            green = Color.green(pixelColor);
        }
        // The inset is applied in full on tablets and at 90% on phones; for example, an inset of
        // 10 moves a phone's bottom up by 9 rows.
        boardBottom -= (int)(mStartXToOutsideDistance * (mUseTabletMetrics ? 1.0f : 0.9f));
        return boardBottom;
    }

    /**
     * Measures board height by following the left border downward. It first moves left from
     * (boardX, boardY + mBoardWidth / 2) until it has crossed white and left it, then steps back
     * one column onto the border's outer edge. It reads mBoardWidth and mStartYToOutsideDistance
     * from the fields, whatever values they hold.
     */
    protected int findBoardHeight(Bitmap screenshot, int boardX, int boardY){
        // move left to the border, then follow it down
        int x = boardX;
        // The loop below needs both conditions: validStart stays false until some white pixel has
        // been seen, so leading non-white pixels are skipped, and after that it stops at the first
        // non-white pixel.
        int y = boardY + mBoardWidth / 2;
        Wwf3v2OCRColorBounds w = Wwf3v2OCRColorBounds.getWhiteFontColorBounds();
        int pixel = screenshot.getPixel(x, y);
        boolean validStart = w.isPixelWithinBounds(pixel);
        while (w.isPixelWithinBounds(pixel) == true || validStart == false){
            x--;
            pixel = screenshot.getPixel(x, y);
            if (w.isPixelWithinBounds(pixel) == true) {
                validStart = true;
            }
        }

        // Back onto the last white column; the descent below steps two columns right whenever it
        // falls off the border, and the new pixel decides whether it continues.
        x++;
        pixel = screenshot.getPixel(x, y);
        while (w.isPixelWithinBounds(pixel) == true){
            y++;
            pixel = screenshot.getPixel(x, y);
            if (w.isPixelWithinBounds(pixel) == false) {
                x += 2;
                pixel = screenshot.getPixel(x, y);
            }
        }

        // Three rows below where the border ends, the word strength bar's green means the board is
        // covered, and the height is taken as equal to the width.
        pixel = screenshot.getPixel(x, y + 3);
        if (Wwf3v2OCRColorBounds.getWordStrengthBarGreenColorBounds().isPixelWithinBounds(pixel) == true)
            return mBoardWidth;
        // For example, the border ends at row 1950, boardY is 900 and the stored gap is 12: the
        // height is 1950 - 900 - 12 = 1038.
        return y - boardY - mStartYToOutsideDistance;
    }

    /**
     * Marks each square that holds a letter tile. A square counts as a tile unless its centerline
     * is one flat color or it is recognised as an empty bonus square. It also sets
     * mShouldIgnoreBottomRow, which parseBoard reads afterwards, so the bottom row is left false
     * when the strength bar covers it.
     */
    public boolean[][] findBoardTilesByLookingForNonTiles(Bitmap screenshot, int topY){

        // start with no tiles found
        boolean[][] boardTiles = new boolean[mNumberOfTiles][mNumberOfTiles];
        for (int i = 0; i < mNumberOfTiles; i++){
            boolean[] a = new boolean[mNumberOfTiles];
            for (int j = 0; j < mNumberOfTiles; j++)
                a[j] = false;
            boardTiles[i] = a;
        }

        // Float division keeps fractional tile sizes, so later squares do not drift; each position
        // is truncated only when cast.
        float tileWidth = (float)mBoardWidth / (float)mNumberOfTiles;
        float tileHeight = (float)mBoardHeight / (float)mNumberOfTiles;

        // if the word strength bar covers the bottom row, that row is skipped
        int tileBelowPixel = screenshot.getPixel(0, (int)((mNumberOfTiles - 1) * tileHeight + topY + tileHeight * 0.8));

        // The probe is column 0 at 80% down the last row; green there is taken to mean the
        // strength bar overlaps that row.
        mShouldIgnoreBottomRow = Wwf3v2OCRColorBounds.getWordStrengthBarGreenColorBounds().isPixelWithinBounds(tileBelowPixel);

        for (int i = 0; i < mNumberOfTiles; i++) {
            for (int j = 0; j < mNumberOfTiles; j++) {

                if (mShouldIgnoreBottomRow && i == mNumberOfTiles - 1)
                    continue;
                int tileLeft = (int)(j * tileWidth + mBoardStartX);
                int tileTop = (int)(i * tileHeight + topY);
                // Flat squares are left false without running the slower bonus check.
                if (isEmptyNoBonusTile(screenshot, tileLeft, tileTop, (int)tileWidth, (int)tileHeight) == true)
                    continue;
                // Any square that is neither flat nor a bonus square counts as a tile.
                boardTiles[i][j] = !isBoardBonusTile(screenshot, tileLeft, tileTop, (int)tileWidth, (int)tileHeight);
            }
        }
        return boardTiles;
    }

    /**
     * Returns the board width in pixels. On phones the board is taken to be centered, so the width
     * is the usable width minus both left margins; for example, 1080 - 2 * 15 = 1050. Landscape
     * tablets also subtract the 350dp side area, and portrait tablets measure the right edge.
     */
    protected int findBoardWidth(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardX){
        if (mUseTabletMetrics){
            if (ScreenshotTools.isLandscapeScreenshot(screenshot)){
                int screenshotWidth = Math.min(screenshot.getWidth(),statusBarMetrics.getRight());
                return (int)(screenshotWidth - boardX * 2 - (mDensity * 350));
            }
            else {
                int boardRight = findBoardXRight(screenshot);
                return boardRight - boardX;
            }
        }
        else{
            int screenshotWidth = Math.min(screenshot.getWidth(),statusBarMetrics.getRight());
            return screenshotWidth - boardX * 2;
        }
    }

    /**
     * Finds the board's left x. It walks right along the middle row to the first pixel with red at
     * 250 or more (borderX). It then moves right along two rows just above and below until either
     * leaves the white border bounds. The branches below follow the border vertically in the next
     * column: a short white run pulls x back by 3 pixels (2dp on tablets), while a long run or
     * none keeps x. Every return stores x - borderX as mStartXToOutsideDistance.
     */
    protected int findBoardX(Bitmap screenshot, StatusBarMetrics statusBarMetrics){
        // look in the center of the screenshot and move right until you hit white.
        int y = screenshot.getHeight() / 2;
        // Unbounded: a middle row with no red at 250 or more runs past the width and makes
        // getPixel throw.
        int borderX = 0;
        int movedOffset = 0;
        int pixelColor = screenshot.getPixel(borderX, y);
        int red = Color.red(pixelColor);
        while (red < 250){
            borderX++;
            pixelColor = screenshot.getPixel(borderX, y);
            red = Color.red(pixelColor);
        }

        // now you've hit the border.  Sample slightly above and below and move right until either leaves it.
        int x = borderX + 2;

        pixelColor = screenshot.getPixel(x, y);
        // The vertical probe distance is 0.625% of the screenshot height; for example, 2400 rows
        // give 15, so the samples lie 15 rows above and below the middle.
        int upDownLimit = (int)(screenshot.getHeight() * 0.00625);
        int y2 = y - upDownLimit;
        int y3 = y + upDownLimit;
        pixelColor = screenshot.getPixel(x, y2);
        int pixelColor2 = screenshot.getPixel(x, y3);

        // Border bounds, unlike the white font bounds used elsewhere, decide whether each sample
        // is still on the border.
        Wwf3v2OCRColorBounds w = Wwf3v2OCRColorBounds.getWhiteBoardBorderBounds();
        while (w.isPixelWithinBounds(pixelColor) == true && w.isPixelWithinBounds(pixelColor2) == true) {
            x++;
            pixelColor = screenshot.getPixel(x, y2);
            pixelColor2 = screenshot.getPixel(x, y3);
        }
        // The follow-up checks look one column past where the horizontal walk stopped.
        int sampleX = x + 1;

        // Both samples left the border in the same column.
        if (w.isPixelWithinBounds(pixelColor) == false && w.isPixelWithinBounds(pixelColor2) == false){
            // both samples left the border: look for it in the next column between them
            int scanY = y2;
            // Scans down the next column between the two samples. The loop stops at y3 whether or
            // not that pixel is white, so white only at y3 counts as not found.
            pixelColor = screenshot.getPixel(sampleX, scanY);
            while (w.isPixelWithinBounds(pixelColor) == false && scanY < y3){
                scanY++;
                pixelColor = screenshot.getPixel(sampleX, scanY);
            }
            // White between the samples means the border continues there, so x is pulled back by
            // the edge step.
            if (scanY != y3){
                x -= (mUseTabletMetrics ? (int)(mDensity * 2) : 3);
                mStartXToOutsideDistance = x - borderX;
                return x;
            }

            pixelColor = screenshot.getPixel(sampleX, y2);
            pixelColor2 = screenshot.getPixel(sampleX, y3);

            // widen the search above and below until one of the samples hits the border
            while (w.isPixelWithinBounds(pixelColor) == false && w.isPixelWithinBounds(pixelColor2) == false && movedOffset < upDownLimit){
                movedOffset++;
                pixelColor = screenshot.getPixel(sampleX, y2 - movedOffset);
                pixelColor2 = screenshot.getPixel(sampleX, y3 + movedOffset);
            }
            // No border within another upDownLimit rows above or below, so x is kept unchanged.
            if (movedOffset >= upDownLimit){
                mStartXToOutsideDistance = x - borderX;
                return x;
            }

            // White was found above first (the upper sample is tested first when both are white).
            // A run reaching three limits keeps x; a shorter one pulls x back.
            if (w.isPixelWithinBounds(pixelColor) == true){
                // border found above: follow it up for at most three limits
                movedOffset++;
                int topY = y2 - movedOffset;
                pixelColor = screenshot.getPixel(sampleX, topY);
                int stopY = topY - upDownLimit * 3;
                while (w.isPixelWithinBounds(pixelColor) == true && topY > stopY){
                    topY--;
                    pixelColor = screenshot.getPixel(sampleX, topY);
                }
                // The run reached stopY, so x is kept; a run ending earlier falls through to the
                // pull-back.
                if (topY <= stopY){
                    mStartXToOutsideDistance = x - borderX;
                    return x;
                }
                x -= (mUseTabletMetrics ? (int)(mDensity * 2) : 3);
                mStartXToOutsideDistance = x - borderX;
                return x;
            }
            // border found below: follow it down for at most three limits
            movedOffset++;
            int bottomY = y3 + movedOffset;
            pixelColor2 = screenshot.getPixel(sampleX, bottomY);
            int stopY = upDownLimit * 3 + bottomY;
            while (w.isPixelWithinBounds(pixelColor2) == true && bottomY < stopY){
                bottomY++;
                pixelColor2 = screenshot.getPixel(sampleX, bottomY);
            }
            if (bottomY >= stopY){
                mStartXToOutsideDistance = x - borderX;
                return x;
            }
            x -= (mUseTabletMetrics ? (int)(mDensity * 2) : 3);
            mStartXToOutsideDistance = x - borderX;
            return x;
        }
        // Only the upper sample stayed on the border, so the next column is followed upward from
        // y2 for at most three limits.
        if (w.isPixelWithinBounds(pixelColor) == true){
            // only the upper sample is still on the border: follow it up for at most three limits
            pixelColor = screenshot.getPixel(sampleX, y2);
            int stopY = y2 - upDownLimit * 3;
            while (w.isPixelWithinBounds(pixelColor) == true && y2 > stopY){
                y2--;
                pixelColor = screenshot.getPixel(sampleX, y2);
            }
            if (y2 <= stopY){
                mStartXToOutsideDistance = x - borderX;
                return x;
            }
            x -= (mUseTabletMetrics ? (int)(mDensity * 2) : 3);
            mStartXToOutsideDistance = x - borderX;
            return x;
        }
        // only the lower sample is still on the border: follow it down for at most three limits
        pixelColor2 = screenshot.getPixel(sampleX, y3);
        int stopY = upDownLimit * 3 + y3;
        while (w.isPixelWithinBounds(pixelColor2) == true && y3 < stopY){
            y3++;
            pixelColor2 = screenshot.getPixel(sampleX, y3);
        }
        if (y3 >= stopY){
            mStartXToOutsideDistance = x - borderX;
            return x;
        }
        x -= (mUseTabletMetrics ? (int)(mDensity * 2) : 3);
        mStartXToOutsideDistance = x - borderX;
        return x;
    }

    /**
     * Finds the board's right edge by scanning left from the last column on the middle row and on
     * a row higher up, stopping when either red reaches 250. It then subtracts the left inset, so
     * findBoardX must have run first.
     */
    protected int findBoardXRight(Bitmap screenshot){
        int boardRightX = screenshot.getWidth() - 1;
        int y = screenshot.getHeight() / 2;
        // The second row is 6.5% of the width above the middle; for example, 1600 pixels wide
        // gives 104 rows up.
        int rowOffset = (int)(screenshot.getWidth() * 0.065);
        int y2 = y - rowOffset;
        int pixelColor = screenshot.getPixel(boardRightX, y);
        int pixelColor2 = screenshot.getPixel(boardRightX, y2);
        int red = Color.red(pixelColor);
        int red2 = Color.red(pixelColor2);
        while (red < 250 && red2 < 250){
            boardRightX--;
            pixelColor = screenshot.getPixel(boardRightX, y);
            red = Color.red(pixelColor);
            pixelColor2 = screenshot.getPixel(boardRightX, y2);
            red2 = Color.red(pixelColor2);
        }
        // For example, a border at column 1530 with an inset of 12 gives a right edge of 1518.
        boardRightX -= mStartXToOutsideDistance;
        return boardRightX;
    }


    //
    // Core screenshot functions
    //

    public Bitmap getBoardBitmap(Bitmap screenshot, StatusBarMetrics statusBarMetrics, BoardType boardType, float density, boolean shouldUseWwfGold) throws Exception{

        // Crops the board and returns it in grayscale. The top is the bottom minus the width, so
        // the board is taken to be square; the caller owns the result, and the color crop is
        // recycled here. Bitmap.createBitmap throws if the crop runs past the screenshot.
        mUseTabletMetrics = Wwf3v2ScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics, shouldUseWwfGold);
        mNumberOfTiles = boardType.getTileLength();

        mDensity = density;

        // Geometry stays in locals here, but findBoardX still updates mStartXToOutsideDistance,
        // which findBoardBottom reads.
        int boardStartX = findBoardX(screenshot, statusBarMetrics);
        int boardWidth = findBoardWidth(screenshot, statusBarMetrics, boardStartX);
        int boardBottom = findBoardBottom(screenshot, statusBarMetrics, boardStartX, boardWidth, shouldUseWwfGold);
        int boardStartY = findBoardY(screenshot, statusBarMetrics, boardBottom, boardWidth);
        int boardHeight = findBoardHeight(screenshot, boardStartX, boardStartY);

        // The crop uses the width from findBoardWidth and the height from findBoardHeight.
        Bitmap b = Bitmap.createBitmap(screenshot, boardStartX, boardStartY, boardWidth, boardHeight);
        Bitmap grayscaleBitmap = ScreenshotTools.convertToGrayscale(b);
        b.recycle();
        return grayscaleBitmap;
    }

    public BoardType getBoardType(Bitmap screenshot, StatusBarMetrics statusBarMetrics, float density, boolean shouldUseWwfGold) throws Exception{

        // Re-measures and stores the full geometry before delegating, so the one-argument
        // getBoardType below sees current fields.
        mUseTabletMetrics = Wwf3v2ScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics, shouldUseWwfGold);

        mDensity = density;

        mBoardStartX = findBoardX(screenshot, statusBarMetrics);
        mBoardWidth = findBoardWidth(screenshot, statusBarMetrics, mBoardStartX);
        // CLASSIC only sets the tile step used by findBoardStartY's probes, because the real type
        // is not known yet.
        mBoardStartY = findBoardStartY(screenshot, mBoardStartX, BoardType.CLASSIC);
        mBoardHeight = findBoardHeight(screenshot, mBoardStartX, mBoardStartY);

        return getBoardType(screenshot);
    }

    /**
     * Filled by the last parseBoard call; each entry holds the saved bitmap name, column, row and
     * bonus of a square that could not be read.
     */
    public ArrayList<UnknownTile> getUnknownTiles(){
        return mUnknownTiles;
    }

    // returns if an empty tile has a bonus or just empty/no bonus.
    // A powerup is looked for first; only if there is none is the tile checked for a bonus.
    public boolean isBoardBonusTile(Bitmap screen, int x, int y, int cellWidth, int cellHeight){

        // Returns true when the cell looks like an empty square with a bonus or powerup. A powerup
        // picks its own color; otherwise the tile's bonus picks the text color. NO_BONUS returns
        // false right away, and START_NO_BONUS is decided only by the start-tile check.
        Wwf3v2OCRBoardTilePowerUp.BoardTilePowerUp possibleClueRadarPowerup;
        Wwf3v2OCRColorBounds bonusColorBounds;
        boolean powerUpDetected = false;

        possibleClueRadarPowerup = Wwf3v2OCRBoardTilePowerUp.parseBoardTileForPowerup(screen, x, y, cellWidth, cellHeight);
        // Any powerup replaces the bonus lookup, and white on the centerline then rules out an
        // empty square.
        if (possibleClueRadarPowerup != Wwf3v2OCRBoardTilePowerUp.BoardTilePowerUp.NO_POWER_UP){
            powerUpDetected = true;
            switch (possibleClueRadarPowerup){
                case WORD_RADAR:
                    bonusColorBounds = Wwf3v2OCRColorBounds.getWordRadarGreenColorBounds();
                    break;
                case WORD_CLUE:
                    bonusColorBounds = Wwf3v2OCRColorBounds.getWordCluePurpleColorBounds();
                    break;
                case WORD_RADAR_SUPERCHARGED:
                    bonusColorBounds = Wwf3v2OCRColorBounds.getWordRadarSuperChargedGreenColorBounds();
                    break;
                default: // case WORD_CLUE_SUPERCHARGED:
                    bonusColorBounds = Wwf3v2OCRColorBounds.getWordClueSuperChargedPurpleColorBounds();
                    break;
            }
        } else {
            // The right and bottom coordinates are passed, not the width and height.
            BonusValue bonusValue = Wwf3v2ScreenshotTools.parseTileForPossibleBonus(screen, x, y, x + cellWidth, y + cellHeight);
            switch (bonusValue){
                case NO_BONUS:
                    return false;
                case START_NO_BONUS:
                    return Wwf3v2ScreenshotTools.checkIfCenterStartTile(screen, x, y, cellWidth, cellHeight, Wwf3v2OCRColorBounds.getStartTilePlusColorBounds());
                case DL_BONUS:
                    bonusColorBounds = Wwf3v2OCRColorBounds.getDoubleLetterTextColorBounds();
                    break;
                case TL_BONUS:
                    bonusColorBounds = Wwf3v2OCRColorBounds.getTripleLetterTextColorBounds();
                    break;
                case QL_BONUS:
                    bonusColorBounds = Wwf3v2OCRColorBounds.getQuadrupleLetterTextColorBounds();
                    break;
                case DW_BONUS:
                    bonusColorBounds = Wwf3v2OCRColorBounds.getDoubleWordTextColorBounds();
                    break;
                case TW_BONUS:
                    bonusColorBounds = Wwf3v2OCRColorBounds.getTripleWordTextColorBounds();
                    break;
                case QW_BONUS:
                    bonusColorBounds = Wwf3v2OCRColorBounds.getQuadrupleWordTextColorBounds();
                    break;
                case MYSTERY_BONUS:
                default: // just in case it's a weird tile
                    bonusColorBounds = Wwf3v2OCRColorBounds.getTripleWordTextColorBounds();
                    break;
            }
        }

        // scan the centerline and flood fill every group of pixels in the bonus color
        int centerY= cellHeight / 2;
        // Visited flags in cell coordinates, so a pixel joins at most one group.
        boolean[][] pixelExistsMatrix = new boolean[cellHeight][];
        for (int yy = 0; yy < cellHeight; yy++){
            boolean[] a = new boolean[cellWidth];
            for (int j = 0; j < cellWidth; j++)
                a[j] = false;
            pixelExistsMatrix[yy] = a;
        }

        // dark pixels, or white pixels on a powerup tile, mean this is not an empty bonus tile
        Wwf3v2OCRColorBounds grayBounds = new Wwf3v2OCRColorBounds(0, 100, 0, 100, 0, 100);
        // A dark pixel, or a white one on a powerup cell, on the centerline returns false at once,
        // because it is read as a placed letter.
        Wwf3v2OCRColorBounds whiteBounds = Wwf3v2OCRColorBounds.getWhiteFontColorBounds();

        int goodPixelCount = 0;
        // Only the middle 70% of the center row seeds groups; for a 100 pixel wide cell that is
        // columns 15 to 84.
        for (int new_x_axis = (int)(cellWidth * 0.15); new_x_axis < (int)(cellWidth * 0.85); new_x_axis++)
        {
            int pixelColor = screen.getPixel(x + new_x_axis, y + centerY);
            if (grayBounds.isPixelWithinBounds(pixelColor) == true || (powerUpDetected && whiteBounds.isPixelWithinBounds(pixelColor) == true))
                return false;
            if (bonusColorBounds.isPixelWithinBounds(pixelColor) == true) {
                if (pixelExistsMatrix[centerY][new_x_axis] == false) {
                    pixelExistsMatrix[centerY][new_x_axis] = true;
                    Stack<Integer> pixelsToCheck = new Stack<Integer>();
                    int topPixelCoordinate = centerY;
                    int bottomPixelCoordinate = centerY;
                    // Pixels are encoded as x + y * cellWidth and decoded with % and / below; the
                    // fill may spread over the whole cell, not only the center row.
                    pixelsToCheck.push(new_x_axis + centerY * cellWidth);
                    int pixelCount = 0;
                    while (pixelsToCheck.size() > 0) {
                        int p = pixelsToCheck.pop();
                        int current_x_axis = p % cellWidth;
                        int current_y_axis = p / cellWidth;
                        pixelCount++;
                        // The group's top and bottom rows give its height for the size test.
                        if (current_y_axis < topPixelCoordinate)
                            topPixelCoordinate = current_y_axis;
                        if (current_y_axis > bottomPixelCoordinate)
                            bottomPixelCoordinate = current_y_axis;
                        if (current_x_axis > 0 && bonusColorBounds.isPixelWithinBounds(screen.getPixel(x + current_x_axis - 1, y + current_y_axis)) && pixelExistsMatrix[current_y_axis][current_x_axis - 1] == false) {
                            // left neighbour in the bonus color and not yet visited
                            pixelExistsMatrix[current_y_axis][current_x_axis - 1] = true;
                            pixelsToCheck.push((current_x_axis - 1) + (current_y_axis * cellWidth));
                        }
                        if (current_y_axis > 0 && bonusColorBounds.isPixelWithinBounds(screen.getPixel(x + current_x_axis, y + current_y_axis - 1)) && pixelExistsMatrix[current_y_axis - 1][current_x_axis] == false) {
                            // upper neighbour
                            pixelExistsMatrix[current_y_axis - 1][current_x_axis] = true;
                            pixelsToCheck.push(current_x_axis + ((current_y_axis - 1) * cellWidth));
                        }
                        if (current_x_axis < cellWidth - 1 && bonusColorBounds.isPixelWithinBounds(screen.getPixel(x + current_x_axis + 1, y + current_y_axis)) && pixelExistsMatrix[current_y_axis][current_x_axis + 1] == false) {
                            // right neighbour
                            pixelExistsMatrix[current_y_axis][current_x_axis + 1] = true;
                            pixelsToCheck.push((current_x_axis + 1) + (current_y_axis * cellWidth));
                        }
                        if (current_y_axis < cellHeight - 1 && bonusColorBounds.isPixelWithinBounds(screen.getPixel(x + current_x_axis, y + current_y_axis + 1)) && (pixelExistsMatrix[current_y_axis + 1][current_x_axis] == false)) {
                            // lower neighbour
                            pixelExistsMatrix[current_y_axis + 1][current_x_axis] = true;
                            pixelsToCheck.push(current_x_axis + ((current_y_axis + 1) * cellWidth));
                        }
                    }

                    // the group must be big enough, but not too big, and tall enough to be part of the bonus text
                    if (pixelCount > 0.009 * (cellWidth * cellHeight) && pixelCount < (cellWidth * cellHeight) * 0.3
                            && (bottomPixelCoordinate - topPixelCoordinate) > cellHeight * 0.225) {
                        goodPixelCount++;
                    }
                }
            }
        }

        // Two checks for start tile
        if (Wwf3v2OCRBoardTilePowerUp.BoardTilePowerUp.NO_POWER_UP != possibleClueRadarPowerup &&
                Wwf3v2ScreenshotTools.checkIfCenterStartTile(screen, x, y, cellWidth, cellHeight, bonusColorBounds) == true)
            return true;

        // With no powerup, at least two qualifying groups are needed. For a 100 by 100 cell, each
        // group needs more than 90 pixels, fewer than 3000, and a height above 22.5 rows.
        return goodPixelCount > 1;
    }

    /**
     * Compares every pixel from 20% to 80% across the center row with the first one. A channel
     * differing by 10 or more returns false. Because the reference stays fixed, a slow gradient
     * also fails once it drifts by 10: for example, red 240 against 231 passes, against 230 it
     * fails.
     */
    public boolean isEmptyNoBonusTile(Bitmap screen, int x, int y, int cellWidth, int cellHeight){
        // the tile is empty if the middle of its centerline is a single flat color
        int startX = (int)(0.2 * cellWidth) + x;
        // The center row; its pixels are truncated to ints, so for odd heights it sits half a
        // pixel above the true middle.
        int theY = y + (cellHeight / 2);
        int pixelColor = screen.getPixel(startX, theY);
        int red = Color.red(pixelColor);
        int green = Color.green(pixelColor);
        int blue = Color.blue(pixelColor);
        while (startX < (0.8 * cellWidth + x)){
            pixelColor = screen.getPixel(startX, theY);
            int red2 = Color.red(pixelColor);
            int green2 = Color.green(pixelColor);
            int blue2 = Color.blue(pixelColor);

            if (Math.abs(red - red2) < 10 && Math.abs(green - green2) < 10 && Math.abs(blue - blue2) < 10)
            {
                startX++;
            }
            else
            {
                return false;
            }
        }
        return true;
    }

	/**
	 * Reads the whole board into a grid indexed [row][column]. It measures the board, marks tile
	 * squares, and parses each tile with its bonus. Squares left as '?' are retried with every
	 * font color seen, and those still unread are saved as UnknownTile entries. Empty squares get
	 * their bonus read from the screenshot.
	 */
	public BoardSquare[][] parseBoard(Bitmap screenshot, StatusBarMetrics statusBarMetrics, List<LetterRatio> letterSamples, BoardType boardType,
									  float density, boolean shouldUseWwfGold)
	{

        mUseTabletMetrics = Wwf3v2ScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics, shouldUseWwfGold);
        mDensity = density;

        List<Integer> fontColors = new ArrayList<Integer>();
        // Reset here, then set again by findBoardTilesByLookingForNonTiles before the loops read
        // it.
        mShouldIgnoreBottomRow = false;


        mNumberOfTiles = boardType.getTileLength();

        mBoardStartX = findBoardX(screenshot, statusBarMetrics);
        mBoardWidth = findBoardWidth(screenshot, statusBarMetrics, mBoardStartX);
        mBoardStartY = findBoardStartY(screenshot, mBoardStartX, boardType);
        mBoardHeight = findBoardHeight(screenshot, mBoardStartX, mBoardStartY);

        float tileWidth = (float)mBoardWidth/(float)mNumberOfTiles;
        float tileHeight = (float)mBoardHeight /(float)mNumberOfTiles;
        BoardSquare[][] boardSquares = new BoardSquare[mNumberOfTiles][mNumberOfTiles];

        // Cleared before any failure can happen, so getUnknownTiles never returns entries from an
        // earlier screenshot.
        mUnknownTiles.clear();

        // Get every tile that's not a non tile.
        boolean[][] boardTiles = findBoardTilesByLookingForNonTiles(screenshot, mBoardStartY);

        // Then parse out each one separately.
        for (int i = 0; i < mNumberOfTiles; i++) {
            // Each square gets its own bitmap crop, which is recycled in both branches below.
            for (int j = 0; j < mNumberOfTiles; j++) {
                Bitmap tile = Bitmap.createBitmap(screenshot,  (int)(j * tileWidth + mBoardStartX), (int)(i * tileHeight + mBoardStartY), (int)tileWidth,
                        (int)tileHeight);
                if (i == 10 && j == 10)
                    Log.d("TEST", "parseBoard: ");

                if (boardTiles[i][j] == true) {
                    BonusValue bonus = getBonusValue(boardType, j, i);
                    try {
                        boardSquares[i][j] = mTileParser.parseTile(tile, letterSamples, false, true, bonus);
                        // Distinct font colors are collected in the order first seen, and the
                        // retry pass tries them in that order.
                        if (fontColors.contains(boardSquares[i][j].mFontColor) == false)
                            fontColors.add(boardSquares[i][j].mFontColor);
                        // '.' becomes '?' so that the retry pass picks the square up.
                        if (boardSquares[i][j].mLetter == '.')
                            boardSquares[i][j].mLetter = '?';
                        // '^' marks a square with no letter and a mystery bonus.
                        if (boardSquares[i][j].mLetter == '^'){
                            boardSquares[i][j].mLetter = ' ';
                            boardSquares[i][j].mBonus = BonusValue.MYSTERY_BONUS;
                        }
                    } catch (Exception e){
                        // A square whose parsing throws becomes an unread '?' square and is
                        // retried below.
                        boardSquares[i][j] = new BoardSquare();
                        boardSquares[i][j].mLetter = '?';
                    }
                    tile.recycle();
                }
                else
                {
                    // Empty squares keep their default bonus in a bottom row covered by the
                    // strength bar.
                    boardSquares[i][j] = new BoardSquare();
                    // leave letter as empty
                    if (mShouldIgnoreBottomRow == false || i != mNumberOfTiles - 1)
                        boardSquares[i][j].mBonus = Wwf3v2ScreenshotTools.parseEmptyTileForBonus(tile);
                    tile.recycle();
                }

                // the center square is always the start square
                if (i == mNumberOfTiles/ 2 && j == mNumberOfTiles / 2)
                {
                    // Applied after either branch, so the center square always gets
                    // START_NO_BONUS, even when it holds a tile.
                    boardSquares[i][j].mBonus = BonusValue.START_NO_BONUS;
                }
            }
        }

        // Now parse out unknown tiles with any font color.
        int ct = 0;
        // Second pass: each '?' square is re-cropped and retried with each collected color until
        // one gives a letter. With no collected colors it stays '?'.
        for (int i = 0; i < mNumberOfTiles; i++) {
            for (int j = 0; j < mNumberOfTiles; j++) {

                // clear out everything that is still marked as unknown, check for every single color and see what sticks.
                if (boardSquares[i][j].mLetter == '?') {
                    Bitmap boardTileBitmap = Bitmap.createBitmap(screenshot,  (int)(j * tileWidth + mBoardStartX), (int)(i * tileHeight + mBoardStartY),
                            (int)tileWidth,
                            (int)tileHeight);
                    BoardSquare tempSquare = new BoardSquare();
                    tempSquare.mLetter = '?';
                    for (int fontColor : fontColors) {
                        tempSquare = mTileParser.parseTileWithFontColor(boardTileBitmap, letterSamples, fontColor);
                        if (tempSquare.mLetter != '?')
                            break;
                    }
                    if (tempSquare.mLetter == '?') {
                        BonusValue bonusValue = getBonusValue(boardType, j, i);
                        // Saved names are numbered in the order the squares are found, for example
                        // "0UBoardTile.png", then "1UBoardTile.png".
                        String filename = Integer.toString(ct) + "UBoardTile.png";
                        ScreenshotTools.addTileBitmap(mContext, filename, boardTileBitmap);
                        ct++;
                        Bitmap blurredBitmap = ScreenshotTools.scaleBitmapWithBlur(boardTileBitmap, TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);
                        boolean hasNoScore = !Wwf3v2ScreenshotTools.hasScore(blurredBitmap);
                        boolean isRed = Wwf3v2ScreenshotTools.isRedBullshitTile(blurredBitmap);
                        mTileParser.getLastRatios();
                        // The column is passed before the row, matching the j and i loop
                        // variables.
                        UnknownTile newtile = new UnknownTile(filename, j, i, true, hasNoScore, isRed, bonusValue);
                        mUnknownTiles.add(newtile);
                        blurredBitmap.recycle();
                    } else {
                        // A successful retry replaces the whole square with the result of
                        // parseTileWithFontColor.
                        boardSquares[i][j] = tempSquare;
                    }
                    boardTileBitmap.recycle();
                }
            }
        }

        return boardSquares;
	}

	// Measures the width of the light tile borders along a row of the board and picks the
	// board type whose tile width is closest to it.
	public BoardType getBoardType(Bitmap screenshot)
	{
		// Scanning starts at the board's left edge, half a fast-play tile down.
		int x = mBoardStartX;
		int y = mBoardStartY;
		// Tile size for the fast play layout, used for row stepping and as one of the three
		// candidate widths.
		float tileWidth = (float)mBoardWidth / BoardType.FAST_PLAY.getTileLength();
		float tileHeight = (float)mBoardHeight / (float)BoardType.FAST_PLAY.getTileLength();
        int yOffset = (int)(tileHeight * .5);
		y += yOffset;
		int interval = 0;
		boolean foundBorder = false;
		boolean foundWhite = false;
		int grayMin = 230;
		int grayRedMax = 245;
        // Keeps the row step at one pixel or more when the board height is tiny.
        if (tileHeight < 1)
            tileHeight = 1;

        int pixelColor = screenshot.getPixel(x, y);
		int red = Color.red(pixelColor);
		int blue = Color.blue(pixelColor);
		int green = Color.green(pixelColor);

		// The loop leaves only at the first pixel outside the gray band that comes after a white
		// pixel and at least two counted gray pixels. This band lets blue go down to grayMin -
		// 5, but counting below needs blue above grayMin, so such pixels keep the loop going
		// without counting.
		while ((red > grayMin && red < grayRedMax && green > grayMin && green < 240 && blue > (grayMin - 5) && blue < 240)
                || foundBorder == false || foundWhite == false || interval < 2)
		{
			// A white pixel restarts the count, so interval measures only the gray run after the
			// latest white.
			if (red > 250 && green > 250 && blue > 250) {
				foundWhite = true;
                interval = 0;
            }
            // The count needs blue above grayMin and a white pixel already seen in this row.
            if (red > grayMin && red < grayRedMax && green > grayMin && green < 240 && blue > grayMin && blue < 240 && foundWhite == true) {
                ++interval;
				foundBorder = true;
            }

			// Passing the right edge moves down one tile row and restarts the search there; the
			// loop has no bottom limit.
			if (x > mBoardStartX + mBoardWidth)
			{
				y += tileHeight;
				x = mBoardStartX;
				foundBorder = false;
				foundWhite = false;
			}
			else
			{
				x++;
				pixelColor = screenshot.getPixel(x, y);
				red = Color.red(pixelColor);
				blue = Color.blue(pixelColor);
				green = Color.green(pixelColor);
			}
		}

        // The measured run is scaled up by 10% before matching; for example, 60 becomes 66.
        interval = (int) (interval * 1.1);

		float fastPlayDiff = Math.abs(tileWidth - interval);
		float superScoreDiff = Math.abs((mBoardWidth/BoardType.SUPER_SCORE.getTileLength()) - interval);
		float classicDiff = Math.abs((mBoardWidth/BoardType.CLASSIC.getTileLength()) - interval);
        // The closest width wins only when it is strictly closer than both others. For example, if
        // classic and fast play tie below super score, neither test holds and SUPER_SCORE is
        // returned.
        if (classicDiff < fastPlayDiff && classicDiff < superScoreDiff)
			return BoardType.CLASSIC;
        else if (fastPlayDiff < classicDiff && fastPlayDiff < superScoreDiff)
			return BoardType.FAST_PLAY;
		else
			return BoardType.SUPER_SCORE;
	}

    /**
     * Places the top one board width above the bottom, which takes the board to be square; for
     * example, a bottom at 1900 and a width of 1050 give 850.
     */
    private int findBoardY(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottom, int boardWidth){
        return boardBottom - boardWidth;
	}

}
