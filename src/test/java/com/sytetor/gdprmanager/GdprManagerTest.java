/*
 * Checks that a country lookup whose response body fails with a read timeout still leaves the user
 * treated as covered under GDPR. The failing stream goes straight into the fetcher's own reading
 * and result handling.
 */
package com.sytetor.gdprmanager;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;

@RunWith(RobolectricTestRunner.class)
public class GdprManagerTest {

    @Test
    public void countryBodyThatTimesOutLeavesUserCovered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // A known country keeps the manager off the network.
        preferences.edit().putString("UserCountry", "DE").apply();
        new GdprManager(preferences, app, null, "test-policy");
        // The webservice answered, but its body times out before the first line.
        InputStream timedOut = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new SocketTimeoutException("Read timed out");
            }
        };
        // readStream is private, so it is reached by reflection; invoking it with a null receiver
        // works only because the method is static.
        Method readStream = GdprManager.CountryCodeFetcher.class.getDeclaredMethod("readStream", InputStream.class);
        readStream.setAccessible(true);

        // Passing readStream's result to onPostExecute skips the network request while still
        // running the same result handling.
        new GdprManager.CountryCodeFetcher(null).onPostExecute((String) readStream.invoke(null, timedOut));

        assertTrue(GdprManager.isCoveredUnderGdpr());
    }
}
