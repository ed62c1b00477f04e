/*
 * Collects screenshot events from several watchers and passes them on to one outer listener,
 * registering itself as each watcher's listener. Above API 28 it uses one MediaStore content
 * observer. On older versions it polls six fixed Screenshots folders under external storage and
 * the data directory. stopWatching also detaches itself from every watcher, so calling
 * startWatching again afterwards delivers no events. destroy stops the watchers, then drops them
 * and the outer listener.
 */
package com.sytetor.snapcheats.common.screenshot;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotObserver implements ScreenshotObserverListener {

    private ScreenshotObserverListener mScreenshotObserverListener;

    private List<BaseScreenshotObserver> mObservers = new ArrayList<>();

    private String mId;

    public ScreenshotObserver(ScreenshotObserverListener listener, Context context) {
        this(listener, "", context);
    }

    public ScreenshotObserver(ScreenshotObserverListener listener, String id, Context context) {
        mScreenshotObserverListener = listener;
        mId = id;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            mObservers.add(new CreateFileContentObserver(context, this));
        } else {
            mObservers.add(new CustomCreateFileObserver(Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots/", this, id));
            mObservers.add(new CustomCreateFileObserver(Environment.getDataDirectory().toString() + "/Pictures/Screenshots/", this, id));
            mObservers.add(new CustomCreateFileObserver(Environment.getExternalStorageDirectory().toString() + "/Screenshots/", this, id));
            mObservers.add(new CustomCreateFileObserver(Environment.getDataDirectory().toString() + "/Screenshots/", this, id));
            mObservers.add(new CustomCreateFileObserver(Environment.getExternalStorageDirectory().toString() + "/DCIM/Screenshots/", this, id));
            mObservers.add(new CustomCreateFileObserver(Environment.getDataDirectory().toString() + "/DCIM/Screenshots/", this, id));
        }

    }

    public void destroy() {
        // Stopping comes before clearing, since once the list is cleared there is no handle left
        // to stop the running polling threads.
        stopWatching();
        mObservers.clear();
        mScreenshotObserverListener = null;
    }

    @Override
    public void onScreenshotObserved(Uri screenshotUri) {
        // Runs on the watcher's thread: the main looper for the content observer, or a polling
        // thread on older versions.
        mScreenshotObserverListener.onScreenshotObserved(screenshotUri);
    }

    public void startWatching() {
        for (BaseScreenshotObserver observer : mObservers) {
            observer.startWatching();
        }
    }

    public void stopWatching() {
        for (BaseScreenshotObserver observer : mObservers) {
            observer.stopWatching();
            // Polling threads may still be mid-scan, and clearing the listener keeps them from
            // reporting after the stop.
            observer.setScreenshotObserverListener(null);
        }
    }
}
