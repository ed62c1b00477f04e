/*
 * Common contract for screenshot watchers: start and stop watching, and swap the callback that
 * receives detected images.
 */
package com.sytetor.snapcheats.common.screenshot;

public interface BaseScreenshotObserver {
    public void startWatching();
    public void stopWatching();
    public void setScreenshotObserverListener(ScreenshotObserverListener listener);
}
