/*
 * A Button that always measures itself as a square whose side is the smaller of the sizes offered
 * by its parent, whatever the measure-spec modes.
 */
package com.sytetor.snapcheats.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SquareButton extends Button {
    public SquareButton(Context context) {
        super(context);
    }

    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, specs of 300 by 200 give a 200 by 200 button; the measure-spec modes are
        // ignored.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
    }
}
