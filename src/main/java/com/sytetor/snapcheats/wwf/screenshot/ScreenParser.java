/*
 * Base class for parsers that turn a game screenshot into a grid and a rack of BoardSquares.
 * Subclasses implement getBoardBitmap and parseScreenshot, which fill the protected fields: board,
 * rack, unknown tiles, board position, size and type. The getters and counters then read those
 * fields. The counters accept a null board or rack and count nothing for it. normalizeTileColors
 * must run only after mBoard is filled. It splits the occupied squares' colors into two averaged
 * groups and then snaps every occupied square to one of the two averages.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.BoardType;

import java.util.ArrayList;

public abstract class ScreenParser {

  public static final String RACK_DEBUG_BITMAP = "rack_debug_bitmap.png";

  protected BoardSquare[][] mBoard = null;
  protected BoardSquare[] mRack = null;
  /**
   * The getter returns this same list rather than a copy, so callers see and share its contents.
   */
  protected ArrayList<UnknownTile> mUnknownTiles = new ArrayList<UnknownTile>();
  protected Context mContext = null;
  protected int mBoardX = 0, mBoardY = 0;
  protected int mBoardSize = 0;
  protected boolean mIsFastPlayBoard = false;
  protected BoardType mBoardType = BoardType.CLASSIC;
  protected boolean mUseCustomBoard = false;
  /**
   * These two colors are set only by findNormalizedTileColors, and they stay 0 until it has found
   * at least one occupied square.
   */
  protected int mNormalizedTileColor1;
  protected int mNormalizedTileColor2;

  public class UnrecognizedScreenshotException extends Exception {
	private static final long serialVersionUID = -3809682120884263670L;

	public UnrecognizedScreenshotException() {
      super();
    }
  }

  public class CouldNotInitDirectories extends Exception {
	private static final long serialVersionUID = 5367001559917342971L;

	public CouldNotInitDirectories() {
      super();
    }
  }

  public ScreenParser(Context context) {
    mContext = context;
  }

  public abstract Bitmap getBoardBitmap(Bitmap screenshotBitmap, StatusBarMetrics statusBarMetrics, float densityScale) throws Exception;

  public abstract void parseScreenshot(Bitmap screenshotBitmap, StatusBarMetrics statusBarMetrics, float densityScale) throws Exception;

  public BoardSquare[][] getBoard() {
    return mBoard;
  }

  public int getBoardSize() {
    return mBoardSize;
  }

  public BoardType getBoardType() {
    return mBoardType;
  }

  public int getBoardX() {
    return mBoardX;
  }

  public int getBoardY() {
    return mBoardY;
  }

  public BoardSquare[] getRack() {
    return mRack;
  }

  public ArrayList<UnknownTile> getUnknownTiles() {
    return mUnknownTiles;
  }

  public boolean isFastPlay() {
    return mIsFastPlayBoard;
  }

  /**
   * Both loops run to mBoard.length, so the board is taken to be square.
   */
  protected void findNormalizedTileColors() {
    int tile1ColorRTotal = 0, tile1ColorGTotal = 0, tile1ColorBTotal = 0;
    int tile2ColorRTotal = 0, tile2ColorGTotal = 0, tile2ColorBTotal = 0;
    int previousTileR = 0, previousTileG = 0, previousTileB = 0;
    int firstNormalizedColorCount = 0, secondNormalizedColorCount = 0;
    boolean firstSquare = true;

    for (int col = 0; col < mBoard.length; col++) {
      for (int row = 0; row < mBoard.length; row++) {
        BoardSquare boardSquare = mBoard[col][row];
        if (boardSquare.mLetter != ' ') {
          int tileColorRGB = boardSquare.mTileColor;
          int tileR = (tileColorRGB & 0xff0000) >> 16;
          int tileG = (tileColorRGB & 0x00ff00) >> 8;
          int tileB = tileColorRGB & 0x0000ff;

          if (firstSquare) {
            // The first tile found is the reference for the first color group
            previousTileR = tileR;
            previousTileG = tileG;
            previousTileB = tileB;
            tile1ColorRTotal = tileR;
            tile1ColorGTotal = tileG;
            tile1ColorBTotal = tileB;
            firstNormalizedColorCount++;
            firstSquare = false;
          } else if ((Math.abs(previousTileR - tileR) + Math.abs(previousTileG - tileG) + Math.abs(previousTileB - tileB)) < 120) {
            tile1ColorRTotal += tileR;
            tile1ColorGTotal += tileG;
            tile1ColorBTotal += tileB;
            firstNormalizedColorCount++;
          } else {
            tile2ColorRTotal += tileR;
            tile2ColorGTotal += tileG;
            tile2ColorBTotal += tileB;
            secondNormalizedColorCount++;
          }
        }
      }
    }

    // With no occupied squares, the method returns before touching either stored color.
    if (firstNormalizedColorCount == 0 && secondNormalizedColorCount == 0) {
      return;
    }

    if (firstNormalizedColorCount > 0) {
      tile1ColorRTotal = (tile1ColorRTotal/firstNormalizedColorCount);
      tile1ColorGTotal = (tile1ColorGTotal/firstNormalizedColorCount);
      tile1ColorBTotal = (tile1ColorBTotal/firstNormalizedColorCount);
    }

    // If group two is empty, its totals stay 0, so the second color becomes opaque black,
    // 0xff000000.
    if (secondNormalizedColorCount > 0) {
      tile2ColorRTotal = (tile2ColorRTotal/secondNormalizedColorCount);
      tile2ColorGTotal = (tile2ColorGTotal/secondNormalizedColorCount);
      tile2ColorBTotal = (tile2ColorBTotal/secondNormalizedColorCount);
    }

    // The integer averages are packed back into ARGB with full alpha.
    mNormalizedTileColor1 = 0xff000000 | (tile1ColorRTotal << 16) | (tile1ColorGTotal << 8) | tile1ColorBTotal;
    mNormalizedTileColor2 = 0xff000000 | (tile2ColorRTotal << 16) | (tile2ColorGTotal << 8) | tile2ColorBTotal;
  }

  /**
   * Each square is matched against the averaged first color, not against the reference tile used
   * for grouping, so the same 120 threshold can place a square differently here. The loop indexes
   * [row][col], but on a square board it still visits every square.
   */
  public void normalizeTileColors() {
    findNormalizedTileColors();

    int normalizedColorR = (mNormalizedTileColor1 & 0xff0000) >> 16 ;
    int normalizedColorG = (mNormalizedTileColor1 & 0x00ff00) >> 8 ;
    int normalizedColorB = (mNormalizedTileColor1 & 0x0000ff);

    for (int col = 0; col < mBoard.length; col++) {
      for (int row = 0; row < mBoard.length; row++) {
        BoardSquare boardSquare = mBoard[row][col];
        if (boardSquare.mLetter != ' ') {
          int squareColorRGB = boardSquare.mTileColor;
          int squareR = (squareColorRGB & 0xff0000) >> 16;
          int squareG = (squareColorRGB & 0x00ff00) >> 8;
          int squareB = squareColorRGB & 0x0000ff;

          int colorMatch = Math.abs(normalizedColorR - squareR) + Math.abs(normalizedColorG - squareG) + Math.abs(normalizedColorB - squareB);
          if (colorMatch < 120) {
            mBoard[row][col].mTileColor = mNormalizedTileColor1;
          } else {
            mBoard[row][col].mTileColor = mNormalizedTileColor2;
          }
        }
      }
    }
  }

  /**
   * A blank is a board square flagged mIsBlank or a rack square whose letter is '.'.
   */
  public int numberOfBlankTiles() {
    int numBlankTiles = 0;

    if (mBoard != null) {
      for (BoardSquare[] row : mBoard) {
        for (BoardSquare boardSquare : row) {
          if (boardSquare.mIsBlank) {
            numBlankTiles++;
          }
        }
      }
    }

    if (mRack != null) {
      for (BoardSquare boardSquare : mRack) {
        if (boardSquare.mLetter == '.') {
          numBlankTiles++;
        }
      }
    }

    return numBlankTiles;
  }

  /**
   * Counts every board square whose letter is not ' '.
   */
  public int numberOfTilesInBoard() {
    int numTiles = 0;

    if (mBoard != null) {
      for (BoardSquare[] col : mBoard) {
        for (BoardSquare boardSquare: col) {
          if (boardSquare.mLetter != ' ') {
            numTiles++;
          }
        }
      }
    }

    return numTiles;
  }

  public int numberOfTilesInRack() {
    int numTiles = 0;

    if (mRack != null) {
      for (BoardSquare boardSquare: mRack) {
        if (boardSquare.mLetter != ' ') {
          numTiles++;
        }
      }
    }

    return numTiles;
  }

  public boolean useCustomBoard() {
    return mUseCustomBoard;
  }
}
