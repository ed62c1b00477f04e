/*
 * Drives the settings screen opened from the title activity. Each selection dialog stores its
 * choice in Preferences and closes, and the legal dialog shows the bundled raw text. Setup
 * installs one game package, starts TitleActivity and taps its settings button. Every tap is
 * followed by an idle of the main looper so fragment transactions run before dialogs are looked up
 * by tag.
 */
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
import android.widget.TextView;

import com.sytetor.snapcheats.common.solver.GalleryWidth;
import com.sytetor.snapcheats.wwf.solver.Dictionary;
import com.sytetor.snapcheats.wwf.solver.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private Activity mActivity;

    @Before
    public void openSettings() {
        // Only this game is installed, so only its button in the game dialog is enabled.
        PackageInfo game = new PackageInfo();
        // PackageManager then reports this package as installed.
        game.packageName = "com.zynga.words3";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        // The title screen opens with its buttons, and its settings button adds the settings over it.
        mActivity = Robolectric.setupActivity(TitleActivity.class);
        idle();
        // Both title buttons must be visible before settings is opened.
        assertTrue(mActivity.findViewById(R.id.textview_switch).isShown());
        assertTrue(mActivity.findViewById(R.id.textview_import).isShown());
        mActivity.findViewById(R.id.imagebutton_settings).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a settings control and returns the dialog it opened under the given tag. */
    private DialogFragment open(int settingsButton, String tag) {
        // Returns null if nothing was shown under that tag, and the caller then fails on its first
        // use of the dialog.
        mActivity.findViewById(settingsButton).performClick();
        idle();
        return (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void choose(DialogFragment dialog, int button) {
        dialog.getDialog().findViewById(button).performClick();
        idle();
        // A closed dialog fragment is no longer added to its activity.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void eachSelectionDialogWritesItsPreferenceAndCloses() {
        DialogFragment games = open(R.id.button_selected_game, SettingsFragment.GAME_DIALOG_KEY);
        // button_classic_wwf is disabled, while button_new_wwf, whose game is installed, is chosen
        // next.
        assertFalse(games.getDialog().findViewById(R.id.button_classic_wwf).isEnabled());
        choose(games, R.id.button_new_wwf);
        assertEquals(Game.WWF3Game, Preferences.getSelectedGame(mActivity));
        // Choosing a game also sets the has-selected flag.
        assertTrue(Preferences.getHasSelectedAGame(mActivity));

        // Each pair of calls opens a dialog by its tag and closes it with the chosen button.
        choose(open(R.id.button_selected_dictionary, SettingsFragment.DICTIONARY_DIALOG_KEY), R.id.button_uk_dictionary);
        assertEquals(Dictionary.WWFBritishDictionary, Preferences.getSelectedDictionary(mActivity));

        choose(open(R.id.button_gallery_width, SettingsFragment.GALLERY_WIDTH_DIALOG_KEY), R.id.button_width_four);
        assertEquals(GalleryWidth.FOUR, Preferences.getSelectedGalleryWidth(mActivity));
    }

    @Test
    public void legalNoticesShowTheBundledText() throws Exception {
        mActivity.findViewById(R.id.textview_legal).performClick();
        idle();
        DialogFragment legal = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag(SettingsFragment.LEGAL_DIALOG_KEY);
        TextView notices = legal.getView().findViewById(R.id.tv_legal_notices);

        StringBuilder expected = new StringBuilder();
        // Rebuilds the expected text line by line, appending '\n' after every line, the last
        // included.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mActivity.getResources().openRawResource(R.raw.legal)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                expected.append(line).append('\n');
            }
        }
        // Guards against an empty resource, which would let both texts match trivially.
        assertTrue(expected.toString().startsWith("Legal notices\n"));
        assertEquals(expected.toString(), notices.getText().toString());
    }
}
