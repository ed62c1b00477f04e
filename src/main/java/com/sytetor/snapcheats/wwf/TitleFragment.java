/*
 * Builds the title screen: a settings button, a rotating promo widget for other apps, and two
 * entry points, one that launches the in-game overlay and one that imports a screenshot from the
 * gallery. onCreateView wires every listener, fills the promo list, starts a Handler loop that
 * calls rotateNewSnapAssist every 5 seconds, and fetches the shared PermissionManager from the
 * application; onDestroy clears that loop. Both entry points run their permission checks through
 * PermissionManager, which may show a dialog or start a request instead of launching. onResume
 * then reads the manager's requesting flags plus goToGame and openedAppSettings to decide whether
 * to finish the launch through QuickSwitch, and it resets those flags so each return is handled
 * once.
 */
package com.sytetor.snapcheats.wwf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytetor.gdprmanager.GdprManager;
import com.sytetor.snapcheats.common.AppStore;
import com.sytetor.snapcheats.common.moresnapassist.MoreSnapAssist;
import com.sytetor.snapcheats.common.moresnapassist.MoreSnapAssistScrabbleGo;
import com.sytetor.snapcheats.common.moresnapassist.MoreSnapAssistWordBreaker;
import com.sytetor.snapcheats.common.moresnapassist.MoreSnapAssistWordChums;
import com.sytetor.snapcheats.common.moresnapassist.MoreSnapAssistWordWars;
import com.sytetor.snapcheats.common.moresnapassist.MoreSnapAssistWordfeud;
import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.solver.Game;
import com.sytetor.snapcheats.wwf.ui.EnableServerOCRDialogFragment;
import com.sytetor.snapcheats.wwf.util.PermissionManager;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the title screen background
 */
public class TitleFragment extends Fragment {

    /**
     * Screen name sent with the screen-view event each time onResume runs.
     */
    private static final String ANALYTICS_NAME = "TitleFragment";

    // True if the overlay should be launched when the fragment resumes
    private boolean goToGame = false;
    // Manager for handling permission requesting
    private PermissionManager permissionManager = null;

    // Arrays containing common MoreSnapAssist info
    public List<MoreSnapAssist> moreSnapAssistArray = new ArrayList<>();
    // The MoreSnapAssist info that is currently showing
    public MoreSnapAssist currentMoreSnapAssist = null;
    // Handle for widget updater timer
    public final Handler moreAppsButtonTimer = new Handler();
    // Request code for the overlay permission intent
    public static final int OVERLAY_PERMISSION_INTENT = 101;
    // True if we opened the settings page
    private boolean openedAppSettings = false;

    /**
     * Handles displaying the new MoreApps widget with a visual flip and updates the MoreApps widgets text
     */
    void displayNewSnapCheat() {
        // Needs the fragment's view to exist, because the widgets are looked up again from
        // getView() on every rotation rather than cached.
        View layout = getView();

        final ImageButton button = layout.findViewById(R.id.imagebutton_moreapps);

        final ImageView appIcon = layout.findViewById(R.id.imageview_moreapps_icon);
        final TextView alsoTryLabel = layout.findViewById(R.id.textview_moreapps_also_try);
        final TextView snapAssistColon = layout.findViewById(R.id.textview_moreapps_snap_assist_colon);
        final TextView gameName = layout.findViewById(R.id.textview_moreapps_game_name);

        // Fade out old widget
        Animation fadeOut = new AlphaAnimation(1, 0);
        // The fade takes 1000 ms; with the 1000 ms fade-in that follows, one rotation takes about
        // 2 seconds, well inside the 5-second timer period.
        fadeOut.setDuration(1000);
        // fillAfter keeps the views fully transparent after the fade ends, so the icon and text
        // swap below happens while nothing is visible instead of flashing back to full opacity
        // first.
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Animate the next widget fading into existence
                Animation fadeIn = new AlphaAnimation(0, 1);
                // Fade-in mirrors the fade-out: alpha 0 to 1 over 1000 ms, held at full opacity
                // afterwards by fillAfter.
                fadeIn.setDuration(1000);
                fadeIn.setFillAfter(true);

                // Position the widgets and text at the end of the old animation
                appIcon.setImageResource(getResources().getIdentifier(currentMoreSnapAssist.getAppIconName(),
                        "drawable", getActivity().getPackageName()));
                // The colon label comes from a string resource id and the game name from
                // getTargetName, both taken from the entry rotateNewSnapAssist has just made
                // current.
                snapAssistColon.setText(currentMoreSnapAssist.getMoreSnapAssistColonStringId());
                gameName.setText(currentMoreSnapAssist.getTargetName());

                // Start the widgets animation
                appIcon.startAnimation(fadeIn);
                // alsoTryLabel keeps its text; it fades with the others so the whole widget
                // appears to change at once.
                alsoTryLabel.startAnimation(fadeIn);
                snapAssistColon.startAnimation(fadeIn);
                gameName.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Start the widgets fade out animation
        appIcon.startAnimation(fadeOut);
        // All four views share the one fadeOut instance, and its end listener drives the swap and
        // fade-in for the whole widget.
        alsoTryLabel.startAnimation(fadeOut);
        snapAssistColon.startAnimation(fadeOut);
        gameName.startAnimation(fadeOut);
    }

    /**
     * Gallery import entry point, called directly or after the server OCR dialog; it needs
     * permissionManager, which onCreateView assigns.
     */
    public void importScreenshot() {
        // Saves the status bar metrics measured from this activity into StatusBarMetrics before
        // any dialog or gallery screen is shown.
        StatusBarMetrics.setSavedStatusBarMetrics(StatusBarMetrics.getStatusBarMetrics(getActivity()));

        if (permissionManager.doesNotHaveImagePermission()) {
            // Without image permission only the explanation is shown; the gallery is not opened in
            // this call.
            permissionManager.showImagePermissionExplanation("storage_permissions_gallery_dialog");
            // If user has already granted permission, then show gallery
        } else {
            Intent intent = new Intent(getActivity(), GalleryActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Get the layout inflater
        View view = inflater.inflate(R.layout.fragment_title, container, false);

        // Set the button that opens the settings page
        final ImageButton settingsButton = view.findViewById(R.id.imagebutton_settings);
        // Settings is added on top of the title in R.id.container rather than replacing it, and
        // the back-stack entry lets Back remove it again.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "settings");
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // set the custom animations
                ft.setCustomAnimations(R.animator.fragment_delay, R.animator.fragment_delay, R.animator.fragment_delay, R.animator.fragment_delay);
                // add the settings fragment to the container
                ft.add(R.id.container, SettingsFragment.newInstance(), "settings_fragment");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // Populate More Snap Assist array
        moreSnapAssistArray.add(new MoreSnapAssistScrabbleGo());
        moreSnapAssistArray.add(new MoreSnapAssistWordBreaker());
        moreSnapAssistArray.add(new MoreSnapAssistWordfeud());
        moreSnapAssistArray.add(new MoreSnapAssistWordChums());
        // List order sets the rotation order: entry 0 is shown first, and rotateNewSnapAssist
        // walks forward and wraps back to it.
        moreSnapAssistArray.add(new MoreSnapAssistWordWars());

        // Pick the first on the list as the currently displayed More Snap Assist widget
        currentMoreSnapAssist = moreSnapAssistArray.get(0);

        // Sets the more apps button
        final ImageButton moreAppsButton = view.findViewById(R.id.imagebutton_moreapps);

        final ImageView moreAppsIcon = view.findViewById(R.id.imageview_moreapps_icon);
        final TextView moreAppsAlsoTry = view.findViewById(R.id.textview_moreapps_also_try);
        final TextView snapAssistColon = view.findViewById(R.id.textview_moreapps_snap_assist_colon);
        final TextView gameName = view.findViewById(R.id.textview_moreapps_game_name);

        // getIdentifier looks up a drawable by the entry's icon name in this app's package; an
        // unknown name yields 0.
        moreAppsIcon.setImageResource(getResources().getIdentifier(currentMoreSnapAssist.getAppIconName(),
                "drawable", getActivity().getPackageName()));
        snapAssistColon.setText(currentMoreSnapAssist.getMoreSnapAssistColonStringId());
        gameName.setText(currentMoreSnapAssist.getTargetName());

        // The icon and labels sit over the more-apps image button; making them non-focusable,
        // non-clickable and non-long-clickable lets touches on them fall through to the button's
        // listener.
        moreAppsIcon.setFocusable(false);
        moreAppsAlsoTry.setFocusable(false);
        snapAssistColon.setFocusable(false);
        gameName.setFocusable(false);

        moreAppsIcon.setClickable(false);
        moreAppsAlsoTry.setClickable(false);
        snapAssistColon.setClickable(false);
        gameName.setClickable(false);

        moreAppsIcon.setLongClickable(false);
        moreAppsAlsoTry.setLongClickable(false);
        snapAssistColon.setLongClickable(false);
        gameName.setLongClickable(false);

        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics and the store link both use whichever entry is current at tap time,
                // which the timer may have changed since the widget was last drawn.
                AnalyticsManager.sendEvent(getActivity().getApplicationContext(), "user_action", "more_snap_cheats_button_press", currentMoreSnapAssist.getAppName());

                String googlePlayId = currentMoreSnapAssist.getGooglePlayId();
                Intent appIntent;

                // GOOGLE and GOOGLE_OVERLAY builds open a market: details link; every other
                // AppStore value opens an http store page keyed by the same id.
                if (Constants.VERSION == AppStore.GOOGLE ||
                        Constants.VERSION == AppStore.GOOGLE_OVERLAY) {
                    // The referrer value is already URL-encoded: utm_source%3D decodes to
                    // utm_source= followed by this app's package name, so the store receives it as
                    // one referrer parameter.
                    appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("".concat("market://details?id=").concat(googlePlayId).concat("&referrer=").concat("utm_source%3D").concat(getActivity().getPackageName())));
                } else {
                    appIntent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://www.amazon.com/gp/mas/dl/android?p="
                                    + googlePlayId));
                }

                // NEW_TASK starts the store app in its own task.
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(appIntent);
            }
        });

        // Set timer to update the widget every 5 seconds
        Runnable widgetUpdaterTimer = new Runnable() {
            @Override
            public void run() {
                rotateNewSnapAssist();
                // Each run rotates the widget and then re-posts itself, so the loop repeats every
                // 5000 ms until onDestroy removes all callbacks from the Handler.
                moreAppsButtonTimer.postDelayed(this, 5000);
            }
        };
        // The first rotation happens 5 seconds after the view is created, so entry 0 stays on
        // screen until then.
        moreAppsButtonTimer.postDelayed(widgetUpdaterTimer, 5000);

        // Sets the textbox to switch to the game
        final TextView switchText = view.findViewById(R.id.textview_switch);
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "snap_to_game");
                // Metrics are saved here as well as in importScreenshot, so both paths record them
                // before their permission checks run.
                StatusBarMetrics.setSavedStatusBarMetrics(StatusBarMetrics.getStatusBarMetrics(getActivity()));
                switchToGame();
            }
        });

        // Sets the textbox to import a screenshot
        final TextView importText = view.findViewById(R.id.textview_import);
        importText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "import_screenshot");

                // Only the WWFFBGame game with server OCR turned off goes through the dialog; any
                // other game, or server OCR already on, imports straight away.
                if (Preferences.getSelectedGame(getActivity().getApplicationContext()) == Game.WWFFBGame && !Preferences.getUseServerOCR(getActivity().getApplicationContext())) {
                    EnableServerOCRDialogFragment enableServerOCRDialog = EnableServerOCRDialogFragment.newInstance(true);
                    enableServerOCRDialog.setServerOCRDialogClosedListener(new EnableServerOCRDialogFragment.ServerOCRDialogClosedListener() {
                        @Override
                        public void onServerOCRDialogClosed(boolean fUseServerOCR) {
                            // The user's choice is saved first; declining leaves server OCR off,
                            // so the next tap on import shows this dialog again.
                            Preferences.setUseServerOCR(getActivity().getApplicationContext(), fUseServerOCR);

                            if (fUseServerOCR) {
                                importScreenshot();
                            }
                        }
                    });
                    FragmentManager fm = getActivity().getFragmentManager();
                    enableServerOCRDialog.show(fm, "must_use_server_ocr_dialog");
                } else {
                    importScreenshot();
                }
            }
        });

        // The banner is made visible only when GdprManager reports a pending policy update;
        // otherwise it keeps the visibility set in the layout.
        if (GdprManager.hasPrivacyPolicyUpdate()) {
            showPrivacyPolicyUpdateView(view);
        }

        // permissionManager is assigned last, after every listener is set; the listeners and
        // onResume depend on it, and none of them runs until onCreateView has returned.
        permissionManager = ((SnapAssistWwfApplication) getActivity().getApplicationContext()).getPermissionManager();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, which stops the self-reposting
        // widget loop.
        moreAppsButtonTimer.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManager.sendScreenView(getActivity(), ANALYTICS_NAME);

        // Both overlay services are stopped each time this screen resumes, so coming back here
        // closes any overlay that is still running.
        Intent stopOverlayService = new Intent(getActivity(), OverlayService.class);
        getActivity().stopService(stopOverlayService);

        Intent stopNiceOverlayService = new Intent(getActivity(), NiceOverlayService.class);
        getActivity().stopService(stopNiceOverlayService);

        // Either requesting flag marks a return from a permission request; this branch decides
        // whether to finish the pending launch.
        if (permissionManager.isRequestingOverlayPermission() || permissionManager.isRequestingStoragePermission()) {

            // Continue only if the requested permissions have been granted
            if (!permissionManager.doesNotHaveImagePermission() &&
                    (Constants.VERSION == AppStore.GOOGLE || Settings.canDrawOverlays(getActivity().getApplicationContext()))) {
                // Reached only with image permission and, except on GOOGLE builds, overlay
                // permission; GOOGLE_OVERLAY builds still need canDrawOverlays.
                if (Preferences.getShakeForScreenshot(getActivity())) {
                    // With shake-to-screenshot on but the screenshot side not enabled, the shake
                    // setup screen is shown instead of launching.
                    if (!OverlayService.isScreenshotEnabled()) {
                        permissionManager.showShakeScreenshotActivity();
                    } else {
                        // The launch is held back while a notification permission request is
                        // pending or when settings were opened from here, so those returns don't
                        // start the overlay.
                        if (!permissionManager.isRequestingNotificationPermission() && !openedAppSettings) {
                            QuickSwitch.onQuickSwitch(getActivity(), null, false);
                        }
                    }
                } else {
                    if (!permissionManager.isRequestingNotificationPermission() && !openedAppSettings) {
                        QuickSwitch.onQuickSwitch(getActivity(), null, false);
                    }
                }
            }
            // All three flags are cleared whether or not the launch happened, so the next resume
            // doesn't take this branch again.
            permissionManager.setRequestingOverlayPermission(false);
            permissionManager.setRequestingNotificationPermission(false);
            permissionManager.setRequestingStoragePermission(false);
        } else if (goToGame) {
            // This path does no permission checks of its own; the requesting flags are cleared so
            // a stale flag can't send a later resume into the branch above.
            permissionManager.setRequestingOverlayPermission(false);
            permissionManager.setRequestingNotificationPermission(false);
            permissionManager.setRequestingStoragePermission(false);
            // Launch the overlay
            QuickSwitch.onQuickSwitch(getActivity(), null, false);
            // Reset so that each setGoToGame(true) launches the overlay only once.
            goToGame = false;
        }

        // openedAppSettings suppresses the launch for one resume only, because it is cleared on
        // every resume.
        openedAppSettings = false;
    }

    /**
     * Rotate to the next Snap Assist widget
     */
    void rotateNewSnapAssist() {
        //Rotate array forward
        int newIndex = moreSnapAssistArray.indexOf(currentMoreSnapAssist) + 1;

        // indexOf returns -1 when the current entry isn't in the list, which gives 0; with five
        // entries, index 4 becomes 5, which wraps to 0.
        if (newIndex >= moreSnapAssistArray.size()) {
            newIndex = 0;
        }

        currentMoreSnapAssist = moreSnapAssistArray.get(newIndex);
        // The current entry changes now, but displayNewSnapCheat reads it only when the fade-out
        // ends, so the icon and text change one second later.
        displayNewSnapCheat();
    }

    public void setGoToGame(boolean goToGame) {
        // Read and cleared by the next onResume, which then launches the overlay if no permission
        // request is pending.
        this.goToGame = goToGame;
    }

    public void setGoToSettings(boolean goToSettings) {
        // Sets openedAppSettings, which keeps the next onResume from launching the overlay after a
        // permission return.
        this.openedAppSettings = goToSettings;
    }

    public void showPrivacyPolicyUpdateView(View rootView) {
        final ConstraintLayout privacyBanner = rootView.findViewById(R.id.privacy_policy_banner);
        // Once shown, the banner stays until the close button hides it.
        privacyBanner.setVisibility(View.VISIBLE);

        TextView title = rootView.findViewById(R.id.privacy_policy_banner_title_label);
        title.setText(R.string.privacy_policy_update);
        TextView message = rootView.findViewById(R.id.privacy_policy_banner_message);
        message.setClickable(true);
        // LinkMovementMethod makes the links in the HTML message tappable; Html.fromHtml turns
        // them into link spans for it to act on.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setText(Html.fromHtml(getString(R.string.privacy_policy_msg)));
        Button buttonClose = rootView.findViewById(R.id.privacy_policy_banner_close_button);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the update as viewed in GdprManager, then hides the banner with GONE so
                // it no longer takes layout space.
                GdprManager.setPrivacyPolicyUpdateViewed();
                privacyBanner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Checks run in this order: image permission, then overlay permission (skipped on GOOGLE
     * builds), then the shake screenshot setup if that setting is on, then notification
     * permission, and only then the overlay launch.
     */
    public void switchToGame() {
        if (permissionManager.doesNotHaveImagePermission()) {
            permissionManager.showImagePermissionExplanation("storage_permissions_dialog");
        } else if (Constants.VERSION == AppStore.GOOGLE ||
                Settings.canDrawOverlays(getActivity().getApplicationContext())) {
            if (Preferences.getShakeForScreenshot(getActivity())) {
                // Shake to screenshot is on, but the screenshot service isn't enabled
                if (!OverlayService.isScreenshotEnabled()) {
                    permissionManager.showShakeScreenshotActivity();
                } else {
                    // Check if we have permission to post notifications
                    if (permissionManager.doesNotHaveNotificationPermission() && !permissionManager.hasAskedForNotificationPermission()) {
                        // The explanation is shown only before the first notification request;
                        // after that the permission is requested directly, with no explanation.
                        permissionManager.showNotificationPermissionExplanation();
                    } else if (permissionManager.doesNotHaveNotificationPermission()) {
                        permissionManager.requestNotificationPermission();
                    } else {
                        // Launch the overlay
                        QuickSwitch.onQuickSwitch(getActivity(), null, false);
                    }
                }
            } else {
                // Same notification steps as the shake branch, without the screenshot service
                // check.
                if (permissionManager.doesNotHaveNotificationPermission() && !permissionManager.hasAskedForNotificationPermission()) {
                    permissionManager.showNotificationPermissionExplanation();
                } else if (permissionManager.doesNotHaveNotificationPermission()) {
                    permissionManager.requestNotificationPermission();
                } else {
                    // Launch the overlay
                    QuickSwitch.onQuickSwitch(getActivity(), null, false);
                }
            }
        } else if (!permissionManager.isRequestingOverlayPermission()) {
            // The overlay dialog is shown only when no overlay request is already under way, so
            // repeated taps don't stack dialogs.
            permissionManager.showOverlayPermissionDialog();
        }
    }
}
