package com.sytetor.snapcheats.wwf.screenshot.wwffbm;

import android.graphics.Bitmap;
import android.util.Log;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.wwf.screenshot.LetterRatio;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;

import java.util.List;

/**
 * Turns one tile image into a BoardSquare: ' ' when no tile is present, '.' when a tile shows no
 * letter, otherwise the matched letter, or '?' when no match is found or the match is unreliable.
 */
public class TileParser {
  
  public static final int EXPECTED_TILE_WH = 32;
  public static final int GRID_SIZE = 5;
  
  private static int counter = 0;
  
  /**
   * Classify a tile
   * @param currRatios the ratios to classify  
   * @return the tile's character  
   */
  private char classify(int[] currRatios, List<LetterRatio> letterRatios) {

    char winningTile = '?';
    // Acts as a cap: a distance of 20000 or more never wins, so an empty ratio list returns '?'.
    // On equal distances the earlier entry is kept.
    int leastError = 20000;

    for (LetterRatio letterRatio: letterRatios) {
      int currError = letterRatio.getDistance(currRatios);
      if (currError < leastError) {
        leastError = currError;
        winningTile = letterRatio.getLetter();
      }
    }

    return winningTile;
  }  

  /**
   * Parse a board tile 
   * @param tileBitmap the tile image
   * @return the parsed board square
   */
  public BoardSquare parseTile(Bitmap tileBitmap, List<LetterRatio> letterRatios) {
    BoardSquare boardSquare = new BoardSquare();
    boardSquare.mLetter = '?';
    
    // First scale the tile and check whether it holds a tile at all
    Bitmap resizedTileBitmap = ScreenshotTools.scaleBitmapWithBlur(tileBitmap, EXPECTED_TILE_WH, EXPECTED_TILE_WH);
    // Emptiness and the red test use the 32x32 scaled copy, but letter extraction below uses the
    // unscaled tile.
    if (WwfFbmScreenshotTools.isEmptyTile(resizedTileBitmap)) {
      boardSquare.mLetter = ' ';
    } 
    else {
      // Now convert to black and white
      int tileBitmapWidth = tileBitmap.getWidth();
      int tileBitmapHeight = tileBitmap.getHeight();
      // The bounds span the whole tile and the bound checks are inclusive, so no pixel is whitened
      // for being out of range.
      int minX = 0;
      int maxX = tileBitmapWidth;
      int minY = 0;
      int maxY = tileBitmapHeight;
      Bitmap bwBitmap = WwfFbmScreenshotTools.cropAndConvertToBlackAndWhite(tileBitmap, minX, minY, maxX, maxY);
      
      if (WwfFbmScreenshotTools.isBlankTile(bwBitmap)) {
        boardSquare.mLetter = '.';
      }
      else {
        // Get the ratios 
        int[] currRatios = ScreenshotTools.getRatios(bwBitmap, GRID_SIZE);
        boardSquare.mLetter = classify(currRatios, letterRatios);
        if (boardSquare.mLetter == '?') {
          // Log the ratios of the unrecognized tile
          String debugRatioString = "Unknown Tile [";
          for (int i = 0; i < currRatios.length; i++) {
            debugRatioString += currRatios[i];
            if (i < (currRatios.length - 1))
              debugRatioString += ", ";
          }
          debugRatioString += "]";
          Log.w("ratio", debugRatioString);
        }
      }
      
      // A red mark on these letters makes the match unreliable; keep it as a possible letter only
      if (boardSquare.mLetter == 'C' || boardSquare.mLetter == 'F' || boardSquare.mLetter == 'I' || boardSquare.mLetter == 'L' || boardSquare.mLetter == 'P') {
        if (WwfFbmScreenshotTools.isRedBullshitTile(resizedTileBitmap)) {
          boardSquare.mPossibleLetter = boardSquare.mLetter;
          boardSquare.mLetter = '?';
        }
      }
      
      bwBitmap.recycle();
    }

    // Set for every present tile, including '.' and '?' ones; a tile with no score digits counts
    // as blank.
    if (boardSquare.mLetter != ' ') {
      boardSquare.mIsBlank = !WwfFbmScreenshotTools.hasScore(resizedTileBitmap);
    }
    
    // Must stay after hasScore, which still reads this bitmap.
    resizedTileBitmap.recycle();
    
    return boardSquare;
  }
}
