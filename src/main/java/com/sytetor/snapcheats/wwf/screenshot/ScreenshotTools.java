package com.sytetor.snapcheats.wwf.screenshot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for reading, scaling and measuring screenshot bitmaps, and for the user-training
 * file of letter ratios. The private constructor prevents instances.
 */
public class ScreenshotTools {
	public static final String UNEXPECTED_BOARD_TILE = "UBoardTile";
	public static final String UNEXPECTED_RACK_TILE = "URackTile";

	private static final String USER_TRAINING_FILE = "user_training.txt";

	private ScreenshotTools() {
	}
	
	/**
	 * Add input bitmap to the app's files.
	 * @param context - Application context.
	 * @param filename - Unique filename.
	 * @param b - Bitmap to be added. 
	 * @return True if addition was successful.
	 */
	public static boolean addTileBitmap(Context context, String filename, Bitmap b) {
		// Only names ending in ".png" are written. Any other name returns false without touching
		// storage.
		if (!filename.endsWith(".png")) {
			TestingTools.Log("Filename must contain .png extention");
			return false;
		}
		try {
			FileOutputStream tmpFos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, tmpFos);
			tmpFos.close();
			return true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Appends a new line to the user-training file. 
	 * @param context - Application context.
	 * @param letter - Specifies the line's character identifier.
	 * @param ratioArray - Ratio values (0-100%)
	 */
	public static void addUserTrainingRatio(Context context, char letter, int[] ratioArray) {
		// MODE_APPEND keeps earlier entries, so each call adds one line. The file grows until
		// resetUserTrainingFile deletes it.
		try (FileOutputStream fos = context.openFileOutput(USER_TRAINING_FILE, Context.MODE_PRIVATE | Context.MODE_APPEND);
			 OutputStreamWriter writer = new OutputStreamWriter(fos)) {
			StringBuilder sb = new StringBuilder();
			// Line format is the letter, a space, then bracketed comma-separated values, e.g. "A
			// [12, 40]". parseRatioFilePrivate expects the values to start at index 3.
			sb.append(letter);
			sb.append(" [");
			for (int r : ratioArray) {
				sb.append(r);
				sb.append(", ");
			}
			// Drops the ", " written after the last value.
			sb.delete(sb.length()-2, sb.length());
			sb.append("]\n");
			writer.write(sb.toString());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Count the fraction of black pixels in a region.
	 * @param pixels - Array of pixels to analyze.
	 * @param width - Input bitmap's width.
	 * @param height - Input bitmap's height.
	 * @param minCol - Min x col to scan.
	 * @param maxCol - Max x col to scan.
	 * @param minRow - Min y row to scan.
	 * @param maxRow - Max y row to scan.
	 * @return Ratio of black pixels to all scanned pixels.
	 */
	public static float blackWhiteRatio(int[] pixels, int width, int height, int minCol, int maxCol, int minRow, int maxRow) {
		int black = 0;
		int total = 0;
		// Both column and row bounds are inclusive. They must lie inside the bitmap because the
		// index is row*width+col. height is not read.
		for (int col=minCol; col < maxCol + 1; col++) {
			for (int row=minRow; row < maxRow + 1; row++) {
				int pixel = pixels[row*width+col];
				// Only the red channel is tested, so input is expected to be black/white already.
				// Any pixel with red 0 counts as black. If either range is empty, total stays 0
				// and the result is NaN.
				if (Color.red(pixel) == 0) {
					black++;
				}
				total++;
			}
		}
		return (float)black/total;
	}
	
	/**
	 * Returns 1 when the image already fits. Otherwise it compares the shorter side with its
	 * requested size, e.g. 4000x3000 with req 1000x750 gives round(3000/750)=4. Rounding can give
	 * 0, which the decoder treats like 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    return inSampleSize;
	}
	
	public static Bitmap convertToGrayscale(Bitmap original) {
	    final int height = original.getHeight();
	    final int width = original.getWidth();
	    // The output is always ARGB_8888 at the source size, whatever the source config.
	    Bitmap grayScale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(grayScale);
	    Paint paint = new Paint();
	    ColorMatrix cm = new ColorMatrix();
	    cm.setSaturation(0);	// 0 means grayscale
	    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
	    paint.setColorFilter(f);
	    c.drawBitmap(original, 0, 0, paint);
	    return grayScale;
	}

	/**
	 * Decodes in two passes: a bounds-only pass to pick inSampleSize, then the real decode.
	 * Returns null if the resolver gives no stream or anything throws.
	 */
	public static Bitmap decodeSampledBitmapFromPath(Context context, Uri uri, int reqWidth, int reqHeight) {	
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    try
	    {
		    InputStream input = context.getContentResolver().openInputStream(uri);
		    if (input == null)
		    {
		    	return null;
		    }
		    
		    BitmapFactory.decodeStream(input, null, options);
		
		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		    input.close();
		
		    // Decode bitmap with inSampleSize set
		    input = context.getContentResolver().openInputStream(uri);
		    options.inJustDecodeBounds = false;
		    final Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		    input.close();
		    return bitmap;
	    }
	    catch (Exception e)
	    {
		    return null;
	    }
	}
	
	/**
	 * Height of the navigation bar, derived from the screenshot size and the
	 * visible display frame stored in {@code metrics}. Never negative.
	 */
	public static int getNavigationBarHeight(Bitmap b, StatusBarMetrics metrics) {
		int width = b.getWidth();
		int height = b.getHeight();		
		int rawX = metrics.getRight();
		int rawY = metrics.getBottom();
		int navBarHeight = 0;
		// rawY <= rawX means the saved frame was landscape. When the frame and screenshot
		// orientations differ, the frame bottom is measured against the other screenshot side.
		// Example: a 1080x1920 screenshot with frame bottom 1794 and right 1080 gives
		// 1920-1794=126.
		if (height > width)
		{
			if (rawY <= rawX)
			{
				navBarHeight = width - rawY;
			}
			else
			{
				navBarHeight = height - rawY;
			}
		}
		else
		{
			if (rawY <= rawX)
			{
				navBarHeight = height - rawY;
			}
			else
			{
				navBarHeight = width - rawY;
			}
		}			
		return navBarHeight < 0 ? 0 : navBarHeight;
	}
	
	/*
	 * UTIL
	 */
	public static String getPathFromURI(Activity a, Uri u) {
		String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = a.getContentResolver().query(u, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        res = cursor.getString(column_index);
        cursor.close();
        return res;
	}
	
	public static int[] getRatios(Bitmap b, int size) {
		int width = b.getWidth();
		int height = b.getHeight();
		int[] pixels = new int[width * height];
		// Stride equals width, so pixel (col,row) sits at row*width+col, as getRatios expects.
		b.getPixels(pixels, 0, width, 0, 0, width, height);
		return getRatios(pixels, width, height, size);
	}
	
	/**
	 * Calculate the ratios for every cell given the input pixel values.
	 * @param pixels Pixel values
	 * @return Array where the first size*size items are black ratios as percentage for each
	 * cell and the last value is the width share of width+height of the analyzed tile
	 * (50% is square)
	 */
	public static int[] getRatios(int[] pixels, int width, int height, int size) {
		// Min starts at the far edge and max at 0, so the first black pixel sets both. With no
		// black pixel the box keeps these start values.
		int minCol = width-1;
		int minRow = height-1;
		int maxCol = 0;
		int maxRow = 0;
		for (int row=0; row < height; row++) {
			for (int col=0; col < width; col++) {
				if (Color.red(pixels[row*width+col]) == 0) {
					if (col < minCol) {
						minCol = col;
					}
					if (col > maxCol) {
						maxCol = col;
					}
					if (row < minRow) {
						minRow = row;
					}
					if (row > maxRow) {
						maxRow = row;
					}
				}
			}
		}
		
		// Inclusive bounding box of the black pixels, e.g. black from col 10 to 29 gives xRange
		// 20.
		int xRange = maxCol - minCol + 1;
		int yRange = maxRow - minRow + 1;
		// Cells are a fifth of the box on each axis whatever size is, so size 5 covers the box
		// exactly. Example: xRange 20 gives xFifth 4, and cell 0 spans cols 10..13.
		float xFifth = xRange / 5.0f;
		float yFifth = yRange / 5.0f;
		
		int[] ratioValues = new int[size*size+1];
		for (int yIdx=0; yIdx < size; yIdx++) {
			for (int xIdx=0; xIdx < size; xIdx++) {
				int xMin = (int)(minCol + xIdx * xFifth);
				int xMax = (int)(minCol + (xIdx+1) * xFifth - 1.0f);
				int yMin = (int)(minRow + yIdx * yFifth);
				int yMax = (int)(minRow + (yIdx+1) * yFifth - 1.0f);
				float ratio = 1.0f;
				// A cell less than two pixels wide or tall is not scanned and counts as fully
				// black (100).
				if (xMin < xMax && yMin < yMax) {
					ratio = blackWhiteRatio(pixels, width, height, xMin, xMax, yMin, yMax);
				}
				// Each cell stores a truncated percentage 0-100, in row-major cell order.
				ratioValues[yIdx*size + xIdx] = (int)(ratio*100);
			}
		}
		// The last entry is the width share in percent, e.g. 20 wide and 30 tall gives
		// 20/50*100=40.
		ratioValues[size*size] = (int)((float)(xRange)/(float)(xRange+yRange)*100.0f);
		return ratioValues;
	}

	/**
	 * Get the size of the screen in full-screen mode. Includes pixels that the
	 * system is using; never smaller than the usable size.
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Point getRealSize(Context context) {
		// Display.getRealSize needs API 17, hence the lint suppression.
		Point realSize = new Point(0, 0);
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(realSize);
		Point usableSize = getUsableSize(context);
		int realWidth = Math.max(usableSize.x, realSize.x);
		int realHeight = Math.max(usableSize.y, realSize.y);
		return new Point(realWidth, realHeight);
	}
	
	public static Point getUsableSize(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	/**
	 * Returns the number of entries in the user-defined ratio file.
	 * 
	 * @param context
	 * @return
	 */
	public static int getUserTrainingFileSize(Context context) {
		// A missing file raises FileNotFoundException, which is caught here, so the result is 0.
		List<LetterRatio> collect = new ArrayList<LetterRatio>();
		BufferedReader reader = null;
		InputStreamReader r = null;
		try {
			r = new InputStreamReader(context.openFileInput(USER_TRAINING_FILE));
			reader = new BufferedReader(r);
			List<LetterRatio> parsed = parseRatioFilePrivate(reader);
			if (parsed != null) {
				collect.addAll(parsed);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e1) {
			}
			try {
				if (r != null) {
					r.close();
				}
			} catch (IOException e1) {
			}
		}
		
		return collect.size();
	}
	
	public static Boolean isCameraImage(Context context, Uri u) {
	    int imageWidth = 0;
	    int imageHeight = 0;
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    try
	    {
		    InputStream input = context.getContentResolver().openInputStream(u);
		    if (input == null)
		    {
		    	return false;
		    }
		    BitmapFactory.decodeStream(input, null, options);
		    input.close();
		
		    // Raw height and width of image
		    imageWidth = options.outWidth;
		    imageHeight = options.outHeight;
	    }
	    catch (Exception e)
	    {
		    return false;
	    }
	    
    	// The real size includes system bars. An image equal to the screen on any side is treated
    	// as not from the camera.
    	Point p = getRealSize(context);
    	int screenX = p.x;
    	int screenY = p.y;
    	// A camera image is larger than the screen in both dimensions
    	if (imageWidth <= screenX || imageWidth <= screenY || imageHeight <= screenX || imageHeight <= screenY) {
    		return false;
    	} else {
    		return true;
    	}
    }
	
	public static boolean isLandscapeScreenshot(Bitmap b) {
		return b.getWidth() > b.getHeight();
	}
	
	public static Bitmap loadBitmap(String filename) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Disables density scaling so the bitmap keeps the file's pixel dimensions.
		opts.inScaled = false;	
		
		return BitmapFactory.decodeFile(filename, opts);
	}
	
	public static Bitmap loadBitmap(Uri uri, Context context) {
		Bitmap bitmap = null;
		
		try {
			// Stays null when the image can't be read; the IOException is only printed.
			bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * Reads a bundled asset. Returns an empty list, never null, when the asset is missing or
	 * unreadable.
	 */
	public static List<LetterRatio> parseRatioFile(Context c, String filename) {
		List<LetterRatio> collect = new ArrayList<LetterRatio>();
		BufferedReader reader = null;
		InputStreamReader r = null;
		try {
			r = new InputStreamReader(c.getAssets().open(filename));
			reader = new BufferedReader(r);
			List<LetterRatio> parsed = parseRatioFilePrivate(reader);
			if (parsed != null) {
				collect.addAll(parsed);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e1) {
			}
			try {
				if (r != null) {
					r.close();
				}
			} catch (IOException e1) {
			}
		}
		return collect;
	}
	
	private static List<LetterRatio> parseRatioFilePrivate(BufferedReader reader) {
		String line;
		char letter;
		List<LetterRatio> collect = new ArrayList<LetterRatio>();
		try {
			// A malformed number stops the loop. Entries parsed before it are still returned.
			while ((line = reader.readLine()) != null) {
				// The letter is char 0. The values run from index 3 up to, but not including, the
				// closing ']'.
				letter = line.charAt(0);
				String arr = line.substring(3, line.length() - 1);
				String[] split = arr.split(", ");
				int[] vals = new int[split.length];
				for (int i=0; i < split.length; i++) {
					vals[i] = Integer.parseInt(split[i]);
				}
				collect.add(new LetterRatio(letter, vals));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return collect;
	}
	
	/**
	 * Returns all the letter ratios parsed from the user-defined training file. 
	 * 
	 * @param context
	 * @return
	 */
	public static List<LetterRatio> parseUserRatioFile(Context context) {
		// No training recorded yet means no file, which yields an empty list.
		List<LetterRatio> collect = new ArrayList<LetterRatio>();
		BufferedReader reader = null;
		InputStreamReader r = null;
		try {
			r = new InputStreamReader(context.openFileInput(USER_TRAINING_FILE));
			reader = new BufferedReader(r);
			List<LetterRatio> parsed = parseRatioFilePrivate(reader);
			if (parsed != null) {
				collect.addAll(parsed);
			}
		} catch (FileNotFoundException e) {
			/* no problem, file does not exists */
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e1) {
			}
			try {
				if (r != null) {
					r.close();
				}
			} catch (IOException e1) {
			}
		}
		return collect;
	}
	
	/**
	 * Removes file containing user-defined letter ratios to identify letters on the snap screenshot.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean resetUserTrainingFile(Context context) {
		// deleteFile returns false when no file existed.
		return context.deleteFile(USER_TRAINING_FILE);
	}
	
	/**
	 * Save input bitmap to file
	 * @param bitmap
	 * @param filePath
	 * @return
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String filePath) {
		boolean returnValue = true;
		try {
			// filePath is any writable path, unlike saveBitmapToInternalFile, which writes
			// app-private storage. Any exception yields false.
			FileOutputStream outStream = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * Save input bitmap to internal storage name {@code filename}.
	 * Note that {@code filename} doesn't need to end in ".png", even
	 * though the file is stored as PNG.
	 * @return {@code true} if save was successful.
	 */
	public static boolean saveBitmapToInternalFile(Context c, Bitmap screenShotBitmap, String filename) {
		boolean returnValue = true;
		try {
			// MODE_PRIVATE replaces an existing file of the same name.
			FileOutputStream outputStream = c.openFileOutput(filename, Context.MODE_PRIVATE);
			screenShotBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			returnValue = false;
		}
		return returnValue;
	}
	
	public static Bitmap scaleBitmapNoBlur(Bitmap bm, int newWidth, int newHeight) {
		// Miniature 
		Paint paint = new Paint(); 
		paint.setDither(false); 
		paint.setAntiAlias(false); 
		Rect toRect = new Rect(0, 0, newWidth, newHeight); 
		Bitmap bmpmin = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888); 
		Canvas canvasmin = new Canvas(bmpmin); 
		canvasmin.drawBitmap(bm, null, toRect, paint); 
		return bmpmin;
	}
	
	public static Bitmap scaleBitmapWithBlur(Bitmap bm, int newWidth, int newHeight) {
		// Passing true enables bilinear filtering, which blends neighbouring pixels.
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}
	
	/**
	 * Returns true if the user-defined training file exists.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean userTrainingFileDoesExist(Context context) {
		InputStreamReader r = null;
		try {
			// Only a missing file returns false. The opened stream is just closed.
			r = new InputStreamReader(context.openFileInput(USER_TRAINING_FILE));
		} catch (FileNotFoundException e1) {
			return false;
		}
		
		if (r != null) {
			try {
				r.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	public static Bitmap loadBitmap(Context context, Uri imgFileUri) { 
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		try {
			InputStream in = context.getContentResolver().openInputStream(imgFileUri);
			if (in == null) {
				return null;
			}
			final Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	} 
	
	/**
	 * Same two-pass decode as the Uri version, but reading a file path.
	 */
	public static Bitmap decodeSampledBitmapFromPath(Activity activity, String filePath, int reqWidth, int reqHeight) {	
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filePath, options);
	
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(filePath, options);
	}	
}
