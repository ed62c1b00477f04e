package com.sytetor.snapcheats.wwf.screenshot.wwffbm;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;

import java.util.Stack;

/**
 * Pixel tests on tile images, all based on fixed colour thresholds.
 */
public class WwfFbmScreenshotTools {

  /**
   * Convert a tile bitmap to black and white
   * @param sourceBitmap the tile bitmap
   * @param minX left bound of the area to threshold
   * @param minY top bound of the area to threshold
   * @param maxX right bound of the area to threshold
   * @param maxY bottom bound of the area to threshold
   * @return the tile bitmap in black and white
   */
  public static Bitmap cropAndConvertToBlackAndWhite(Bitmap sourceBitmap, int minX, int minY, int maxX, int maxY) { 
    int width = sourceBitmap.getWidth();
    int height = sourceBitmap.getHeight();
    
    Bitmap convertedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // Indexed row-major as y * width + x, the same layout the flood fill uses.
    boolean[] visitedMarkers = new boolean[width * height];

    // First, convert to black and white using blunt color threshold; pixels outside the bounds become white
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        int color = sourceBitmap.getPixel(x, y);
        int newColor = 255;
        if ((x >= minX && x <= maxX) && ((y >= minY && y <= maxY))) {
          int blue = Color.blue(color);
          int red = Color.red(color);
          // A pixel turns black when strongly blue, or when both blue and red are low; every other
          // pixel turns white.
          if ((blue > 200) || ((blue < 30) && (red < 100))) {
            newColor = 0;
          }
        } 
        
        convertedBitmap.setPixel(x, y, Color.argb(255, newColor, newColor, newColor));
      }
    }

    // Flood fill from the black pixels in the middle band to find the letter
    int searchStartX = (int)(sourceBitmap.getHeight() * 0.1);
    double searchEndX = width - (sourceBitmap.getHeight() * 0.1);
    int searchStartY = (int)(sourceBitmap.getHeight() * 0.5625);
    int searchEndY = (int)(sourceBitmap.getHeight() * 0.625);
    
    for (int y = searchStartY; y < searchEndY; y++) {
      for (int x = searchStartX; x < searchEndX; x++) {
        // Only black regions that touch this band survive. Other black specks are whitened below.
        // Seeds that were already visited add nothing new.
        if (Color.blue(convertedBitmap.getPixel(x, y)) == 0) {
          visitedMarkers = findAdjacentPixels(convertedBitmap, visitedMarkers, x, y);
        }
      }
    }
    
    // Whiten every pixel the flood fill did not reach
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        if (!visitedMarkers[(y * width) + x]) {
          convertedBitmap.setPixel(x, y, Color.argb(255, 255, 255, 255));
        }
      }
    }
    
    return convertedBitmap;
  }
  
  /**
   * Helper for flood fill
   * @param sourceBitmap the source bitmap
   * @param visitedMarkers the visited map
   * @param x the start x
   * @param y the start y
   * @return the visited map with newly marked pixels
   */
  private static boolean[] findAdjacentPixels(Bitmap sourceBitmap, boolean[] visitedMarkers, int x, int y) {
    int width = sourceBitmap.getWidth();
    int height = sourceBitmap.getHeight();
    
    // An explicit stack keeps call depth fixed however large the region is.
    Stack<Integer> pixelsToCheck = new Stack<Integer>();
    
    int startX = x;
    int startY = y;

    pixelsToCheck.push((width * startY) + startX);

    while (!pixelsToCheck.isEmpty()) {
      int idx = pixelsToCheck.pop();
      x = idx % width;
      y = (idx / width);

      // A pixel can be pushed twice before it is popped; marking it again does no harm.
      visitedMarkers[(y * width) + x] = true;

      // Check pixel above
      if (y > 0) {
        int nextIdx = ((y - 1) * width) + x;
        if (!visitedMarkers[nextIdx] && Color.blue(sourceBitmap.getPixel(x, y - 1)) == 0) {
          pixelsToCheck.push(nextIdx);
        }
      }

      // Check pixel below
      if ((y + 1) < height) {
        int nextIdx = ((y + 1) * width) + x;
        if (!visitedMarkers[nextIdx] && Color.blue(sourceBitmap.getPixel(x, y + 1)) == 0) {
          pixelsToCheck.push(nextIdx);
        }
      }

      // Check pixel to left
      if (x > 0) {
        int nextIdx = (y * width) + (x - 1);
        if (!visitedMarkers[nextIdx] && Color.blue(sourceBitmap.getPixel(x - 1, y)) == 0) {
          pixelsToCheck.push(nextIdx);
        }
      }

      // Check pixel to right
      if ((x + 1) < width) {
        int nextIdx = (y * width) + (x + 1);
        if (!visitedMarkers[nextIdx] && Color.blue(sourceBitmap.getPixel(x + 1, y)) == 0) {
          pixelsToCheck.push(nextIdx);
        }
      }
    }

    return visitedMarkers;
  }
  
 /** 
  * Find a score on the tile (in its upper right area)
  * 
  * @param sourceBitmap the resized tile bitmap
  * @return whether there was a score in this area
  */
 public static boolean hasScore(Bitmap sourceBitmap) {
   // The scan rows are fixed and suit the 32x32 scaled tile: rows 4 to 6, with x from 16 to 29 on
   // that size.
   int searchStartX = sourceBitmap.getWidth() / 2;
   int searchEndX = sourceBitmap.getWidth() - 2;
   int searchStartY = 4;
   int searchEndY = 6;

   for (int scoreY = searchStartY; scoreY <= searchEndY; scoreY++) {
     for (int scoreX = searchStartX; scoreX < searchEndX; scoreX++) {
       if (WwfFbmScreenshotTools.isPointScore(sourceBitmap, scoreX, scoreY)) {
         return true;
       }
     }
   }

   return false;
 }
 
  /**
   * Check whether the tile is empty (i.e. doesn't contain a tile of any kind)
   * @param resizedTileBitmap the resized tile bitmap
   * @return whether the tile is empty
   */
  public static boolean isEmptyTile(Bitmap resizedTileBitmap) {
    
    int tileBitmapHeight = resizedTileBitmap.getHeight();
    int tileBitmapWidth = resizedTileBitmap.getWidth();
     
    // A tile counts as present if any of six probes is yellow. On 32x32 they are (16,5), (8,5) and
    // (28,15) to (28,18).
    return !isPointYellow(resizedTileBitmap, tileBitmapWidth / 2, 5) 
        && !isPointYellow(resizedTileBitmap, tileBitmapWidth / 4, 5)
        && !isPointYellow(resizedTileBitmap, tileBitmapWidth - 4, (tileBitmapHeight / 2) - 1)
        && !isPointYellow(resizedTileBitmap, tileBitmapWidth - 4, tileBitmapHeight / 2)
        && !isPointYellow(resizedTileBitmap, tileBitmapWidth - 4, (tileBitmapHeight / 2) + 1)
        && !isPointYellow(resizedTileBitmap, tileBitmapWidth - 4, (tileBitmapHeight / 2) + 2);
  }
  
  /**
   * Look if we found a blank tile 
   * @param resizedTileBitmap the black and white tile bitmap
   * @return whether or not the tile is a blank tile
   */
  public static boolean isBlankTile(Bitmap resizedTileBitmap) {

    int tileBitmapHeight = resizedTileBitmap.getHeight();
    int tileBitmapWidth = resizedTileBitmap.getWidth();
    
    int searchStartX = (int)(tileBitmapWidth * 0.1);
    // Scans the middle row from 10% to 75% of the width, ends included. Any pure black pixel means
    // a letter is present.
    int searchEndX = (int)(tileBitmapWidth * 0.75);
    int searchY = tileBitmapHeight / 2;
    
    for (int x = searchStartX; x <= searchEndX; x++) {
      if (isPointBlack(resizedTileBitmap, x, searchY)) {
        return false;
      }
    }

    return true;
  }
   
  /** 
   * Check whether a specific pixel is black
   * @param sourceBitmap source bitmap
   * @param x x coordinate
   * @param y y coordinate
   * @return whether the pixel is black
   */
  public static boolean isPointBlack(Bitmap sourceBitmap, int x, int y) {
    // Only exact opaque black matches, which is the value cropAndConvertToBlackAndWhite writes.
    return (Color.BLACK == sourceBitmap.getPixel(x, y));
  }
  
  /** 
   * Check whether a specific pixel has the color of a score
   * @param sourceBitmap source bitmap
   * @param x x coordinate
   * @param y y coordinate
   * @return whether the pixel has the color of a score
   */
  public static boolean isPointScore(Bitmap sourceBitmap, int x, int y) {
    int pixelColor = sourceBitmap.getPixel(x, y);
    // Score pixels are either darker (low red and green) or light (high red, green and blue).
    if ((Color.red(pixelColor) < 195) && (Color.green(pixelColor) < 170)) {
      return true;
    }
    else if ((Color.red(pixelColor) > 210) && (Color.green(pixelColor) > 210) && (Color.blue(pixelColor) > 130)){
      return true;
    }
    return false;
  }  
  
  /** 
   * Check whether a specific pixel is yellow
   * @param sourceBitmap source bitmap
   * @param x x coordinate
   * @param y y coordinate
   * @return whether the pixel is yellow
   */
  public static boolean isPointYellow(Bitmap sourceBitmap, int x, int y) {
    int pixelColor = sourceBitmap.getPixel(x, y);
    if ((Color.red(pixelColor) >= 195) && (Color.green(pixelColor) >= 165) && (Color.blue(pixelColor) <= 155)){
      return true;
    }
    return false;
  } 
  
  /**
   * Check to see if red bullshit is on this tile
   * @param tileBitmap tile to check
   * @return whether red bullshit is found
   */
  public static boolean isRedBullshitTile(Bitmap tileBitmap) {
    int tileBitmapWidth = tileBitmap.getWidth();
    // On a 32-pixel tile this checks rows 24, 26 and 28 over the right half, x from 16 to 31.
    for (int y = tileBitmap.getHeight() - 8; y < tileBitmap.getHeight() - 2; y += 2)  {
      for (int x = tileBitmapWidth / 2; x < tileBitmapWidth; x++) {
         int pixel = tileBitmap.getPixel(x, y);
         int pixelRed = Color.red(pixel);
         int pixelGreen = Color.green(pixel);
         if ((pixelRed > 220) && (pixelGreen < 80)) {
          return true;         
        }
       }
    }
    return false;
  }
   
  /**
   * Always false, whatever the input.
   */
  public static boolean useTabletMetrics(Bitmap screenshotBitmap, StatusBarMetrics statusBarMetrics) {
    return false;
  }  
}
