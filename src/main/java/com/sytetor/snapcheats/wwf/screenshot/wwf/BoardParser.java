package com.sytetor.snapcheats.wwf.screenshot.wwf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.common.AppStore;
import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.wwf.Constants;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTile;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the 15x15 board in a screenshot and parses every square. XLARGE screens use fixed dp
 * distances. Other screens are scanned pixel by pixel for the bright board border.
 */
public class BoardParser {

    public static final int BOARD_TILE_WH = 15;

    protected int mBoardSize;
    protected int mBoardStartX;
    protected int mBoardStartY;
    protected int mBoardEndY;
    protected Context mContext;
    protected TileParser mTileParser;

    /**
     * Rows walked past while finding the tablet board top. findBoardY resets and sets it, and
     * findBoardWH subtracts it twice, so findBoardY must run before findBoardWH or findBoardX on
     * tablets.
     */
    protected int mBoardYOffset;

    // the unknown tiles get added to this list
    protected ArrayList<UnknownTile> mUnknownTiles = new ArrayList<>();

    private int mSizeBucket = Configuration.SCREENLAYOUT_SIZE_NORMAL;

    public BoardParser(Context context, TileParser tileParser) {
        mContext = context;
        mTileParser = tileParser;
        // Only the size bits of screenLayout are kept. XLARGE selects the tablet branch in every
        // find method here.
        mSizeBucket = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * Returns the board's side in pixels, used as both width and height because the board is
     * square. On phones it is the width less equal margins, e.g. 1080 wide with a 20 px margin
     * gives 1040.
     */
    protected int findBoardWH(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int boardStartY) {

        float dpi = mContext.getResources().getDisplayMetrics().density;

        // Tablets use hardcoded dimensions
        if (mSizeBucket == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

            // Bottom of board is a little under 150dp up from the bottom of the screen
            int boardEndY = (int) (bitmap.getHeight() - (150f * dpi));

            // If the status bar is visible, we need to adjust for it.
            if (statusBarMetrics.getLocation() == StatusBarMetrics.Location.TOP) {
                boardEndY -= statusBarMetrics.getTopHeight();
            }

            // There is an offset (mBoardYOffset) that occurs on the top and bottom of the tablet board
            // so we subtract that out twice, together with the navigation bar.
            return boardEndY - mBoardYOffset * 2 - ScreenshotTools.getNavigationBarHeight(bitmap, statusBarMetrics);
        }
        else {

            // sample the board border half a tile (7dp) below the board's top
            int tileMidY = (int) (boardStartY + 7f * dpi);
            int boardStartX = findBoardX(bitmap, statusBarMetrics, tileMidY);

            return bitmap.getWidth() - 2 * boardStartX;
        }
    }

    /**
     * Returns the board's left X. On phones, if no pixel in the row has red of at least 175, the
     * scan runs past the right edge and getPixel throws.
     */
    protected int findBoardX(Bitmap bitmap, StatusBarMetrics statusBarMetrics, int tileMidY) {

        if (mSizeBucket == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

            // the board is centered on the X axis, so measure its size and go from there
            int width = findBoardWH(bitmap, statusBarMetrics, 0);
            // The board is centered, e.g. a 1600 px wide image with a 1200 px board gives 200.
            return (bitmap.getWidth() / 2) - (width / 2);
        }
        else {

            // Advance one pixel at a time from the left until the bright gray board border is reached.
            int boardX = 0;
            int currentPixel = bitmap.getPixel(boardX, tileMidY);
            while (Color.red(currentPixel) < 175) {

                boardX += 1;
                currentPixel = bitmap.getPixel(boardX, tileMidY);
            }

            // Return the X coordinate of the left side of the board border.
            return boardX;
        }
    }

    /**
     * Returns the board's top Y. On tablets it also sets mBoardYOffset, which findBoardWH reads
     * afterwards.
     */
    protected int findBoardY(Bitmap bitmap, StatusBarMetrics statusBarMetrics) {

        // rightmost pixel column
        int lastX = bitmap.getWidth() - 1;
        mBoardYOffset = 0;

        float dpi = mContext.getResources().getDisplayMetrics().density;

        if (mSizeBucket == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

            int startY = 0;
            if ( statusBarMetrics.getLocation() == StatusBarMetrics.Location.TOP) {
                startY = statusBarMetrics.getTopHeight();
            }

            // search vertically down the middle column
            int yellowX = bitmap.getWidth() / 2;

            // the board starts about 75dp below the status bar
            int yellowStartY = startY + (int) (75f * dpi);
            // Red under 200 one row below the expected start means the board top has not been
            // reached yet.
            int currentPixel = bitmap.getPixel(yellowX, yellowStartY + 1);

            // move down if the board top lies below this point
            boolean isYellowPast = Color.red(currentPixel) < 200;
            if (isYellowPast) {

                // walk down to the top of the board, counting the steps as the board's Y offset
                while (Color.red(currentPixel) < 200) {
                    yellowStartY += 1;
                    mBoardYOffset += 1;
                    currentPixel = bitmap.getPixel(yellowX, yellowStartY);
                }
            }
            return yellowStartY;
        } else if (Constants.VERSION == AppStore.AMAZON && bitmap.getWidth() == 800 && bitmap.getHeight() == 1280) {

            // the Amazon build uses a fixed board top on 800x1280 screens
            return 128;
        } else {

            // start at the bottom of the image, above the navigation bar, and move up the rightmost column
            int boardYStart = bitmap.getHeight() - 1 - ScreenshotTools.getNavigationBarHeight(bitmap, statusBarMetrics) - 1;
            int currentPixel = bitmap.getPixel(lastX, boardYStart);
            // This loop and the next read a pixel before decrementing, so each exits one row above
            // the pixel that stopped it. The += 1 further down undoes that.
            while (Color.red(currentPixel) < 160) {

                currentPixel = bitmap.getPixel(lastX, boardYStart);
                boardYStart -= 1;
            }

            // keep moving up the middle column until the bright board border is reached
            int midX = bitmap.getWidth() / 2;
            currentPixel = bitmap.getPixel(midX, boardYStart);
            while (Color.red(currentPixel) < 175) {

                currentPixel = bitmap.getPixel(midX, boardYStart);
                boardYStart -= 1;
            }

            // rewind a pixel to the board edge
            boardYStart += 1;

            // the board is square, so subtracting the board width from its bottom edge
            // gives its top edge
            int currentX = findBoardX(bitmap, statusBarMetrics, (int) (boardYStart - 7 * dpi));
            // Subtracts the board side from the bottom row, e.g. 1500 - (1080 - 2 * 20) = 460.
            int lowerEdgeOfBoard = boardYStart - (bitmap.getWidth() - (2 * currentX));

            // move down until the pixel is indeed the board border
            int curPixel = bitmap.getPixel(bitmap.getWidth() / 2, lowerEdgeOfBoard);
            while (Color.red(curPixel) < 175) {
                lowerEdgeOfBoard += 1;
                curPixel = bitmap.getPixel(bitmap.getWidth() / 2, lowerEdgeOfBoard);
            }

            return lowerEdgeOfBoard;
        }
    }

    /**
     * Crops the board and returns a grayscale copy. The crop is recycled here, so only the
     * returned bitmap belongs to the caller. Y must be found before X and WH.
     */
    public Bitmap getBoardBitmap(Bitmap sourceBitmap, StatusBarMetrics statusBarMetrics) throws Exception {

        float dpi = mContext.getResources().getDisplayMetrics().density;

        int startY = findBoardY(sourceBitmap, statusBarMetrics);
        int startX = findBoardX(sourceBitmap, statusBarMetrics, startY + (int) (7 * dpi));
        int boardWH = findBoardWH(sourceBitmap, statusBarMetrics, startY);
        Bitmap croppedBitmap = Bitmap.createBitmap(sourceBitmap, startX, startY, boardWH, boardWH);
        Bitmap grayscaledBitmap = ScreenshotTools.convertToGrayscale(croppedBitmap);

        croppedBitmap.recycle();

        return grayscaledBitmap;
    }

    /**
     * Only meaningful after parseBoard. Includes mBoardYOffset, which stays 0 on non-tablet
     * screens.
     */
    public int getBoardY() {
        return mBoardEndY;
    }

    /**
     * Returns the live list, which each parseBoard call clears and refills.
     */
    public ArrayList<UnknownTile> getUnknownTiles() {
        return mUnknownTiles;
    }

    /**
     * Comb the board and parse each tile.
     *
     * @param sourceBitmap (required)
     * @return the parsed board
     */
    public BoardSquare[][] parseBoard(Bitmap sourceBitmap, StatusBarMetrics statusBarMetrics, List<LetterRatio> ratios) {

        float dpi = mContext.getResources().getDisplayMetrics().density;

        // first get the board start and width
        mBoardStartY = findBoardY(sourceBitmap, statusBarMetrics);
        // Sampled 7dp below the top, inside the first tile row.
        mBoardStartX = findBoardX(sourceBitmap, statusBarMetrics, mBoardStartY + (int) (7 * dpi));
        mBoardSize = findBoardWH(sourceBitmap, statusBarMetrics, mBoardStartY);
        // Kept as a float so rounding does not accumulate, e.g. 1040 / 15 = 69.33, and column 14
        // starts at 970 rather than 14 * 69 = 966.
        float tileWH = mBoardSize / (float) BOARD_TILE_WH;

        BoardSquare[][] parsedBoard = new BoardSquare[BOARD_TILE_WH][BOARD_TILE_WH];
        mBoardEndY = mBoardStartY + mBoardSize + mBoardYOffset;
        mUnknownTiles.clear();

        // Unknown-tile files are numbered in row-major scan order, so names are unique within one
        // parse.
        int curUnknownTile = 0;
        for (int y = 0; y < BOARD_TILE_WH; y++) {

            for (int x = 0; x < BOARD_TILE_WH; x++) {

                int tileStartX = (int) (x * tileWH + mBoardStartX);
                int tileStartY = (int) (y * tileWH + mBoardStartY);
                Bitmap tileBitmap = Bitmap.createBitmap(sourceBitmap, tileStartX, tileStartY, (int) tileWH, (int) tileWH);
                // TileParser expects square tiles of EXPECTED_TILE_WH.
                Bitmap scaledBitmap = ScreenshotTools.scaleBitmapWithBlur(tileBitmap, TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);

                try {
                    parsedBoard[y][x] = mTileParser.parseTile(scaledBitmap, sourceBitmap.getWidth(), false, ratios);
                    // change blank tiles (.) to unknown (?)
                    if (parsedBoard[y][x].mLetter == '.') {
                        // A blank on the board shows no letter glyph, so its letter has to be
                        // supplied through the unknown-tile list.
                        parsedBoard[y][x].mLetter = '?';
                    }
                } catch (Exception e) {

                    // set this tile to unknown
                    parsedBoard[y][x] = new BoardSquare();
                    parsedBoard[y][x].mLetter = '?';
                }

                if (parsedBoard[y][x].mLetter == '?') {

                    // add to the unknown tiles
                    String tileFilename = Integer.toString(curUnknownTile++) + "UBoardTile.png";
                    // The unscaled tile is saved, not the blurred 32 px copy.
                    ScreenshotTools.addTileBitmap(mContext, tileFilename, tileBitmap);

                    boolean noScore = !WWFScreenshotTools.hasScore(scaledBitmap);
                    boolean isRedTile = WWFScreenshotTools.isRedBullshitTile(scaledBitmap);
                    // x is the column and y the row. true marks a board tile, while rack tiles
                    // pass false.
                    UnknownTile unknownTile = new UnknownTile(tileFilename, x, y, true, noScore, isRedTile);

                    mUnknownTiles.add(unknownTile);
                }

                // Recycled every iteration, after any saved copy has been written.
                tileBitmap.recycle();
                scaledBitmap.recycle();
            }
        }

        return parsedBoard;
    }

}
