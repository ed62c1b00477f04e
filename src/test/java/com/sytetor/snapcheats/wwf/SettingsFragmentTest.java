package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sytetor.snapcheats.common.solver.GalleryWidth;
import com.sytetor.snapcheats.wwf.solver.Dictionary;
import com.sytetor.snapcheats.wwf.solver.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private Activity mActivity;

    @Before
    public void openSettings() {
        // Only this game is installed, so only its button in the game dialog is enabled.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.zynga.words3";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        mActivity = Robolectric.setupActivity(Activity.class);
        shadowOf(mActivity.getPackageManager()).installPackage(game);
        // Added over the content the way TitleFragment adds it over the title screen.
        mActivity.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_delay, R.animator.fragment_delay, R.animator.fragment_delay, R.animator.fragment_delay)
                .add(android.R.id.content, SettingsFragment.newInstance(), SettingsFragment.FRAGMENT_NAME)
                .addToBackStack(null)
                .commit();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a settings control, then a button of the dialog it opened under the given tag. */
    private DialogFragment choose(int settingsButton, String tag, int dialogButton) {
        mActivity.findViewById(settingsButton).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(tag);
        View button = dialog.getDialog().findViewById(dialogButton);
        assertTrue(button.isEnabled());
        button.performClick();
        idle();
        return dialog;
    }

    @Test
    public void eachSelectionDialogWritesItsPreferenceAndCloses() {
        DialogFragment games = choose(R.id.button_selected_game, SettingsFragment.GAME_DIALOG_KEY, R.id.button_new_wwf);
        assertEquals(Game.WWF3Game, Preferences.getSelectedGame(mActivity));
        assertTrue(Preferences.getHasSelectedAGame(mActivity));
        assertFalse(games.getDialog().findViewById(R.id.button_classic_wwf).isEnabled());
        assertTrue(games.isRemoving() || !games.isAdded());

        choose(R.id.button_selected_dictionary, SettingsFragment.DICTIONARY_DIALOG_KEY, R.id.button_uk_dictionary);
        assertEquals(Dictionary.WWFBritishDictionary, Preferences.getSelectedDictionary(mActivity));

        choose(R.id.button_gallery_width, SettingsFragment.GALLERY_WIDTH_DIALOG_KEY, R.id.button_width_four);
        assertEquals(GalleryWidth.FOUR, Preferences.getSelectedGalleryWidth(mActivity));
        assertEquals(null, mActivity.getFragmentManager().findFragmentByTag(SettingsFragment.GALLERY_WIDTH_DIALOG_KEY));
    }

    @Test
    public void legalNoticesShowTheBundledText() throws Exception {
        mActivity.findViewById(R.id.textview_legal).performClick();
        idle();
        DialogFragment legal = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(SettingsFragment.LEGAL_DIALOG_KEY);
        TextView notices = legal.getView().findViewById(R.id.tv_legal_notices);

        StringBuilder expected = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mActivity.getResources().openRawResource(R.raw.legal)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                expected.append(line).append('\n');
            }
        }
        assertTrue(expected.toString().startsWith("Legal notices\n"));
        assertEquals(expected.toString(), notices.getText().toString());
    }
}
