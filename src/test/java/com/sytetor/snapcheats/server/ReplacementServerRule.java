/*
 * The server has to start first, because the property's value needs its port. After each test the
 * property is restored before the server stops, using the value saved in mOldBase.
 */
package com.sytetor.snapcheats.server;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.nio.file.Paths;

/**
 * Starts the web-service replacement on a free local port for each test and points the app's
 * snapcheats.api.base at it, restoring the setting afterwards.
 */
public class ReplacementServerRule extends ExternalResource {
    private HttpServer mServer;
    private String mOldBase;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port, and getPort reads back the port that was
        // chosen.
        mServer = ReplacementServer.start(0, Paths.get(ReplacementServer.DEFAULT_DATA_DIR));
        // setProperty returns the previous value, or null if none was set, and after uses this to
        // decide whether to clear or restore.
        mOldBase = System.setProperty("snapcheats.api.base", "http://localhost:" + getPort());
    }

    @Override
    protected void after() {
        if (mOldBase == null) System.clearProperty("snapcheats.api.base");
        else System.setProperty("snapcheats.api.base", mOldBase);
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }
}
