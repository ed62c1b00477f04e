/*
 * Chooses the screenshot key combination: POWER_HOME only when the manufacturer string exactly
 * equals "Samsung", otherwise POWER_VOLUME_DOWN.
 */
package com.sytetor.snapcheats.common.util;

import android.os.Build;

public enum ScreenshotType {
    POWER_VOLUME_DOWN,
    POWER_HOME;

    public static ScreenshotType getScreenshotType() {
        if (Build.MANUFACTURER.equals("Samsung")) {
            return POWER_HOME;
        }
        return POWER_VOLUME_DOWN;
    }
}
