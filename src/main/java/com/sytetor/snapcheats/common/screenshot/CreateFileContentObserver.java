/*
 * Watches the MediaStore images table through a ContentObserver and forwards each change URI to
 * the listener once the row it names looks finished writing. startWatching registers the observer,
 * and stopWatching unregisters that same instance. URIs ending in "external" are not forwarded;
 * they are only logged as an analytics event.
 */
package com.sytetor.snapcheats.common.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.sytetor.snapcheats.common.util.AnalyticsManager;

public class CreateFileContentObserver implements BaseScreenshotObserver {

    private Context mContext;
    private ContentObserver mContentObserver;
    private ScreenshotObserverListener mListener;

    public CreateFileContentObserver(Context context, ScreenshotObserverListener observerListener) {
        mContext = context;
        mListener = observerListener;
        // Binding the observer to the main looper runs onChange, including the query in
        // isComplete, on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        mContentObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);

                if (!uri.toString().endsWith("external")) {
                    // isComplete is skipped when there is no listener, so no query runs after the
                    // listener is cleared.
                    if (mListener != null && isComplete(uri)) {
                        mListener.onScreenshotObserved(uri);
                    }
                } else {
                    AnalyticsManager.sendEvent(mContext, "screenshot",
                            "error", "ends_in_external");
                }
            }
        };
    }

    private boolean isComplete(Uri uri) {
        // IS_PENDING exists only from API 29 onward, so older versions query the size instead.
        String[] projection;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.IS_PENDING};
        } else {
            projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE};
        }
        // try-with-resources closes the cursor on every return path. The loop returns true at the
        // first qualifying row, and a query with no rows falls through to false.
        try (Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    // IS_PENDING is 0 once the file has finished writing
                    if (cursor.getInt(
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.IS_PENDING)) == 0) {
                        return true;
                    }
                } else {
                    // Without IS_PENDING, a file with more than 0 bytes counts as completely written
                    if (cursor.getInt(
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setScreenshotObserverListener(ScreenshotObserverListener observerListener) {
        mListener = observerListener;
    }

    public void startWatching() {
        // notifyForDescendants is true, so changes to individual image URIs under the collection
        // also reach onChange.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
    }

    public void stopWatching() {
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }
}
