/*
 * Checks that a purchase result arriving while the title screen is paused is held until the
 * activity resumes. The controller drives the lifecycle by hand, and the main looper is idled
 * after each step so posted work has run before anything is checked. Whether the progress dialog
 * is still shown tells whether the result has been handled yet.
 */
package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sytetor.snapcheats.common.ui.GenericDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityPurchaseTest {

    @Test
    public void purchaseResultArrivingWhilePausedIsHandledOnlyAfterResume() {
        ActivityController<TitleActivity> controller = Robolectric.buildActivity(TitleActivity.class).setup();
        TitleActivity title = controller.get();
        // Drains work posted during setup, so the new intent below reaches an activity with
        // nothing still queued.
        shadowOf(Looper.getMainLooper()).idle();

        // The upgrade intent shows the upgrade dialog; its yes starts the purchase with a progress
        // dialog that stays up until the purchase result is handled.
        controller.newIntent(new Intent().putExtra(TitleActivity.UPGRADE_INTENT_KEY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Presses yes on the upgrade dialog by calling the activity's button callback directly, as
        // the dialog would.
        title.onButtonPress(TitleActivity.REMOVE_ADS_DIALOG_KEY, GenericDialogFragment.GenericDialogFragmentButton.POSITIVE_BUTTON);
        // The store's purchase screen covers the title screen while the result comes back.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // Still shown after pausing, so the result was not handled while the activity was paused.
        assertNotNull(title.getFragmentManager().findFragmentByTag("progress_dialog"));

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Gone once the activity has resumed and the looper is idle, so the held result was
        // handled on resume.
        assertNull(title.getFragmentManager().findFragmentByTag("progress_dialog"));
    }
}
