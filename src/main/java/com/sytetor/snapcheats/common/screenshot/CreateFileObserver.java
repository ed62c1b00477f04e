/*
 * Wraps a FileObserver on one directory and reports a PNG or JPEG once it is closed after writing,
 * building a file URI from the stored directory path plus the event's name. The first MODIFY of an
 * unreported image arms the flag. Each later CLOSE_WRITE on an image not yet reported fires the
 * listener and records the name. The flag is never cleared, so after one MODIFY any new image
 * close counts. Starting and stopping come from FileObserver's own startWatching and stopWatching.
 */
package com.sytetor.snapcheats.common.screenshot;

import android.net.Uri;
import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateFileObserver extends FileObserver implements BaseScreenshotObserver {

    private List<String> mObservedPaths;
    private boolean mModifyObserved;
    private ScreenshotObserverListener mListener;
    public String mPath;

    public CreateFileObserver(String path) {
        super(path, FileObserver.ALL_EVENTS);
        mModifyObserved = false;
        mObservedPaths = new ArrayList<>();
        this.mPath = path;
    }

    public CreateFileObserver(String path, ScreenshotObserverListener listener) {
        super(path, FileObserver.ALL_EVENTS);
        mModifyObserved = false;
        mObservedPaths = new ArrayList<>();
        this.mListener = listener;
        this.mPath = path;
    }

    @Override
    public void onEvent(int event, String path) {
        if (event == FileObserver.CLOSE_WRITE && (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")) && !mObservedPaths.contains(path) && mModifyObserved) {
            // The event path is relative to the watched directory, so mPath must end with a
            // separator for the joined path to be correct.
            String finalPath = mPath + path;
            if (mListener != null) {
                mListener.onScreenshotObserved(Uri.fromFile(new File(finalPath)));
            }
            // The name is recorded even without a listener, so that image is never reported later.
            mObservedPaths.add(path);
        } else if (event == FileObserver.MODIFY && (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg"))  && !mObservedPaths.contains(path) && !mModifyObserved) {
            mModifyObserved = true;
        }


    }


    @Override
    public void setScreenshotObserverListener(ScreenshotObserverListener observerListener) {
        mListener = observerListener;
    }
}
