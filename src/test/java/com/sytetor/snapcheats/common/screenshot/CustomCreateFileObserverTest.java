/*
 * Watches a temporary folder with CustomCreateFileObserver, writes one image file into it, and
 * checks that the callback receives that file's Uri exactly once. The observer works by polling,
 * so the test sleeps across several polls before it stops watching and counts the reports.
 */
package com.sytetor.snapcheats.common.screenshot;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CustomCreateFileObserverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aScreenshotSavedWhileWatchingIsReportedOnce() throws Exception {
        // A copy-on-write list lets the observer's callback add items from its own thread while
        // the test thread reads the list.
        List<Uri> reported = new CopyOnWriteArrayList<>();
        CustomCreateFileObserver observer = new CustomCreateFileObserver(folder.getRoot().getPath(), reported::add);
        observer.startWatching();

        File screenshot = new File(folder.getRoot(), "Screenshot_1.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The first poll that sees the file records its size, the next reports it; later polls
        // find its size unchanged.
        Thread.sleep(3500);
        observer.stopWatching();

        assertEquals(1, reported.size());
        assertEquals(Uri.fromFile(screenshot), reported.get(0));
    }
}
