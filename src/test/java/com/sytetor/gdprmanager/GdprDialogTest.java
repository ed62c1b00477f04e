/*
 * Checks that GdprDialog records a separate consent answer for each card. Accepting the first card
 * and declining the second must record consent for ads_key only and mark the GDPR prompt as done.
 */
package com.sytetor.gdprmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GdprDialogTest {

    @Test
    public void eachCardRecordsItsOwnAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A known country keeps the manager off the network.
        preferences.edit().putString("UserCountry", "DE").apply();
        // The manager is built only for its side effects; the instance is not kept, and the static
        // checks at the end rely on it.
        new GdprManager(preferences, activity, null, "test-policy");

        GdprDialog dialog = new GdprDialog()
                .addCard(new String[]{"Ads", "ads_key", "Personal ads", "Ads that fit your interests."})
                .addCard(new String[]{"Analytics", "analytics_key", "Usage data", "Helps improve the app."});
        dialog.show(activity.getFragmentManager(), "gdprDialog");
        // Idling the main looper lets the show transaction and dialog creation finish before the
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Cards are children of card_view in the order they were added.
        ViewGroup cards = dialog.getDialog().findViewById(R.id.card_view);
        View first = cards.getChildAt(0);
        View second = cards.getChildAt(1);

        first.findViewById(R.id.gdpr_card_accept).performClick();
        // Answering one card opens the next unanswered one.
        assertEquals(View.VISIBLE, second.findViewById(R.id.gdpr_card_body).getVisibility());
        second.findViewById(R.id.gdpr_card_decline).performClick();

        assertTrue(GdprManager.hasGivenConsentFor("ads_key"));
        assertFalse(GdprManager.hasGivenConsentFor("analytics_key"));
        // Once every card has an answer, the user no longer needs to see the dialog.
        assertFalse(GdprManager.needsToSeeGdpr());
    }
}
