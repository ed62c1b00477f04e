/*
 * Finds the word-game board in a screenshot by walking along pixel rows and columns until colours
 * cross fixed thresholds, then crops the board or cuts it into tile bitmaps for a TileParser. Each
 * public entry point first resets the shared scan state (tablet flag, density, tile count). It
 * then finds the board bottom by walking up from the tile rack near the screen bottom, takes the
 * side length from the left and right margin scans, and takes the top as bottom minus side.
 * parseBoard records each square it cannot read as an UnknownTile with a saved image.
 * isFastPlayBoard(Bitmap) reads the start and size fields left by an earlier scan to tell an
 * 11-tile board from a 15-tile one.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwf3;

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

/**
 * Fields hold per-screenshot scan state that each public entry point overwrites before scanning,
 * so results of one call depend on the state set by the previous one.
 */
public class BoardParser
{
	/**
	 * Tiles per side of a standard board; findBoardXLeft and findBoardXRight also use it to
	 * estimate half a tile height from the screenshot width.
	 */
	public static final int                                BOARD_SIZE = 15;
	/**
	 * Tiles per side of a fast play board.
	 */
	public static final int                                BOARD_SIZE_FAST_PLAY = 11;

	protected int 											mBoardYOffset = 0;
	/**
	 * Set by findFastPlayBoardYWithX to the distance from the first bright-red row to the
	 * colour-change row, for the left or the right scan.
	 */
	protected int 											mBoardYOffsetLeft = 0;
	protected int 											mBoardYOffsetRight = 0;

	/**
	 * Start and side of the board in screenshot pixels, set by parseBoard and the three-argument
	 * isFastPlayBoard and read by isFastPlayBoard(Bitmap).
	 */
	protected int 											mBoardStartX;
	protected int 											mBoardStartY;

	protected Context                                           mContext;
	protected TileParser                                        mTileParser;

	/**
	 * Tile count used for tile-size maths during scans; parseBoard scans with 15 and switches to
	 * 11 only afterwards, while getBoardBitmap sets 11 before scanning.
	 */
	protected int                                          mNumberOfTiles = BOARD_SIZE;

	protected int                                          mBoardSize;

	/**
	 * Cleared and refilled by each parseBoard call; getUnknownTiles hands out this same list, so a
	 * later parse changes what an earlier caller holds.
	 */
	protected ArrayList<UnknownTile>                       mUnknownTiles = new ArrayList<UnknownTile>();

	/**
	 * Chosen per screenshot by Wwf3ScreenshotTools.useTabletMetrics; on tablets in landscape the
	 * scans leave out 350 * density pixels on the right.
	 */
	private boolean                                     mUseTabletMetrics = false;

	/**
	 * Scales fixed offsets to bitmap pixels, e.g. 350 * 2.0 = 700 px.
	 */
	private float 										mDensity;

	/**
	 * The context is used only to save images of unreadable tiles; the tile parser reads every
	 * cropped square.
	 */
	public BoardParser(Context context, TileParser parser)
	{
		mContext = context;
		mTileParser = parser;
	}

	/**
	 * Walks up column x from just above the rack until the blue channel jumps by 10 or more
	 * between neighbours. It then walks down the middle column to the first bright-red row, and
	 * further until the colour differs from that row by a summed 80. It returns that row and
	 * stores its offset for the left or right side.
	 */
	private int findFastPlayBoardYWithX(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottom, int boardWH,
										int x, boolean left)
	{
		// start just above the rack and move up until the blue channel changes
		int boardY = findRackEnd(screenshot, statusBarMetrics) - 3;

		// Both values start equal, so the loop always steps at least once; getPixel throws
		// IllegalArgumentException if the walk passes row 0.
		int currBluePx = Color.blue(screenshot.getPixel(x, boardY));
		int oldBluePx = currBluePx;
		
		while (Math.abs(currBluePx - oldBluePx) < 10)
		{
			boardY--;
			oldBluePx = currBluePx;
			currBluePx = Color.blue(screenshot.getPixel(x, boardY));
		}

		// Right limit of the usable area: the smaller of bitmap width and status bar right edge,
		// minus one to get a valid column.
		int maxX = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - 1;

		if (mUseTabletMetrics)
		{
			if (ScreenshotTools.isLandscapeScreenshot(screenshot))
			{
				// Tablet landscape: exclude 350 * density pixels on the right and move down by 60
				// * density, e.g. 120 px at density 2.
				maxX -= 350 * mDensity;
				boardY += 60 * mDensity;
			}
			else
			{
				boardY += 72 * mDensity;
			}
		}

		boardY++;
		int x2 = maxX / 2;

		// Only the red reading is used by the loop below; blue is re-read before it matters.
		int newRed = Color.red(screenshot.getPixel(x2, boardY));
		int newBlue = Color.blue(screenshot.getPixel(x2, boardY));

		// Walk down the middle column until red reaches 250.
		while (newRed < 250)
		{
			boardY++;
			newRed = Color.red(screenshot.getPixel(x2, boardY));
		}

		// keep moving down until the colour differs noticeably from the starting pixel
		int whiteTestY = boardY + 3;
		x2 = maxX / 2;

		newRed = Color.red(screenshot.getPixel(x2, whiteTestY));
		int newGreen = Color.green(screenshot.getPixel(x2, whiteTestY));
		newBlue = Color.blue(screenshot.getPixel(x2, whiteTestY));

		// Each term subtracts a value from itself, so the total is zero and the loop runs at least
		// once.
		int colorTotal = 	Math.abs(newRed - newRed)
						  + Math.abs(newGreen - newGreen)
						  + Math.abs(newBlue - newBlue);

		// The reference colour stays fixed at the starting pixel, so each later pixel is compared
		// with it rather than with its neighbour.
		int oldRed = newRed;
		int oldGreen = newGreen;
		int oldBlue = newBlue;

		// Example: start (255,255,255); the first pixel reading (230,230,225) sums to 25+25+30 =
		// 80 and ends the walk.
		while (colorTotal < 80)
		{
			whiteTestY++;

			newRed = Color.red(screenshot.getPixel(x2, whiteTestY));
			newGreen = Color.green(screenshot.getPixel(x2, whiteTestY));
			newBlue = Color.blue(screenshot.getPixel(x2, whiteTestY));

			colorTotal = Math.abs(newRed - oldRed)
					   + Math.abs(newGreen - oldGreen)
					   + Math.abs(newBlue - oldBlue);
		}

		// on a light blue stop, step back up by a fraction of a tile
		if (newBlue > 100)
		{
			// Example: boardWH 1050 / 15 = 70; phone portrait steps back round(70 * 0.0395) = 3
			// px, tablet portrait round(70 * 0.0263) = 2 px, landscape not at all.
			float tilePixels = (float)boardWH / (float)mNumberOfTiles;

			if (!ScreenshotTools.isLandscapeScreenshot(screenshot))
			{
				if (mUseTabletMetrics)
				{
					whiteTestY -= Math.round(tilePixels * 0.02631578947368421d);
				}
				else
				{
					whiteTestY -= Math.round(tilePixels * 0.039473684210526314d);
				}
			}
		}

		// save this offset
		if (left)
		{
			mBoardYOffsetLeft = whiteTestY - boardY;
		}
		else
		{
			mBoardYOffsetRight = whiteTestY - boardY;
		}

		return whiteTestY;
	}

	/**
	 * Finds the rack's upper edge at column 0 and, on phones, again near the right edge, then
	 * returns the higher of the two rows.
	 */
	private int findRackEnd(Bitmap screenshot, StatusBarMetrics statusBarMetrics)
	{
		int maxX = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - 1;

		// check the rack end at the left edge and near the right edge
		int x = maxX;
		int boardY = findRackEndWithX(screenshot, statusBarMetrics, 0);
		int boardYAtRight;

		if (!mUseTabletMetrics)
		{
			// One row below the column-0 result, find the rightmost pixel with any channel at 250
			// or above by stepping left from maxX.
			boardY++;
			int newRed = Color.red(screenshot.getPixel(x, boardY));
			int newGreen = Color.green(screenshot.getPixel(x, boardY));
			int newBlue = Color.blue(screenshot.getPixel(x, boardY));

			int colorThreshold = 250;

			while ((newRed < colorThreshold) && (newGreen < colorThreshold) && (newBlue < colorThreshold))
			{
				x--;

				newRed = Color.red(screenshot.getPixel(x, boardY));
				newGreen = Color.green(screenshot.getPixel(x, boardY));
				newBlue = Color.blue(screenshot.getPixel(x, boardY));
			}

			boardYAtRight = findRackEndWithX(screenshot, statusBarMetrics, x);
		}
		else
		{
			// Tablets use only the column-0 reading.
			boardYAtRight = boardY;
		}

		// y grows downward, so the minimum is the higher edge on screen.
		return Math.min(boardY, boardYAtRight);
	}

	/**
	 * Starts at the last row above the navigation bar and walks up. Phones stop at the first row,
	 * after a white pixel has been seen, whose green lies in 200..245. Tablets skip near-black
	 * rows, then stop where two neighbouring pixels differ by a summed 50 or more.
	 */
	private int findRackEndWithX(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int x)
	{
		int boardY = screenshot.getHeight() - 1;

		if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot))
		{
			// Tablet landscape: shift the column left into the board area only when it stays
			// non-negative, e.g. x 1500 at density 2 becomes 800; an x of 0 stays 0.
			if (x >= 350 * mDensity)
			{
				x -= 350 * mDensity;
			}
		}

		int navBarHeightPx = ScreenshotTools.getNavigationBarHeight(screenshot, statusBarMetrics);

		boardY -= navBarHeightPx;

		if (!mUseTabletMetrics)
		{
			int newRed = Color.red(screenshot.getPixel(x, boardY));
			int newGreen = Color.green(screenshot.getPixel(x, boardY));
			int newBlue = Color.blue(screenshot.getPixel(x, boardY));

			int colorThreshold = 245;
			int greenColorThreshold = 200;

			// Becomes true once a pixel with all channels above 250 is passed; a white pixel
			// itself has green above 245, so the walk continues past it.
			boolean goodTest = false;

			// move up until a white pixel has been seen and the green value is in range
			while (((newGreen > colorThreshold) || (newGreen < greenColorThreshold)) ||
					!goodTest)
			{
				boardY--;
				newRed = Color.red(screenshot.getPixel(x, boardY));
				newBlue = Color.blue(screenshot.getPixel(x, boardY));
				newGreen = Color.green(screenshot.getPixel(x, boardY));

				if ((newRed > 250) && (newBlue > 250) && (newGreen > 250))
				{
					goodTest = true;
				}
			}
		}
		else
		{
			// Start two rows higher before skipping the black bottom area.
			boardY -= 2;

			int oldTileRed;
			int oldTileGreen;
			int oldTileBlue;
			int newTileRed;
			int newTileGreen;
			int newTileBlue;

			// skip the black area at the bottom
			int colorThreshold = 5;

			newTileRed = Color.red(screenshot.getPixel(x, boardY));
			newTileGreen = Color.green(screenshot.getPixel(x, boardY));
			newTileBlue = Color.blue(screenshot.getPixel(x, boardY));

			// A pixel counts as black only when all three channels are below 5.
			while ((newTileRed < colorThreshold) && (newTileGreen < colorThreshold) && (newTileBlue < colorThreshold))
			{
				boardY--;

				newTileRed = Color.red(screenshot.getPixel(x, boardY));
				newTileGreen = Color.green(screenshot.getPixel(x, boardY));
				newTileBlue = Color.blue(screenshot.getPixel(x, boardY));
			}

			int tableTotal;

			do
			{
				// walk up until neighbouring pixels differ noticeably
				oldTileRed = Color.red(screenshot.getPixel(x, boardY));
				oldTileGreen = Color.green(screenshot.getPixel(x, boardY));
				oldTileBlue = Color.blue(screenshot.getPixel(x, boardY));

				boardY--;
				newTileRed = Color.red(screenshot.getPixel(x, boardY));
				newTileGreen = Color.green(screenshot.getPixel(x, boardY));
				newTileBlue = Color.blue(screenshot.getPixel(x, boardY));

				tableTotal = Math.abs(newTileRed - oldTileRed)
						+ Math.abs(newTileGreen - oldTileGreen)
						+ Math.abs(newTileBlue - oldTileBlue);
			} while (tableTotal < 50);
		}

		// On tablets this is the upper pixel of the first differing pair.
		return boardY;
	}

	/**
	 * Starts one row above the rack edge in the horizontal middle of the board area. It walks up
	 * to the first pixel with red or green at 250, steps one row, and keeps walking while both are
	 * above 250. If the pixel two rows higher still has blue above 100, it moves down a fraction
	 * of a tile.
	 */
	protected int findBoardBottom(Bitmap screenshot, StatusBarMetrics statusBarMetrics, boolean isFastPlay)
	{
		int maxX = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - 1;

		int boardY = findRackEnd(screenshot, statusBarMetrics);

		// test in the horizontal middle of the board
		int x = maxX;
		if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot))
		{
			x -= 350 * mDensity;
		}

		// Example: maxX 1079 halves to column 539.
		x /= 2;
		boardY--;

		int newGreenPx, newRedPx;

		newRedPx = Color.red(screenshot.getPixel(x, boardY));
		newGreenPx = Color.green(screenshot.getPixel(x, boardY));

		// move up until red or green is bright
		while (newRedPx < 250)
		{
			if (newGreenPx >= 250)
			{
				break;
			}

			boardY--;

			newRedPx = Color.red(screenshot.getPixel(x, boardY));
			newGreenPx = Color.green(screenshot.getPixel(x, boardY));
		}

		boardY--;

		newRedPx = Color.red(screenshot.getPixel(x, boardY));
		newGreenPx = Color.green(screenshot.getPixel(x, boardY));

		// then move up past the bright pixels
		while (newRedPx > 250)
		{
			if (newGreenPx <= 250)
			{
				break;
			}

			boardY--;

			newRedPx = Color.red(screenshot.getPixel(x, boardY));
			newGreenPx = Color.green(screenshot.getPixel(x, boardY));
		}

		int shadowBluePx;
		int shadowPxThreshold = 100;

		// check the blue value 2 pixels higher up
		shadowBluePx = Color.blue(screenshot.getPixel(x, boardY - 2));

		// on a light blue, move down by a fraction of a tile
		if (shadowBluePx > shadowPxThreshold)
		{
			// Measures the board width at this candidate bottom, so this branch also runs both
			// margin scans; mNumberOfTiles must already be set.
			float tilePixels = (float)findBoardWH(screenshot, statusBarMetrics, boardY, isFastPlay) / (float)mNumberOfTiles;

			if (!ScreenshotTools.isLandscapeScreenshot(screenshot))
			{
				if (mUseTabletMetrics)
				{
					// Both portrait branches use the same factor, e.g. a 70 px tile gives round(70
					// * 0.0714) = 5 px.
					boardY += Math.round(tilePixels * 0.07142857142857142d);
				}
				else
				{
					boardY += Math.round(tilePixels * 0.07142857142857142d);
				}
			}
		}
		return boardY;
	}

	/**
	 * Side length is the usable width minus the margin on both sides, e.g. 1080 - 2 * 30 = 1020;
	 * tablet landscape also subtracts 350 * density.
	 */
	protected int findBoardWH(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottom, boolean isFastPlay)
	{
		// assuming the board is square!

		int x = findBoardX(screenshot, statusBarMetrics, boardBottom, isFastPlay);

		int wh;

		if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot))
		{
			wh = (int)(Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - x * 2 - 350 * mDensity);
		}
		else
		{
			wh = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - x * 2;
		}

		return wh;
	}

	protected int findBoardX(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottom, boolean isFastPlay)
	{
		// combine the left and right margins: the larger one for a fast play board, else the smaller one

		int returnValue;
		// The right scan also returns a distance from its own edge, so both values are margins and
		// can be compared directly.
		int leftX = findBoardXLeft(screenshot, statusBarMetrics, boardBottom, isFastPlay);
		int rightX = findBoardXRight(screenshot, statusBarMetrics, boardBottom, isFastPlay);

		if (isFastPlay)
		{
			returnValue = Math.max(leftX, rightX);
		}
		else
		{
			returnValue = Math.min(leftX, rightX);
		}

		return returnValue;
	}

	protected int findBoardXLeft(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottom, boolean isFastPlay)
	{
		// start on the left side, and test pixels until red reaches 250
		// then test additional pixels until blue is no longer above 245
		// we got the answer in that pixel!

		int oldYPos = boardBottom - (screenshot.getWidth() / BoardParser.BOARD_SIZE / 2);

		// The scan row sits about half a standard tile above boardBottom, estimated from the
		// width, e.g. 1080 / 15 / 2 = 36 px.
		int testRed = Color.red(screenshot.getPixel(0, oldYPos));

		int testX = 0;

		// Walk right from column 0 to the first pixel with red at 250 or above.
		while (testRed < 250)
		{
			testX++;
			testRed = Color.red(screenshot.getPixel(testX, oldYPos));
		}

		// advance at least 1 bitmap pixel
		testX += mDensity;
		// The compound assignment truncates, e.g. 10 + 2.625 gives 12.
		int testPixelBlue = Color.blue(screenshot.getPixel(testX, oldYPos));

		// Walk right past pixels whose blue is above 245.
		while (testPixelBlue > 245)
		{
			testX++;
			testPixelBlue = Color.blue(screenshot.getPixel(testX, oldYPos));
		}

		// check the blue value another 2 bitmap pixels over
		testPixelBlue = Color.blue(screenshot.getPixel(testX + (int) (mDensity * 2), oldYPos));

		// When the pixel two density-steps further has blue above 100, step left by 5% of a tile,
		// e.g. (1080 - 60) / 15 = 68 gives round(3.4) = 3, clamped at 0.
		if (testPixelBlue > 100)
		{
			float boardViewX = screenshot.getWidth();

			if (mUseTabletMetrics && ScreenshotTools.isLandscapeScreenshot(screenshot))
			{
				boardViewX -= 2 * testX;
				boardViewX -= 350 * mDensity;
				boardViewX = (int) boardViewX;
			}
			else
			{
				boardViewX -= 2 * testX;
			}

			float tilePixels;
			if (isFastPlay)
			{
				tilePixels = boardViewX / BOARD_SIZE_FAST_PLAY;
			}
			else
			{
				tilePixels = boardViewX / BOARD_SIZE;
			}

			double multiplier = 0.05d;

			long addend = Math.round(tilePixels * multiplier);

			// step back by a small fraction of a tile
			testX = (int) ((float) testX - (float) addend);

			if (testX < 0)
			{
				testX = 0;
			}
		}

		return testX;
	}

	protected int findBoardXRight(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottom, boolean isFastPlay)
	{
		// start on the right side, and test pixels until red reaches 250
		// then test additional pixels until blue is no longer above 245
		// we got the answer in that pixel!

		int maxX = Math.min(screenshot.getWidth(), statusBarMetrics.getRight()) - 1;
		// Same scan row as the left side, a half-tile estimate above boardBottom.
		int oldYPos = boardBottom - (screenshot.getWidth() / BoardParser.BOARD_SIZE / 2);

		int testRed = Color.red(screenshot.getPixel(maxX, oldYPos));
		int testX = maxX;

		while (testRed < 250)
		{
			testX--;
			testRed = Color.red(screenshot.getPixel(testX, oldYPos));
		}

		// advance at least 1 bitmap pixel
		testX -= mDensity;
		// The compound subtraction truncates, e.g. 1050 - 2.625 gives 1047.
		int testPixelBlue = Color.blue(screenshot.getPixel(testX, oldYPos));

		while (testPixelBlue > 245)
		{
			testX--;
			testPixelBlue = Color.blue(screenshot.getPixel(testX, oldYPos));
		}

		// check the blue value another 2 bitmap pixels over
		testPixelBlue = Color.blue(screenshot.getPixel(testX - (int) (mDensity * 2), oldYPos));

		// Subtracting the addend moves further left, away from the right edge, which widens the
		// returned margin; the clamp keeps the column within maxX.
		if (testPixelBlue > 100)
		{
			float boardViewX = screenshot.getWidth();

			boolean isLandscape = ScreenshotTools.isLandscapeScreenshot(screenshot);
			if (mUseTabletMetrics && isLandscape)
			{
				boardViewX -= 2 * testX;
				boardViewX -= 350 * mDensity;
				boardViewX = (int) boardViewX;
			}
			else
			{
				boardViewX -= 2 * testX;
			}

			float tilePixels;
			if (isFastPlay)
			{
				tilePixels = boardViewX / BOARD_SIZE_FAST_PLAY;
			}
			else
			{
				tilePixels = boardViewX / BOARD_SIZE;
			}

			double multiplier = 0.05d;

			long addend = Math.round(tilePixels * multiplier);
			testX = (int) ((float) testX - (float) addend);

			if (testX > maxX)
			{
				testX = maxX;
			}
		}

		// Converts the column to a margin, e.g. maxX 1079 and testX 1049 give 30.
		return maxX - testX;
	}

	/**
	 * Unlike parseBoard, the fast-play tile count is set before scanning. Returns a square
	 * grayscale crop the caller must recycle; createBitmap throws IllegalArgumentException if the
	 * found square extends past the screenshot.
	 */
	public Bitmap getBoardBitmap(Bitmap screenshot, StatusBarMetrics statusBarMetrics, boolean isFastPlay, float density) throws Exception
	{
		mUseTabletMetrics = Wwf3ScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics);
		mNumberOfTiles = BOARD_SIZE;
		mDensity = density;

		if (isFastPlay)
		{
			mNumberOfTiles = BOARD_SIZE_FAST_PLAY;
		}

		int boardBottom = findBoardBottom(screenshot, statusBarMetrics, isFastPlay);
		int boardX = findBoardX(screenshot, statusBarMetrics, boardBottom, isFastPlay);
		int boardWH = findBoardWH(screenshot, statusBarMetrics, boardBottom, isFastPlay);

		int boardY = findBoardY(screenshot, statusBarMetrics, boardBottom, boardWH, isFastPlay);

		// Example: boardX 30, boardBottom 1700, boardWH 1020 crop from y 680.
		Bitmap board = Bitmap.createBitmap(screenshot, boardX, boardY, boardWH, boardWH);

		Bitmap grayBoard = ScreenshotTools.convertToGrayscale(board);
		// The colour crop is released here, so only the grayscale copy survives.
		board.recycle();

		return grayBoard;
	}

	public ArrayList<UnknownTile> getUnknownTiles()
	{
		return mUnknownTiles;
	}

	/**
	 * Scans as a standard board, stores start and size in fields, then lets
	 * isFastPlayBoard(Bitmap) classify the board from them.
	 */
	public boolean isFastPlayBoard(Bitmap screenshot, StatusBarMetrics statusBarMetrics, float density) throws Exception
	{
		mUseTabletMetrics = Wwf3ScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics);
		mDensity = density;
		mNumberOfTiles = BOARD_SIZE;
		int boardBottom = findBoardBottom(screenshot, statusBarMetrics, false);
		mBoardStartX = findBoardX(screenshot, statusBarMetrics, boardBottom, false);
		mBoardSize = findBoardWH(screenshot, statusBarMetrics, boardBottom, false);
		mBoardStartY = findBoardY(screenshot, statusBarMetrics, boardBottom, mBoardSize, false);

		return isFastPlayBoard(screenshot);
	}

	/**
	 * Locates the board with a 15-tile count, then splits it into an 11- or 15-square grid. Each
	 * square is cropped, read by the tile parser, and recycled. Squares read as '?' are saved as
	 * images and listed in mUnknownTiles.
	 */
	public BoardSquare[][] parseBoard(Bitmap screenshot, StatusBarMetrics statusBarMetrics, List<LetterRatio> letterRatios, boolean isFastPlay, float density)
	{
		mUseTabletMetrics = Wwf3ScreenshotTools.useTabletMetrics(screenshot, statusBarMetrics);

		mDensity = density;
		mNumberOfTiles = BOARD_SIZE;

		int boardBottom = findBoardBottom(screenshot, statusBarMetrics, isFastPlay);
		mBoardStartX = findBoardX(screenshot, statusBarMetrics, boardBottom, isFastPlay);
		mBoardSize = findBoardWH(screenshot, statusBarMetrics, boardBottom, isFastPlay);
		mBoardStartY = findBoardY(screenshot, statusBarMetrics, boardBottom, mBoardSize, isFastPlay);

		if (isFastPlay)
		{
			mNumberOfTiles = BOARD_SIZE_FAST_PLAY;
		}

		// Float tile size keeps rounding from accumulating, e.g. 1020 / 11 = 92.73, so column 3
		// starts at 30 + 278.18, truncated to 308.
		float tileSize = (float)mBoardSize / (float)mNumberOfTiles;

		BoardSquare[][] board = new BoardSquare[mNumberOfTiles][mNumberOfTiles];

		mUnknownTiles.clear();

		// Numbers the saved images 0UBoardTile.png, 1UBoardTile.png and so on; names restart at 0
		// on each call.
		int unknownCount = 0;

		for (int row = 0; row < mNumberOfTiles ; row++)
		{
			for (int col = 0; col < mNumberOfTiles ; col++)
			{
				int xPixel =  (int)(mBoardStartX + col * tileSize);
				int yPixel =  (int)(mBoardStartY + row * tileSize);

				int tilePixels = (int)tileSize;
				Bitmap tile = Bitmap.createBitmap(screenshot, xPixel, yPixel, tilePixels, tilePixels);

				try
				{
					board[row][col] = mTileParser.parseTile(tile, letterRatios);
					// A '.' result is treated as unreadable.
					if (board[row][col].mLetter == '.')
					{
						board[row][col].mLetter = '?';
					}
				}
				catch (Exception e)
				{
					// Any exception from the tile parser yields a blank square marked unreadable
					// instead of ending the parse.
					board[row][col] = new BoardSquare();
					board[row][col].mLetter = '?';
				}

				if (board[row][col].mLetter == '?')
				{
					String unknownTileFileName = Integer.toString(unknownCount) + "UBoardTile.png";

					ScreenshotTools.addTileBitmap(mContext, unknownTileFileName, tile);
					unknownCount++;

					// scale down to 32x32 for the score and colour checks
					Bitmap scaleTile = ScreenshotTools.scaleBitmapWithBlur(tile, TileParser.EXPECTED_TILE_WH, TileParser.EXPECTED_TILE_WH);

					// A square whose scaled image shows no score is flagged as empty.
					boolean isEmptyTile = !Wwf3ScreenshotTools.hasScore(scaleTile);
					boolean isRedBullshitTile =  Wwf3ScreenshotTools.isRedBullshitTile(scaleTile);

					// Column is passed before row.
					UnknownTile unknownTile = new UnknownTile(unknownTileFileName, col, row, true, isEmptyTile, isRedBullshitTile);
					mUnknownTiles.add(unknownTile);

					scaleTile.recycle();
				}

				// Every crop is recycled, whether or not it was readable.
				tile.recycle();
			}
		}

		return board;
	}

	/**
	 * Needs mBoardStartX, mBoardStartY and mBoardSize from an earlier scan. Walks right through
	 * the middle of the first tile row, counting grey pixels (230..240 on every channel) seen
	 * after a white one. It stops when a pixel leaves the grey band once both flags are set. The
	 * scaled count is then compared with the fast-play and the standard tile sizes.
	 */
	public boolean isFastPlayBoard(Bitmap screenshot)
	{
		int testXPos = mBoardStartX;
		int testYPos = mBoardStartY;

		// tile size of a standard board
		float tileSize = mBoardSize / (float) BoardParser.BOARD_SIZE;

		// test through the middle of the first row of tiles
		testYPos = testYPos + (int)(tileSize * 0.5);

		// The clamp keeps each row wrap moving down by at least one pixel.
		if (tileSize < 1.0f)
		{
			tileSize = 1.0f;
		}

		int testRed = Color.red(screenshot.getPixel(testXPos, testYPos));
		int testBlue = Color.blue(screenshot.getPixel(testXPos, testYPos));
		int testGreen = Color.green(screenshot.getPixel(testXPos, testYPos));

		boolean whiteFound = false;
		boolean greenFound = false;
		int greenTileCounter = 0;

		// count the light grey pixels after a white one; stop on leaving the grey run
		while (((testRed > 230) && (testRed < 242)) &&
				((testGreen > 230) && (testGreen < 240)) &&
				((testBlue > 225) && ((testBlue < 240))) || !greenFound || !whiteFound)
		{
			if ((testRed > 250) && (testGreen > 250) && (testBlue > 250))
			{
				whiteFound = true;
			}

			if ((testRed > 230) && (testRed < 240) &&
					(testGreen > 230) && (testGreen < 240) &&
					(testBlue > 230) && (testBlue < 240) && whiteFound)
			{
				greenTileCounter++;
				greenFound = true;
			}

			// Past the board's right edge, move one tile down; the counter and whiteFound carry
			// over, only greenFound resets.
			if ((testXPos > (mBoardSize + mBoardStartX)))
			{
				// wrap back around to the beginning of the next row of tiles
				testYPos = (int)(testYPos + tileSize);
				greenFound = false;
				testXPos = mBoardStartX;
			}
			else
			{
				testXPos++;

				testRed = Color.red(screenshot.getPixel(testXPos, testYPos));
				testBlue = Color.blue(screenshot.getPixel(testXPos, testYPos));
				testGreen = Color.green(screenshot.getPixel(testXPos, testYPos));
			}
		}

		// Truncating scale, e.g. 80 becomes 88.
		greenTileCounter = (int)(greenTileCounter * 1.1);

		boolean retVal = false;

		// the counted run is closer to a fast play tile size than to a standard tile size
		if (Math.abs(mBoardSize / (float) BoardParser.BOARD_SIZE_FAST_PLAY - greenTileCounter) < Math.abs(tileSize - greenTileCounter))
		{
			retVal = true;
		}

		return retVal;
	}

	/**
	 * The board is square, so its top is the bottom minus the side length.
	 */
	private int findBoardY(Bitmap screenshot, StatusBarMetrics statusBarMetrics, int boardBottom, int boardWH, boolean isFastPlay)
	{
		return boardBottom - boardWH;
	}
}
