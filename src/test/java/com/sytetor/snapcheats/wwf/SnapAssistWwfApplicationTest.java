/*
 * Checks how the application reads analytics consent from the TCF string stored under
 * IABTCF_TCString in the default SharedPreferences. Consent follows the publisher segment after
 * the dot, not bits inside the core segment.
 */
package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnapAssistWwfApplicationTest {

    /**
     * A TCF v2 core segment created 2024-05-01T00:00:12.8Z, consenting to purposes 1-4 and 7-10.
     * Its fifth byte, inside the creation time, has bit 0x20 set.
     */
    private static final String CORE = "CP97zyAP97zyAEsACBENAwEgAPPAAAAAAAYgAAAAAAAA";

    /**
     * apply updates the in-memory preferences at once, so the app reads the new string on its next
     * call. Each call overwrites the string written before.
     */
    private static SnapAssistWwfApplication appWithConsentString(String tcString) {
        SnapAssistWwfApplication app = (SnapAssistWwfApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_TCString", tcString).apply();
        return app;
    }

    /**
     * The publisher segment contains '_', a URL-safe Base64 character, which the reader has to
     * accept.
     */
    @Test
    public void analyticConsentReadsUrlSafePublisherSegment() {
        // Publisher segment consenting to purposes 1-10, legitimate interest for purpose 8.
        assertTrue(appWithConsentString(CORE + ".f_gAACAAAAAA").hasAnalyticConsent());
    }

    @Test
    public void analyticConsentNeedsPublisherPurposeNotCoreTimestamp() {
        // The core segment alone gives no analytics consent.
        assertFalse(appWithConsentString(CORE).hasAnalyticConsent());
        // A publisher segment other than the one that grants consent above also yields no consent.
        assertFalse(appWithConsentString(CORE + ".YAAAAAAAAAAA").hasAnalyticConsent());
    }
}
