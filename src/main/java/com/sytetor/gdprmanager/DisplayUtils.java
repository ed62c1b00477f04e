/*
 * Converts density-independent pixels to pixels using the system density, rounded; 16 dp at
 * density 2.625 gives 42.
 */
package com.sytetor.gdprmanager;

import android.content.res.Resources;

/**
 * Conversions that need no context, read from the system display metrics.
 */
class DisplayUtils {
    static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
