/*
 * Persists app settings, one-time flags and counters in the app's default SharedPreferences, each
 * through a pair of static get/set methods tied to a private key constant. Each getter passes its
 * own default, so a key that was never written reads back as that default rather than failing.
 * Enum choices (game, dictionary, gallery width) are saved as ordinals and rebuilt by indexing
 * values(), which ties saved data to each enum's declaration order. Each setter opens an editor,
 * puts one value and calls apply(). The class holds no state of its own; every method goes
 * straight to the preferences.
 */
package com.sytetor.snapcheats.wwf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytetor.snapcheats.common.solver.GalleryWidth;
import com.sytetor.snapcheats.wwf.solver.Dictionary;
import com.sytetor.snapcheats.wwf.solver.Game;

// Static accessors for the app's values in the default shared preferences
public class Preferences {

    /**
     * The key strings are the stored identity of each value. Renaming one leaves the old entry
     * unread, and its getter falls back to the default.
     */
    private static final String sFirstStart = "first_start";
    private static final String sLastVersion = "last_version";

    private static final String sPrefsNumberOfSolves = "number_of_solves";
    private static final String sPrefsHasSelectedAGame = "has_selected_a_game";

    private static final String sPrefsTimeServerDictionaryLastChecked = "time_server_dictionary_last_checked";

    private static final String sPrefsCurrentEmbeddedDictionaryVersion = "current_embedded_dictionary_version";
    private static final String sPrefsCurrentlyInstalledDictionaryVersion = "currently_installed_dictionary_version";

    private static final String sWhatsNew = "whats_new_q";
    private static final String sPrefsHasCheckedForWritePermissionOn13 = "has_checked_for_write_permission_on_13";
    private static final String sPrefsUseServerOCRDialogShown = "use_server_ocr_dialog_shown";

    private static final String sPrefsHasShownNotificationExplanation = "has_shown_notificatoin_explanation";

    private static final String sGameSelected = "game_selected";
    private static final String sPrefsAppUpgradeCounter = "upgrade_counter";
    private static final String sPrefsFeedbackCounter = "feedback_counter";
    private static final String sPrefsProCounter = "pro_counter";
    private static final String sPrefsRateCounter = "rate_counter";
    private static final String sPrefsAppRated = "app_rated";
    private static final String sPrefsUpgradeRequestPastInitialLower = "upgrade_past_initial_lower";
    private static final String sPrefsShowFeedback = "show_feedback";
    private static final String sAnalyticsEnabled = "analytics_enabled";
    private static final String sGalleryWidthSelected = "gallery_width_selected";
    private static final String sPrefsUseServerOCR = "use_server_OCR";
    private static final String sPrefsShowJpegDialog = "show_jpeg_dialog";

    /**
     * Holds an int ordinal of Dictionary, written by setSelectedDictionary and read by
     * getSelectedDictionary.
     */
    private static final String sDictionarySelected = "dictionary_selected_v2";

    private static final String sPrefsDeleteScreenshots = "delete_screenshots";
    private static final String sPrefsDebugMode = "debug_mode";
    private static final String sPrefsFadeOutOverlay = "fade_out_overlay";
    private static final String sPrefsShowTraceIntro = "show_trace_intro";
    private static final String sPrefsShowTraceExpired = "show_trace_expired";
    private static final String sPrefsShakeForScreenshot = "shake_for_screenshot";
    private static final String sPrefsForceServerOCR = "force_server_OCR";
    private static final String sSwitchTrainingShown = "switch_training_shown";
    private static final String sPrefsUseColoredTiles = "use_colored_tiles";
    private static final String sPrefsShouldShowEditTileTutorialDialog = "should_show_edit_tile_tutorial_dialog";

////////////////////////////////////////////////////////////////////////////////////////////////////
// Integer/Boolean preferences
////////////////////////////////////////////////////////////////////////////////////////////////////
    public static int getNumberOfSolves(Context ii_context) {
        // Returns 0 until the first call to incrementNumberOfSolves.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getInt(sPrefsNumberOfSolves, 0);
    }
    public static void incrementNumberOfSolves(Context ii_context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        // Reads the current count through getNumberOfSolves and writes it back plus one. apply()
        // updates the in-memory map before returning, so two calls in a row on one thread take the
        // count from 0 to 1, then to 2.
        editor.putInt(sPrefsNumberOfSolves, (getNumberOfSolves(ii_context) + 1));
        // apply() returns without waiting for the disk write, which finishes in the background.
        editor.apply();
    }

    public static Game getSelectedGame(Context ii_context) {
        SharedPreferences ll_prefs = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext());
        // The default is the ordinal of WWF2Game, so with nothing saved the result is WWF2Game.
        // The stored int indexes Game.values() directly. A value outside 0 to values().length - 1
        // throws ArrayIndexOutOfBoundsException, and reordering the enum changes which game a
        // saved ordinal maps to.
        return Game.values()[ll_prefs.getInt(sGameSelected, Game.WWF2Game.ordinal())];
    }
    public static boolean getHasSelectedAGame(Context ii_context) {
        // Kept apart from sGameSelected because getSelectedGame returns WWF2Game both when it was
        // saved and when nothing was saved. False until setHasSelectedAGame(true) is stored.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsHasSelectedAGame, false);
    }
    public static void setHasSelectedAGame(Context ii_context, boolean ii_has_selected) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsHasSelectedAGame, ii_has_selected);
        editor.apply();
    }
    public static long getTimeServerDictionaryLastChecked(Context ii_context) {
        // Uses ii_context as given rather than its application context. Both resolve to the same
        // default preferences file, whose name comes from the package name. Returns 0 when never
        // set; the unit is whatever the caller passed to the setter.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getLong(sPrefsTimeServerDictionaryLastChecked, 0);
    }
    public static void setTimeServerDictionaryLastChecked(Context ii_context, long ii_time) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putLong(sPrefsTimeServerDictionaryLastChecked, ii_time);
        editor.apply();
    }

    /**
     * Stores the int exactly as passed; nothing here compares it with the embedded version.
     */
    public static void setCurrentlyInstalledDictionaryVersion(Context ii_context, int ii_version) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putInt(sPrefsCurrentlyInstalledDictionaryVersion, ii_version);
        editor.apply();
    }
    public static int getCurrentlyInstalledDictionaryVersion(Context ii_context) {
        // Both dictionary version getters default to 3. On a fresh install the installed and
        // embedded versions therefore read as equal until one of them is set.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getInt(sPrefsCurrentlyInstalledDictionaryVersion, 3);
    }
    public static void setCurrentEmbeddedDictionaryVersion(Context ii_context, int ii_version) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putInt(sPrefsCurrentEmbeddedDictionaryVersion, ii_version);
        editor.apply();
    }
    public static int getCurrentEmbeddedDictionaryVersion(Context ii_context) {
        // The same default of 3 as getCurrentlyInstalledDictionaryVersion.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getInt(sPrefsCurrentEmbeddedDictionaryVersion, 3);
    }

    public static Dictionary getSelectedDictionary(Context ii_context) {
        SharedPreferences ll_prefs = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext());
        // The default is UsukDictionary's ordinal. The same rules as getSelectedGame apply: an
        // index out of range throws, and the enum order decides the mapping.
        return Dictionary.values()[ll_prefs.getInt(sDictionarySelected, Dictionary.UsukDictionary.ordinal())];
    }

    public static GalleryWidth getSelectedGalleryWidth(Context ii_context) {
        SharedPreferences ll_prefs = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext());
        // With nothing saved this yields THREE, so getSelectedGalleryWidthAsInt returns 3 on a
        // fresh install.
        return GalleryWidth.values()[ll_prefs.getInt(sGalleryWidthSelected, GalleryWidth.THREE.ordinal())];
    }
    public static int getSelectedGalleryWidthAsInt(Context ii_context) {
        // Maps THREE to 3 and FOUR to 4. Every other constant takes the default branch and gives
        // 2, including any constant later added to GalleryWidth without its own case here.
        switch (getSelectedGalleryWidth(ii_context)) {
            case THREE:
                return 3;
            case FOUR:
                return 4;
            default:
                // Default to TWO
                return 2;
        }
    }
    public static boolean getShowWhatsNew(Context ii_context) {
        // Defaults to true, so the flag reads as set until setShowWhatsNew(false) is stored.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getBoolean(sWhatsNew, true);
    }
    public static void setShowWhatsNew(Context ii_context, boolean ii_show) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putBoolean(sWhatsNew, ii_show);
        editor.apply();
    }
    public static int getLastVersion(Context ii_context) {
        // Returns 0 when nothing was saved, which is below any positive number passed to
        // setLastVersion.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getInt(sLastVersion, 0);
    }
    public static void setLastVersion(Context ii_context, int ii_new_version) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putInt(sLastVersion, ii_new_version);
        editor.apply();
    }
    public static boolean getForceServerOCR(Context ii_context) {
        // Defaults to false, independent of getUseServerOCR, which defaults to true.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsForceServerOCR, false);
    }
    public static void setForceServerOCR(Context ii_context, boolean ii_force_server_OCR) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsForceServerOCR, ii_force_server_OCR);
        editor.apply();
    }
    public static boolean getHasCheckedForWritePermissionOn13(Context ii_context) {
        // False until the setter stores true; the setter can also store false again.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsHasCheckedForWritePermissionOn13, false);
    }
    public static void setHasCheckedForWritePermissionOn13(Context ii_context, boolean ii_has_checked) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsHasCheckedForWritePermissionOn13, ii_has_checked);
        editor.apply();
    }
    public static boolean getHasShownNotificationExplanation(Context ii_context) {
        // False until setHasShownNotificationExplanation(true) is stored.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsHasShownNotificationExplanation, false);
    }
    public static void setHasShownNotificationExplanation(Context ii_context, boolean ii_hasShown) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsHasShownNotificationExplanation, ii_hasShown);
        editor.apply();
    }
    public static boolean getHasEnabledServerOCR(Context ii_context) {
        // Reads the key held in sPrefsUseServerOCRDialogShown, not sPrefsUseServerOCR, so its
        // value is separate from getUseServerOCR. Defaults to false.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsUseServerOCRDialogShown, false);
    }
    public static void setHasEnabledServerOCR(Context ii_context, boolean ii_hasSet) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        // Writes the same sPrefsUseServerOCRDialogShown key that the getter above reads.
        editor.putBoolean(sPrefsUseServerOCRDialogShown, ii_hasSet);
        editor.apply();
    }

    public static int getUpgradeCounter(Context ii_context) {
        // Defaults to 0. setUpgradeCounter stores whatever int it is given, so counting up or down
        // happens in the caller.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getInt(sPrefsAppUpgradeCounter, 0);
    }
    public static void setUpgradeCounter(Context ii_context, int ii_new_value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putInt(sPrefsAppUpgradeCounter, ii_new_value);
        editor.apply();
    }
    public static boolean getUpgradeRequestPastInitialLowerChecks(Context ii_context) {
        // Defaults to false until setUpgradeRequestPastInitialLowerChecks stores a value.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getBoolean(sPrefsUpgradeRequestPastInitialLower, false);
    }
    public static void setUpgradeRequestPastInitialLowerChecks(Context ii_context, boolean ii_value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putBoolean(sPrefsUpgradeRequestPastInitialLower, ii_value);
        editor.apply();
    }
    public static int getFeedbackCounter(Context ii_context) {
        // Defaults to 8, unlike the pro and rate counters, which default to 10. The setter stores
        // any int passed, negatives included.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getInt(sPrefsFeedbackCounter, 8);
    }
    public static void setFeedbackCounter(Context ii_context, int ii_new_value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putInt(sPrefsFeedbackCounter, ii_new_value);
        editor.apply();
    }
    public static boolean getShowFeedback(Context ii_context) {
        // Defaults to true, so the flag reads as on until setShowFeedback(false) is stored.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getBoolean(sPrefsShowFeedback, true);
    }
    public static void setShowFeedback(Context ii_context, boolean ii_new_value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putBoolean(sPrefsShowFeedback, ii_new_value);
        editor.apply();
    }
    public static int getProCounter(Context ii_context) {
        // Defaults to 10 when nothing was saved.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getInt(sPrefsProCounter, 10);
    }
    public static void setProCounter(Context ii_context, int ii_new_value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putInt(sPrefsProCounter, ii_new_value);
        editor.apply();
    }
    public static int getRateCounter(Context ii_context) {
        // Defaults to 10, the same as the pro counter, but under its own key, so the two change
        // independently.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getInt(sPrefsRateCounter, 10);
    }
    public static void setRateCounter(Context ii_context, int ii_new_value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putInt(sPrefsRateCounter, ii_new_value);
        editor.apply();
    }
    public static boolean getAnalyticsEnabled(Context ii_context) {
        // Defaults to true, so analytics reads as enabled until setAnalyticsEnabled(false) is
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sAnalyticsEnabled, true);
    }
    public static void setAnalyticsEnabled(Context ii_context, boolean ii_value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sAnalyticsEnabled, ii_value);
        editor.apply();
    }
    public static String getTCFString(Context ii_context) {
        // Reads the IAB Transparency and Consent Framework key by its literal name rather than
        // through a constant, because the framework fixes that name in the default preferences.
        // Returns an empty string when the key is absent. This class has no setter for it.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getString("IABTCF_TCString", "");
    }

    public static void setSelectedDictionary(Context ii_context, Dictionary ii_dictionary) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        // Saves the ordinal, not the name, so getSelectedDictionary returns the same constant only
        // while Dictionary keeps its declaration order. A null argument throws
        // NullPointerException at ordinal() before anything is put.
        editor.putInt(sDictionarySelected, ii_dictionary.ordinal());
        editor.apply();
    }
    public static boolean getDeleteScreenshots(Context ii_context) {
        // Defaults to false, so nothing is flagged for deletion until setDeleteScreenshots(true)
        // is stored.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsDeleteScreenshots, false);
    }
    public static void setDeleteScreenshots(Context ii_context, boolean ii_value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsDeleteScreenshots, ii_value);
        editor.apply();
    }
    public static boolean getDebugMode(Context ii_context) {
        // Defaults to false.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsDebugMode, false);
    }
    public static void setDebugMode(Context ii_context, boolean ii_value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsDebugMode, ii_value);
        editor.apply();
    }
    public static boolean getFadeOutOverlay(Context ii_context) {
        // Defaults to true, unlike most of the neighbouring flags, which default to false.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsFadeOutOverlay, true);
    }
    public static void setFadeOutOverlay(Context ii_context, boolean ii_fadeOutOverlay) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsFadeOutOverlay, ii_fadeOutOverlay);
        editor.apply();
    }
    public static boolean getShakeForScreenshot(Context ii_context) {
        // Defaults to false until setShakeForScreenshot(true) is stored.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsShakeForScreenshot, false);
    }
    public static void setShakeForScreenshot(Context ii_context, boolean ii_shakeForScreenshot) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsShakeForScreenshot, ii_shakeForScreenshot);
        editor.apply();
    }

    public static void setSelectedGalleryWidth(Context ii_context, GalleryWidth ii_galleryWidth) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        // Stores the ordinal that getSelectedGalleryWidth indexes back into GalleryWidth.values().
        // A null argument throws before anything is written.
        editor.putInt(sGalleryWidthSelected, ii_galleryWidth.ordinal());
        editor.apply();
    }
    public static void setSelectedGame(Context ii_context, Game ii_game) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        // Stores only the ordinal. sPrefsHasSelectedAGame stays unchanged, so callers set it
        // separately with setHasSelectedAGame.
        editor.putInt(sGameSelected, ii_game.ordinal());
        editor.apply();
    }

    public static void setAppRated(Context ii_context, boolean ii_isRated) {
        // Stores whatever the caller passes, so a true flag can be set back to false.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putBoolean(sPrefsAppRated, ii_isRated);
        editor.apply();
    }
    public static boolean getAppRated (Context ii_context) {
        SharedPreferences ll_prefs = PreferenceManager.getDefaultSharedPreferences(ii_context);
        // Defaults to false when nothing was saved.
        return ll_prefs.getBoolean(sPrefsAppRated, false);
    }

    public static void setIsFirstStart(Context ii_context, boolean ii_isFirstStart) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        // The value stays true until a caller stores false here.
        editor.putBoolean(sFirstStart, ii_isFirstStart);
        editor.apply();
    }
    public static boolean getIsFirstStart (Context ii_context) {
        SharedPreferences ll_prefs = PreferenceManager.getDefaultSharedPreferences(ii_context);
        // Defaults to true, so a fresh install reads as a first start until setIsFirstStart(false)
        // is stored.
        return ll_prefs.getBoolean(sFirstStart, true);
    }

    public static boolean getUseColoredTiles(Context ii_context) {
        // Defaults to true.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsUseColoredTiles, true);
    }
    public static void setUseColoredTiles(Context ii_context, boolean ii_useColoredTiles) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsUseColoredTiles, ii_useColoredTiles);
        editor.apply();
    }

    public static boolean getUseServerOCR(Context ii_context) {
        // Defaults to true, while getForceServerOCR defaults to false. The two flags sit under
        // separate keys, and neither setter changes the other.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsUseServerOCR, true);
    }
    public static void setUseServerOCR(Context ii_context, boolean ii_useServerOCR) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsUseServerOCR, ii_useServerOCR);
        editor.apply();
    }

    public static boolean getShouldShowEditTileTutorialDialog(Context ii_context) {
        // Defaults to true, so the flag reads as on until
        // setShouldShowEditTileTutorialDialog(false) is stored.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sPrefsShouldShowEditTileTutorialDialog, true);
    }
    public static void setShouldShowEditTileTutorialDialog(Context ii_context, boolean ii_shouldShowEditTileTutorialDialog) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sPrefsShouldShowEditTileTutorialDialog, ii_shouldShowEditTileTutorialDialog);
        editor.apply();
    }

    public static boolean getShowJpegWarningDialog(Context ii_context) {
        // Reads the key in sPrefsShowJpegDialog and defaults to true.
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getBoolean(sPrefsShowJpegDialog, true);
    }
    public static void setShowJpegWarningDialog(Context ii_context, boolean ii_show) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putBoolean(sPrefsShowJpegDialog, ii_show);
        editor.apply();
    }

    /**
     * Defaults to true, like getShowTraceExpired, but each has its own key.
     */
    public static boolean getShowTraceIntro(Context ii_context) {
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getBoolean(sPrefsShowTraceIntro, true);
    }
    public static void setShowTraceIntro(Context ii_context, boolean ii_show) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putBoolean(sPrefsShowTraceIntro, ii_show);
        editor.apply();
    }

    /**
     * Defaults to true; storing false through setShowTraceExpired has no effect on
     * getShowTraceIntro.
     */
    public static boolean getShowTraceExpired(Context ii_context) {
        return PreferenceManager.getDefaultSharedPreferences(ii_context).getBoolean(sPrefsShowTraceExpired, true);
    }
    public static void setShowTraceExpired(Context ii_context, boolean ii_show) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context).edit();
        editor.putBoolean(sPrefsShowTraceExpired, ii_show);
        editor.apply();
    }

    public static boolean getSwitchTrainingShown(Context ii_context) {
        // Defaults to false until setSwitchTrainingShown(true) is stored.
        return PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).getBoolean(sSwitchTrainingShown, false);
    }
    public static void setSwitchTrainingShown(Context ii_context, boolean ii_switchTrainingShown) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ii_context.getApplicationContext()).edit();
        editor.putBoolean(sSwitchTrainingShown, ii_switchTrainingShown);
        editor.apply();
    }



}
