/*
 * Callback that receives each detected screenshot, as a content URI above API 28 or a file URI
 * otherwise.
 */
package com.sytetor.snapcheats.common.screenshot;

import android.net.Uri;

public interface ScreenshotObserverListener {
    public void onScreenshotObserved(Uri screenshotUri);
}
