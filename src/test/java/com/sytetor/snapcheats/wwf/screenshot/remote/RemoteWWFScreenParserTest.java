package com.sytetor.snapcheats.wwf.screenshot.remote;

import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.sytetor.snapcheats.server.ReplacementServer;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.solver.Game;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteWWFScreenParserTest {
    private HttpServer mServer;
    private String mOldBase;

    @Before
    public void startReplacementServer() throws Exception {
        mServer = ReplacementServer.start(0, Paths.get(ReplacementServer.DEFAULT_DATA_DIR));
        mOldBase = System.setProperty("snapcheats.api.base", "http://localhost:" + mServer.getAddress().getPort());
    }

    @After
    public void stopReplacementServer() {
        if (mOldBase == null) System.clearProperty("snapcheats.api.base");
        else System.setProperty("snapcheats.api.base", mOldBase);
        mServer.stop(0);
    }

    @Test
    public void aScreenshotTheServiceDoesNotRecogniseEndsInUnrecognizedScreenshot() {
        RemoteWWFScreenParser parser = new RemoteWWFScreenParser(RuntimeEnvironment.getApplication(), Game.WWF3Game);
        Bitmap screenshot = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
        assertThrows(ScreenParser.UnrecognizedScreenshotException.class,
                () -> parser.parseScreenshot(screenshot, new StatusBarMetrics(), 2.0f));
    }
}
