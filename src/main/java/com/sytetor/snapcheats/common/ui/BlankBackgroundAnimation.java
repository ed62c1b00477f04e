/*
 * Flashes a view's background: in the middle half of each cycle the new drawable shows, otherwise
 * the one the view had when constructed. The linear interpolator makes the thresholds plain
 * fractions of the duration; with 400 ms the swap lasts from 100 to 300 ms.
 */
package com.sytetor.snapcheats.common.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class BlankBackgroundAnimation extends Animation {
	private Drawable mNewBackground;
	private Drawable mOriginalBackground;
	private View mView;

	public BlankBackgroundAnimation(View v, Drawable newBackground, int duration,
			int repeatCount) {
		mView = v;
		mNewBackground = newBackground;

		this.setInterpolator(new LinearInterpolator());
		this.setRepeatCount(repeatCount);
		this.setDuration(duration);

		mOriginalBackground = v.getBackground();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		// Time 1.0 falls past .75, so each cycle, and the whole run, ends on the original
		// background.
		if (interpolatedTime < .25 || interpolatedTime > .75) {
			mView.setBackgroundDrawable(mOriginalBackground);
		} else {
			mView.setBackgroundDrawable(mNewBackground);
		}
	}
}
