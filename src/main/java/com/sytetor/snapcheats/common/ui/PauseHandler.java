/*
 * Subclasses decide which messages to keep and how to handle them, while this class owns the
 * paused flag and the stored list. handleMessage, pause and resume all work on the same
 * unsynchronized list, so every call belongs on the main thread, where handleMessage runs.
 */
package com.sytetor.snapcheats.common.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread handler that can be paused. While paused, each message that storeMessage accepts is
 * kept as a copy (the original is recycled once handled) and processed in order on resume;
 * otherwise messages are processed as they arrive.
 */
public abstract class PauseHandler extends Handler {
    private final List<Message> mMessageQueue = new ArrayList<>();
    private boolean mPaused;

    public PauseHandler() {
        // Bound to the main looper whatever thread constructs it, so processMessage always runs on
        // the UI thread.
        super(Looper.getMainLooper());
    }

    public final void pause() {
        mPaused = true;
    }

    /**
     * Processes the stored messages at once, in the order they arrived. A pause from inside a
     * processed message keeps the rest stored.
     */
    public final void resume() {
        mPaused = false;
        // Rechecks mPaused on every pass, so a processMessage that calls pause leaves the
        // remaining messages stored, in order, for the next resume.
        while (!mPaused && !mMessageQueue.isEmpty()) {
            // Stored messages are handled directly here rather than reposted, so they run before
            // any message still waiting in the looper.
            Message msg = mMessageQueue.remove(0);
            processMessage(msg);
        }
    }

    /**
     * @return true to keep the message while paused, false to drop it.
     */
    protected abstract boolean storeMessage(Message msg);

    protected abstract void processMessage(Message msg);

    @Override
    public final void handleMessage(Message msg) {
        if (!mPaused) {
            processMessage(msg);
        } else if (storeMessage(msg)) {
            // The looper recycles msg after handleMessage returns, so a stored reference could be
            // reused for another message; the copy keeps its what, args, obj and data.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            mMessageQueue.add(copy);
        }
    }
}
