/*
 * An ImageView that measures as a square sized to the smaller of the width and height offered by
 * its parent, regardless of the measure-spec modes or the image.
 */
package com.sytetor.snapcheats.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, 480 wide by 640 high yields a 480 by 480 view, while the drawable's own
        // size plays no part in the result.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
    }
}
