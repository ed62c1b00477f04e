/*
 * Checks that a second ScreenshotPermissionActivity, launched while the first has its capture
 * prompt open, finishes at once without starting another prompt. Both activities are only created,
 * never resumed, so the first prompt is still pending when the second starts.
 */
package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotPermissionActivityTest {

    @Test
    public void aLaunchWhileTheEarlierPromptIsShowingEndsWithoutASecondPrompt() {
        // Capture was granted once before, so each launch goes straight to the capture prompt.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("needs_to_see_shake_permission", false).commit();
        // The flag was written with commit, synchronously, so this first create already sees it
        // and starts the prompt for a result.
        ScreenshotPermissionActivity first = Robolectric.buildActivity(ScreenshotPermissionActivity.class).create().get();
        assertNotNull(shadowOf(first).getNextStartedActivityForResult());

        ScreenshotPermissionActivity second = Robolectric.buildActivity(ScreenshotPermissionActivity.class).create().get();
        // The second launch finishes during create instead of prompting.
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivityForResult());
    }
}
