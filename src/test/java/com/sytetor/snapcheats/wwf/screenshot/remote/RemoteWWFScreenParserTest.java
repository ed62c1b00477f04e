/*
 * Checks that the remote parser, given a blank 108x192 bitmap, fails with
 * UnrecognizedScreenshotException instead of returning a board. The replacement server rule is
 * active for the test.
 */
package com.sytetor.snapcheats.wwf.screenshot.remote;

import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import com.sytetor.snapcheats.server.ReplacementServerRule;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.solver.Game;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteWWFScreenParserTest {
    @Rule
    public final ReplacementServerRule mServer = new ReplacementServerRule();



    @Test
    public void aScreenshotTheServiceDoesNotRecogniseEndsInUnrecognizedScreenshot() {
        RemoteWWFScreenParser parser = new RemoteWWFScreenParser(RuntimeEnvironment.getApplication(), Game.WWF3Game);
        // A fresh ARGB_8888 bitmap is all transparent pixels, so it holds nothing that could be
        // recognised.
        Bitmap screenshot = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
        assertThrows(ScreenParser.UnrecognizedScreenshotException.class,
                () -> parser.parseScreenshot(screenshot, new StatusBarMetrics(), 2.0f));
    }
}
