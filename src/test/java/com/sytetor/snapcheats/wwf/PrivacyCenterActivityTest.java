package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetor.gdprmanager.GdprManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PrivacyCenterActivityTest {

    @Test
    public void listsOneItemPerStoredConsentAndOffersTheirCardsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // A US SIM: outside GDPR, so changing consent opens the app's own card dialog.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        new GdprManager(PreferenceManager.getDefaultSharedPreferences(app), app, null, "test");
        GdprManager.setConsentGiven(app.getString(R.string.permission_app_analytics), true);
        GdprManager.setConsentGiven(app.getString(R.string.permission_personalized_advertising), false);

        PrivacyCenterActivity activity = Robolectric.setupActivity(PrivacyCenterActivity.class);
        LinearLayout items = activity.findViewById(R.id.itemList);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            names.add(((TextView) items.getChildAt(i).findViewById(R.id.textViewPermissionName)).getText().toString());
        }
        Set<String> expected = new HashSet<>();
        expected.add(app.getString(R.string.app_analytics));
        expected.add(app.getString(R.string.personalized_advertising));
        assertEquals(expected, names);

        activity.findViewById(R.id.buttonChangeConsent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment consent = (DialogFragment) activity.getFragmentManager().findFragmentByTag("gdprDialog");
        LinearLayout cards = consent.getDialog().findViewById(R.id.card_view);
        assertEquals(2, cards.getChildCount());
    }
}
