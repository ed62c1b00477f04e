package com.sytetor.snapcheats.wwf.screenshot;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

/**
 * Holds the status bar's position and height plus the right and bottom edges of the visible
 * display frame. One instance can be kept in a static slot shared across the process.
 */
public class StatusBarMetrics{
	public enum Location {
		TOP,
		BOTTOM
	}
	
	/**
	 * Null until setSavedStatusBarMetrics is called. It lasts as long as the process.
	 */
	private static StatusBarMetrics sSavedMetrics;
	
	private Location mLocation = Location.TOP;
	private int mTopHeight = 0;
	private int mBottom = 0;
	private int mRight = 0;

	public StatusBarMetrics() {
	}
	
	/**
	 * Get the most recently saved metrics.
	 * @return
	 */
	public static StatusBarMetrics getSavedStatusBarMetrics(){
		return sSavedMetrics;
	}
	
	/**
	 * Get the status bar location and height from the decorView and the
	 * visible display frame of the activity's window.
	 * @param activity
	 * @return metrics with top height and location filled in, and
	 * bottom and right set from the visible display frame.
	 */
	public static StatusBarMetrics getStatusBarMetrics(final Activity activity) {
		Rect drawingRect = new Rect();
		Rect covered = new Rect();
		
		Window window = activity.getWindow();
		window.getDecorView().getGlobalVisibleRect(drawingRect);
		window.getDecorView().getWindowVisibleDisplayFrame(covered);
		
		StatusBarMetrics res = new StatusBarMetrics();
		// If the visible frame starts at the decor view's top, nothing covers the top. The bar is
		// then taken to be at the bottom with top height 0. Otherwise its height is the frame's
		// top offset.
		if (covered.top == drawingRect.top) {
			res.setTopHeight(0);
			res.setLocation(Location.BOTTOM);
		} else {
			res.setTopHeight(covered.top);
			res.setLocation(Location.TOP);
		}
		res.setBottom(covered.bottom);
		res.setRight(covered.right);
		
		return res;
	}
	
	/**
	 * Save {@code metrics} which can be retrieved later.
	 * @param metrics
	 */
	public static void setSavedStatusBarMetrics(StatusBarMetrics metrics){
		sSavedMetrics = metrics;
	}
	
	public int getBottom() {
		return mBottom;
	}

	public Location getLocation() {
		return mLocation;
	}
	
	public int getRight() {
		return mRight;
	}
	
	public int getTopHeight() {
		return mTopHeight;
	}
	
	/**
	 * Bottom of the window's visible display frame.
	 * @param bottom
	 */
	public void setBottom(int bottom) {
		mBottom = bottom;
	}

	public void setLocation(Location location) {
		mLocation = location;
	}
	
	public void setRight(int right) {
		mRight = right;
	}
	
	public void setTopHeight(int topHeight) {
		mTopHeight = topHeight;
	}
	
	/**
	 * This constructor leaves bottom and right at 0.
	 */
	public StatusBarMetrics(Location location, int sizeInPixels) {
		mLocation = location;
		mTopHeight = sizeInPixels;
	}
}
