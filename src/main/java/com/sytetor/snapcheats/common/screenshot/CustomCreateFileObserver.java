/*
 * Takes a snapshot of the image names at start, then a background loop compares each new listing
 * against that baseline. Each new image whose size is stable is handed to the listener as a file
 * URI. Size is measured by reading the whole file, and it must match across two consecutive polls,
 * so the earliest report comes about one second after the file first appears. Reported names join
 * the baseline, and measured sizes stay in mNewFileSizes.
 */
package com.sytetor.snapcheats.common.screenshot;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Polls one directory on its own thread every second for up to 10 minutes and reports, once each,
 * images that were absent when watching started.
 */
public class CustomCreateFileObserver implements BaseScreenshotObserver {

    /**
     * Time is counted as 600 nominal sleeps of 1000 ms, so the real duration runs longer by the
     * time spent scanning.
     */
    private static final int TIME_TO_OBSERVE = 600000; // 10 minutes

    private ScreenshotObserverListener mListener;
    private static final int OBSERVER_FREQUENCY = 1000; //ms

    /**
     * Volatile so the polling thread sees stopWatching from another thread; the stop takes effect
     * at the next loop check, up to about a second later.
     */
    private volatile boolean mStopObserving = false;
    private volatile Thread mObserverThread;

    private HashMap<String, File> mDirectoryContents;
    /**
     * Last measured byte count for each new file name; entries are never removed.
     */
    private HashMap<String, Long> mNewFileSizes = new HashMap<>();

    public String mPath;
    public String mId = "Not set";

    public CustomCreateFileObserver(String path, ScreenshotObserverListener listener) {
        this(path, listener, "");
    }

    public CustomCreateFileObserver(String path, ScreenshotObserverListener listener, String id) {
        mListener = listener;
        mPath = path;
        mId = id;
    }

    /**
     * Returns only regular files ending in .png, .jpg or .jpeg, keyed by name. The suffix test is
     * case-sensitive, so ".PNG" is skipped. A missing directory or a null listFiles result gives
     * an empty map.
     */
    private HashMap<String, File> getPathContents() {
        HashMap<String, File> pathContents = new HashMap<>();
        File path = new File(mPath);
        if (path.isDirectory()) {
            File [] directoryContents = path.listFiles();
            if (directoryContents != null) {
                for (File file : directoryContents) {
                    if (file.isFile() && (file.getName().endsWith(".png") || file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg"))) {
                        pathContents.put(file.getName(), file);
                    }
                }
            }
        }
        return pathContents;
    }

    // A file counts as completely written once its size is unchanged since the previous check
    private boolean isCompletelyWritten(File file) {
        String fileName = file.getName();
        boolean completelyWritten = false;
        InputStream stream = null;
        try {
            // Counts bytes by reading the full file rather than asking for its length. Any
            // exception, such as the file disappearing, returns false without updating the stored
            // size.
            long fileSize = 0;
            byte[] buffer = new byte[1024];
            stream = new BufferedInputStream(new FileInputStream(file));
            int readBytes = 0;
            while ((readBytes = stream.read(buffer)) != -1) {
                fileSize += readBytes;
            }
            // Example: the first poll reads 4096 bytes, stores them and returns false. If the next
            // poll reads 4096 again it returns true; if it reads 8192, it stores that and waits
            // for another poll.
            if (mNewFileSizes.containsKey(fileName)) {
                long oldFileSize = mNewFileSizes.get(fileName);
                completelyWritten = oldFileSize == fileSize;
                mNewFileSizes.put(fileName, fileSize);
            } else {
                mNewFileSizes.put(fileName, fileSize);
            }
            return completelyWritten;
        } catch (Exception e) {
            return false;
        } finally {
            if (stream != null) {
               try {
                   stream.close();
               } catch (IOException e) {
                   // nothing to do, error occurred
               }
            }
        }
    }

    public void setScreenshotObserverListener(ScreenshotObserverListener observerListener) {
        mListener = observerListener;
    }

    public void startWatching() {
        mStopObserving = false;
        mDirectoryContents = getPathContents();
        // Each start runs a new polling thread; an earlier one ends at its next check.
        mObserverThread = new Thread(fileObserverRunnable);
        mObserverThread.start();
    }

    public void stopWatching() { mStopObserving = true; }

    private Runnable fileObserverRunnable = new Runnable() {
        @Override
        public void run() {
            int timeObserved = 0;

            // The thread-identity check ends an older loop once startWatching has replaced
            // mObserverThread.
            while (timeObserved < TIME_TO_OBSERVE && !mStopObserving && Thread.currentThread() == mObserverThread) {
                HashMap<String, File> pathContents = getPathContents();
                for (String pathContentKey : pathContents.keySet()) {
                    if (!mDirectoryContents.containsKey(pathContentKey)) {
                        // Without a listener the file stays out of the baseline, so it is measured
                        // again on every poll.
                        if (isCompletelyWritten(pathContents.get(pathContentKey)) && mListener != null) {
                            mListener.onScreenshotObserved(Uri.fromFile(pathContents.get(pathContentKey)));
                            // Reported files join the baseline, so each is reported only once.
                            mDirectoryContents.put(pathContentKey, pathContents.get(pathContentKey));
                        }
                    }

                }
                try {
                    // An interrupt is swallowed, and that second is still counted below.
                    Thread.sleep(OBSERVER_FREQUENCY);
                } catch (InterruptedException e) {

                }
                timeObserved += OBSERVER_FREQUENCY;
            }
        }
    };

}
