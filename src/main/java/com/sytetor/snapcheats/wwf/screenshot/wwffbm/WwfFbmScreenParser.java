/*
 * Reads a Words With Friends screenshot into a board grid and a tile rack. It loads built-in and
 * user letter ratios, detects the board layout, and parses the board. Unknown board tiles flagged
 * as red-dot tiles get a second try through a dictionary check between two similar letters; all
 * other unknown tiles are kept for later handling. It then parses the rack, copies the board
 * position and size, and rejects the screenshot if either result is missing.
 */
package com.sytetor.snapcheats.wwf.screenshot.wwffbm;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.Solver;
import com.sytetor.snapcheats.wwf.SnapAssistWwfApplication;
import com.sytetor.snapcheats.wwf.screenshot.DictionaryResolver;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTile;

import java.util.List;

public class WwfFbmScreenParser extends ScreenParser {
  
  private static final String RATIO_FILE_NAME = "wwf_fbm_ratios.txt";
  
  protected TileParser mTileParser = null;
  protected BoardParser mBoardParser = null;
  protected RackParser mRackParser = null;
  
  /**
   * The board and rack parsers share one TileParser instance, so both classify tiles with the same
   * logic.
   */
  public WwfFbmScreenParser(Context context) {
    super(context);
    mTileParser = new TileParser();
    mBoardParser = new BoardParser(context, mTileParser);
    mRackParser = new RackParser(context, mTileParser);
  }

  @Override
  public Bitmap getBoardBitmap(Bitmap screenshotBitmap, StatusBarMetrics statusBarMetrics, float density) throws Exception {
    // Fast-play detection runs again on each call here, independently of the result that
    // parseScreenshot stores.
    boolean isFastPlayBoard = mBoardParser.isFastPlayBoard(screenshotBitmap, statusBarMetrics, density);
    return mBoardParser.getBoardBitmap(screenshotBitmap, statusBarMetrics, isFastPlayBoard, density);
  }
  
  @Override
  public void parseScreenshot(Bitmap screenshotBitmap, StatusBarMetrics statusBarMetrics, float density) throws Exception {

    List<LetterRatio> letterRatios = ScreenshotTools.parseRatioFile(mContext, RATIO_FILE_NAME);
    List<LetterRatio> userLetterRatios = ScreenshotTools.parseUserRatioFile(mContext);
    // User ratios are added after the built-in ones, so one list carries both sets to the board
    // and rack parsers.
    letterRatios.addAll(userLetterRatios);
    
    // Get the board tiles
    mIsFastPlayBoard = mBoardParser.isFastPlayBoard(screenshotBitmap, statusBarMetrics, density);
    mBoard = mBoardParser.parseBoard(screenshotBitmap, statusBarMetrics, letterRatios, mIsFastPlayBoard, density);

    // If there were some unknown board tiles, let's retry them via the dictionary resolver
    List<UnknownTile> unknownTiles = mBoardParser.getUnknownTiles();
    
    BoardSquare boardSquare;
    for (UnknownTile unknownTile: unknownTiles) {
      if (unknownTile.mIsRedDotTile) {
        
        boardSquare = null;
        
        // The letter that was set aside as uncertain decides which pair of letters the dictionary
        // check chooses between.
        char possibleLetter = mBoard[unknownTile.mColumn][unknownTile.mRow].mPossibleLetter;
        
        Solver solver = ((SnapAssistWwfApplication)mContext.getApplicationContext()).getSolver();
        
        // Each case covers both letters of a pair, so a guess of either letter runs the same
        // check. Any other value leaves boardSquare null, and the tile stays unknown.
        switch (possibleLetter) {
          case 'E':
          case 'F':
            boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'E', 'F', mBoard, mIsFastPlayBoard);
            break;
          case 'I':
          case 'L':
            boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'I', 'L', mBoard, mIsFastPlayBoard);
            break;
          case 'C':
          case 'O':
            boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'C', 'O', mBoard, mIsFastPlayBoard);
            break;
          case 'P':
          case 'R':
            boardSquare = DictionaryResolver.resolveTile(solver, unknownTile, 'R', 'P', mBoard, mIsFastPlayBoard);
            break;
        }
        
        // A null result means the dictionary could not settle the tile.
        if (boardSquare == null) {
          mUnknownTiles.add(unknownTile);
        }
        else {
          mBoard[unknownTile.mColumn][unknownTile.mRow] = boardSquare;
        }
        
      }
      else {
        mUnknownTiles.add(unknownTile);
      }
    }
    
   // Get the rack tiles
    mRack = mRackParser.parseRack(screenshotBitmap, statusBarMetrics, letterRatios, density);
    mUnknownTiles.addAll(mRackParser.getUnknownTiles());
    
    // Remember the board position and size
    mBoardX = mBoardParser.mBoardStartX;
    mBoardY = mBoardParser.mBoardStartY;
    mBoardSize = mBoardParser.mBoardSize;
    
    // Bad screenshot
    if (mBoard == null || mRack == null) {
      // This is thrown only after the unknown tiles and board geometry have already been recorded.
      throw new UnrecognizedScreenshotException();
    }
  }
}
