/*
 * Builds the app's settings screen: it inflates the layout, fills each control from the stored
 * Preferences, and writes each change back as soon as the user makes it. Game, dictionary and
 * gallery width each use a button whose left icon shows the stored choice. Tapping the button
 * opens a picker dialog under a fixed tag. When a choice is made, a listener updates the icon,
 * stores the choice and dismisses the dialog by finding it under that same tag. After the fragment
 * is recreated, onCreateView attaches the new listeners to any picker dialogs still held by the
 * fragment manager. The upgrade, restore and reset-training buttons only open confirmation
 * dialogs. Support opens an email with device details, and onResume/onPause animate the panel and
 * refresh the shake box and upgrade button.
 */
package com.sytetor.snapcheats.wwf;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetor.snapcheats.common.AppStore;
import com.sytetor.snapcheats.common.solver.GalleryWidth;
import com.sytetor.snapcheats.common.ui.GenericDialogFragment;
import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.billing.Feature;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.solver.Dictionary;
import com.sytetor.snapcheats.wwf.solver.Game;
import com.sytetor.snapcheats.wwf.ui.DictionarySelectDialogFragment;
import com.sytetor.snapcheats.wwf.ui.GalleryWidthSelectDialogFragment;
import com.sytetor.snapcheats.wwf.ui.GameSelectDialogFragment;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

import java.util.Calendar;
import java.util.Locale;

public class SettingsFragment extends Fragment {
	
	/**
	 * Screen name reported through sendScreenView each time onResume runs.
	 */
	private static final String ANALYTICS_NAME = "SettingsFragment";

	public final static String FRAGMENT_NAME = "settings_fragment";

	/**
	 * Each dialog tag is used both to show the dialog and to find it again later. The selection
	 * listeners dismiss their picker by this tag, and onCreateView reattaches listeners by it, so
	 * the tag used in show and in findFragmentByTag must stay the same.
	 */
	public static final String GAME_DIALOG_KEY = "game_dialog_key";
	public static final String DICTIONARY_DIALOG_KEY = "dictionary_dialog_key";
	public static final String GALLERY_WIDTH_DIALOG_KEY = "gallery_width_gallery_dialog_key";
	/**
	 * Used only to show the legal dialog; nothing looks it up again.
	 */
	public static final String LEGAL_DIALOG_KEY = "legal_dialog_key";
	/**
	 * Tag for the warning shown when screenshot deletion is switched on.
	 */
	public static final String WARN_USERS_ABOUT_DELETE_DIALOG_KEY = "warn_users_about_delete_dialog_key";

	/**
	 * Counts taps on the about text; from the tenth tap on, the hidden debug checkbox is made
	 * visible. The counter is a field of the fragment, not the view, so a later onCreateView on
	 * the same instance does not reset it.
	 */
	private int mDebugClickCounter = 0;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * Shows the upgrade dialog for the ad-free feature. The message depends on two things: whether
	 * the feature price still equals the default_price string, and which store build this is
	 * (Constants.VERSION compared with AppStore.GOOGLE). No yes/no handling is set here; the
	 * dialog is only shown, under "remove_ads_dialog".
	 */
	private void onRemoveAdsTapped() {
		AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "remove_ads");

		GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(getActivity());
		builder.setTitle(R.string.upgrade);
		builder.setTitleImage(R.drawable.inset_pro_dialog);
		Feature feature = Feature.AD_FREE;
		// When the stored price matches the default_price text, a message without a price is used;
		// otherwise the price text is formatted into the message.
		if (BillingState.getFeaturePrice(feature).equals(getString(R.string.default_price))) {
			if (Constants.VERSION == AppStore.GOOGLE) {
				builder.setMessage(R.string.upgrade_no_price_msg_google);
			} else {
				builder.setMessage(R.string.upgrade_no_price_msg);
			}
		} else {
			if (Constants.VERSION == AppStore.GOOGLE) {
				// The price is fetched again here rather than reused from the check above.
				builder.setMessage(String.format(getString(R.string.upgrade_msg_google), BillingState.getFeaturePrice(feature)));
			} else {
				builder.setMessage(String.format(getString(R.string.upgrade_msg), BillingState.getFeaturePrice(feature)));
			}
		}
		builder.setPositiveButton(getString(R.string.yes));
		builder.setNegativeButton(getString(R.string.no));
		GenericDialogFragment dialog = builder.create();
		dialog.show(getFragmentManager(), "remove_ads_dialog");
	}

	/**
	 * Only asks for confirmation under "reset_training_dialog"; nothing is reset in this method.
	 */
	private void onResetTrainingButtonTapped() {
		AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "reset_tile_training");

		GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(getActivity());
		builder.setTitle(R.string.reset_tile_training);
		builder.setTitleImage(R.drawable.inset_reset_dialog);
		builder.setMessage(R.string.reset_tile_training_msg);
		builder.setPositiveButton(getString(R.string.yes));
		builder.setNegativeButton(getString(R.string.no));
		GenericDialogFragment dialog = builder.create();
		dialog.show(getFragmentManager(), "reset_training_dialog");
	}

	/**
	 * Same pattern as the reset dialog: the confirmation is shown under "restore_purchase_dialog",
	 * and no restore work happens here.
	 */
	private void onRestorePurchasesButtonTapped() {
		AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "restore_purchases");

		GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(getActivity());
		builder.setTitle(R.string.restore);
		builder.setTitleImage(R.drawable.inset_restore_purchases_dialog);
		builder.setMessage(R.string.restore_purchases_msg);
		builder.setPositiveButton(getString(R.string.yes));
		builder.setNegativeButton(getString(R.string.no));
		GenericDialogFragment dialog = builder.create();
		dialog.show(getFragmentManager(), "restore_purchase_dialog");
	}

	/**
	 * Opens a mail chooser with a prefilled support message that lists device, app and OCR
	 * settings.
	 */
	private void onSupportButtonTapped() {
		AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "support");

		// Figure out what version we're using
		String appVersionString;
		try {
			// Reads this app's own versionName; if the package lookup fails, "?.?.?" is used
			// instead so the message can still be built.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			appVersionString = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AboutDialog", "Package name not found!");
			appVersionString = "?.?.?";
		}

		// Its right and bottom values are reported as the usable width and height; for example,
		// right 1080 and bottom 2220 are formatted as "1080x2220".
		StatusBarMetrics statusBarMetrics = StatusBarMetrics.getStatusBarMetrics(getActivity());

		// Figure out message
		String appVersion = getString(R.string.email_message, getString(R.string.app_name), appVersionString);
		String manufacturer = Build.MANUFACTURER;
		String product = Build.PRODUCT;
		String model = Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;
		String usableDeviceWidthHeight = String.format(Locale.getDefault(), "%dx%d", statusBarMetrics.getRight(), statusBarMetrics.getBottom());
		String selectedGamePackage = QuickSwitch.getSelectedGameName(getActivity());
		// Gives "Not installed" when the selected game package cannot be found.
		String selectedAppVersionNumber = getSelectedAppVersionNumber();
		float density = getResources().getDisplayMetrics().density;
		boolean useServerOCR = Preferences.getUseServerOCR(getActivity().getApplicationContext());
		boolean forceServerOCR = Preferences.getForceServerOCR(getActivity().getApplicationContext());
		// The text begins with two newlines and ends with an open "Any other notes?: " label, so
		// the device details come after whatever is typed at the top.
		String message =
			"\n\n" +
			"Support Information " + appVersion + "\n" +
			"Manufacturer: " + manufacturer + "\n" +
			"Product: " + product + "\n" +
			"Model: " + model + "\n" +
			"Android Version: " + androidVersion + "\n" +
			"Useable Device Width/Height: " + usableDeviceWidthHeight + "\n" +
			"Snap Assist: WWF Version: " + appVersionString + "\n" +
			"Words With Friends Package: " + selectedGamePackage + "\n" +
			"Words With Friends Version: " + selectedAppVersionNumber + "\n" +
			"Density: " + density + "\n" +
			"Server OCR Enabled: " + useServerOCR + "\n" +
			"Force Server OCR Enabled: " + forceServerOCR + "\n" +
			"Support Identifier: sc_android_wwf" + "\n" +
			"\n" +
			"Any other notes?: ";

		// A plain-text ACTION_SEND with recipient, subject and body as standard extras; any app
		// that handles that type can appear in the chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_address)});
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
		intent.putExtra(Intent.EXTRA_TEXT, message);

		try {
			// If no activity can take the intent, startActivity throws ActivityNotFoundException,
			// and a short toast is shown instead.
			startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), getString(R.string.email_error_no_client), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the package manager for the versionName of the game package picked in QuickSwitch. The
	 * fallback is set before the lookup, so a NameNotFoundException simply leaves "Not installed"
	 * as the result.
	 */
	public String getSelectedAppVersionNumber() {
		String selectedGame = QuickSwitch.getSelectedGamePackageName(getActivity());
		PackageManager packageManager = getActivity().getPackageManager();
		String selectedAppVersionNumber = "Not installed";
		try {
			selectedAppVersionNumber = packageManager.getPackageInfo(selectedGame, 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			// Do nothing, we already set it to not installed above
		}
		return selectedAppVersionNumber;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_settings, container, false);

		((FrameLayout) view.findViewById(R.id.layout_settings_background)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		((ImageButton) view.findViewById(R.id.imagebutton_fragment_settings)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		// Setup the game selection preferences
		final Button gameButton = view.findViewById(R.id.button_selected_game);

		// Setup the initial button state
		Drawable game_drawable;
		// The initial icon comes from the stored game; any value not listed falls back to the
		// classic icon.
		Game game = Preferences.getSelectedGame(getActivity());
		switch (game) {
			case WWF1Game:
				game_drawable = getActivity().getResources().getDrawable(R.drawable.ic_wwfclassic);
				break;
			case WWF2Game:
				game_drawable = getActivity().getResources().getDrawable(R.drawable.ic_wwfmodern);
				break;
			case WWF3Game:
				game_drawable = getActivity().getResources().getDrawable(R.drawable.ic_wwf2);
				break;
			case WWFFBGame:
				game_drawable = getActivity().getResources().getDrawable(R.drawable.ic_wwf_fbm);
				break;
			default:
				game_drawable = getActivity().getResources().getDrawable(R.drawable.ic_wwfclassic); // Set a default
		}
		// Only the left (start) drawable is set; the other three sides are cleared to null.
		gameButton.setCompoundDrawablesWithIntrinsicBounds(game_drawable, null, null, null);

		// Setup the call back for game selection
		final SelectGameListener gameListener = new SelectGameListener() {
			@Override
			public void onGameSelected(Game game) {
				// Runs when a game is picked. In order, it updates the icon, clears the user
				// tile-training file, stores the game, marks that a game has been chosen, then
				// dismisses the picker. The picker is found under GAME_DIALOG_KEY and dismissed
				// with no null check, so this assumes the dialog is still registered under that
				// tag.
				Drawable game_drawable;
				switch (game) {
					case WWF1Game:
						game_drawable = getActivity().getResources().getDrawable(R.drawable.ic_wwfclassic);
						break;
					case WWF2Game:
						game_drawable = getActivity().getResources().getDrawable(R.drawable.ic_wwfmodern);
						break;
					case WWF3Game:
						game_drawable = getActivity().getResources().getDrawable(R.drawable.ic_wwf2);
						break;
					case WWFFBGame:
						game_drawable = getActivity().getResources().getDrawable(R.drawable.ic_wwf_fbm);
						break;
					default:
						game_drawable = getActivity().getResources().getDrawable(R.drawable.ic_wwfmodern); // Set a default
				}
				gameButton.setCompoundDrawablesWithIntrinsicBounds(game_drawable, null, null, null);

				// The training file is reset on every pick, even when the same game is chosen
				// again.
				ScreenshotTools.resetUserTrainingFile(getActivity());

				Preferences.setSelectedGame(getActivity(), game);
				Preferences.setHasSelectedAGame(getActivity(), true);

				GameSelectDialogFragment fragment = (GameSelectDialogFragment) getFragmentManager().findFragmentByTag(GAME_DIALOG_KEY);
				fragment.dismiss();
			}
		};

		// Build a callback to invoke when the button is clicked
		gameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is set before show, so the dialog already has its callback when it
				// appears; it is shown through the activity's fragment manager.
				GameSelectDialogFragment fragment = GameSelectDialogFragment.newInstance(false);
				fragment.setSelectGameListener(gameListener);
				fragment.show(getActivity().getFragmentManager(), GAME_DIALOG_KEY);
			}
		});

		// Setup the dictionary preferences
		final Button dictionaryButton = view.findViewById(R.id.button_selected_dictionary);

		// Setup the initial button state
		Drawable dictionary_drawable;
		// EnableDictionary maps to the US icon and WWFBritishDictionary to the UK icon; any other
		// value uses the combined US/UK icon.
		Dictionary dictionary = Preferences.getSelectedDictionary(getActivity());
		switch (dictionary) {
			case EnableDictionary:
				dictionary_drawable = getActivity().getResources().getDrawable(R.drawable.ic_dict_usa);
				break;
			case WWFBritishDictionary:
				dictionary_drawable = getActivity().getResources().getDrawable(R.drawable.ic_dict_uk);
				break;
			default:
				dictionary_drawable = getActivity().getResources().getDrawable(R.drawable.ic_dict_usuk); // Set a default
		}
		dictionaryButton.setCompoundDrawablesWithIntrinsicBounds(dictionary_drawable, null, null, null);

		// Setup call back on completion
		final SelectDictionaryListener dictionaryListener = new SelectDictionaryListener() {
			@Override
			public void onDictionarySelected(Dictionary dictionary) {
				Drawable dictionary_drawable;
				switch (dictionary) {
					case EnableDictionary:
						dictionary_drawable = getActivity().getResources().getDrawable(R.drawable.ic_dict_usa);
						break;
					case WWFBritishDictionary:
						dictionary_drawable = getActivity().getResources().getDrawable(R.drawable.ic_dict_uk);
						break;
					default:
						dictionary_drawable = getActivity().getResources().getDrawable(R.drawable.ic_dict_usuk); // Set a default
				}
				dictionaryButton.setCompoundDrawablesWithIntrinsicBounds(dictionary_drawable, null, null, null);

				// The new choice is saved before the solver is asked to reload its dictionary.
				Preferences.setSelectedDictionary(getActivity(), dictionary);

				// The application context is cast to SnapAssistWwfApplication to reach the shared
				// solver instance.
				SnapAssistWwfApplication app = (SnapAssistWwfApplication) getActivity().getApplicationContext();
				app.getSolver().reloadDictionary();

				DictionarySelectDialogFragment fragment = (DictionarySelectDialogFragment) getFragmentManager().findFragmentByTag(DICTIONARY_DIALOG_KEY);
				// Dismissed by DICTIONARY_DIALOG_KEY with no null check, the same as the game
				// picker.
				fragment.dismiss();

			}
		};

		// Build a callback to invoke when the button is clicked
		dictionaryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Start the fragment
				DictionarySelectDialogFragment fragment = DictionarySelectDialogFragment.newInstance();
				fragment.setSelectDictionaryListener(dictionaryListener);
				fragment.show(getFragmentManager(), DICTIONARY_DIALOG_KEY);
			}
		});

		// Setup the gallery width preferences
		final Button galleryWidthButton = view.findViewById(R.id.button_gallery_width);

		// Setup the initial button state
		Drawable galleryWidthDrawable;
		// THREE and FOUR get their own numbered circle icons; every other width shows circle_2.
		GalleryWidth galleryWidth = Preferences.getSelectedGalleryWidth(getActivity());

		switch (galleryWidth) {
			case THREE:
				galleryWidthDrawable = getActivity().getResources().getDrawable(R.drawable.circle_3);
				break;
			case FOUR:
				galleryWidthDrawable = getActivity().getResources().getDrawable(R.drawable.circle_4);
				break;
			default:
				galleryWidthDrawable = getActivity().getResources().getDrawable(R.drawable.circle_2);
				break;
		}
		galleryWidthButton.setCompoundDrawablesWithIntrinsicBounds(galleryWidthDrawable, null, null, null);

		// Setup the call back for gallery width selection
		final SelectGalleryWidthListener galleryWidthListener = new SelectGalleryWidthListener() {
			@Override
			public void onGalleryWidthSelected(GalleryWidth galleryWidth) {
				Drawable galleryWidth_drawable;
				switch (galleryWidth) {
					case THREE:
						galleryWidth_drawable = getActivity().getResources().getDrawable(R.drawable.circle_3);
						break;
					case FOUR:
						galleryWidth_drawable = getActivity().getResources().getDrawable(R.drawable.circle_4);
						break;
					default:
						galleryWidth_drawable = getActivity().getResources().getDrawable(R.drawable.circle_2);
						break;
				}
				galleryWidthButton.setCompoundDrawablesWithIntrinsicBounds(galleryWidth_drawable, null, null, null);

				Preferences.setSelectedGalleryWidth(getActivity(), galleryWidth);

				GalleryWidthSelectDialogFragment fragment = (GalleryWidthSelectDialogFragment) getFragmentManager().findFragmentByTag(GALLERY_WIDTH_DIALOG_KEY);
				fragment.dismiss();
			}
		};

		// Build a callback to invoke when the button is clicked
		galleryWidthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GalleryWidthSelectDialogFragment fragment = GalleryWidthSelectDialogFragment.newInstance();
				fragment.setSelectGalleryWidthListener(galleryWidthListener);
				fragment.show(getFragmentManager(), GALLERY_WIDTH_DIALOG_KEY);
			}
		});

		final CheckBox deleteScreenshotsBox = view.findViewById(R.id.delete_screenshots_cb);
		// Every checkbox here is set from Preferences before its listener is attached, so filling
		// in the initial state does not write preferences back, send analytics or open dialogs.
		deleteScreenshotsBox.setChecked(Preferences.getDeleteScreenshots(getActivity()));
		deleteScreenshotsBox.setOnCheckedChangeListener((compoundButton, checked) -> {
			Preferences.setDeleteScreenshots(getActivity(), checked);
			// The warning appears only when the box is turned on and the device runs Android 10
			// (Q) or later; the preference has already been saved either way.
			if (checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(getActivity());
				builder.setMessage(R.string.delete_warning_message);
				builder.setCancelable(true);
				builder.setNeutralButton(getString(R.string.close));
				GenericDialogFragment dialog = builder.create();
				dialog.show(getFragmentManager(), WARN_USERS_ABOUT_DELETE_DIALOG_KEY);
			}
		});

		final CheckBox useColoredTilesBox = view.findViewById(R.id.use_colored_tiles_cb);
		useColoredTilesBox.setChecked(Preferences.getUseColoredTiles(getActivity()));
		useColoredTilesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				Preferences.setUseColoredTiles(getActivity(), checked);
			}
		});

		final CheckBox shakeBox = view.findViewById(R.id.shake_for_screenshot_cb);
		shakeBox.setChecked(Preferences.getShakeForScreenshot(getActivity()));
		shakeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				// Turning this on opens ScreenshotPermissionActivity with switch_to_game false.
				// Because the listener stays attached, the setChecked in onResume fires it
				// whenever the stored value differs from the box, which saves that value again and
				// opens the activity if it became true.
				Preferences.setShakeForScreenshot(getActivity(), checked);
				if (checked) {
					Intent intent = new Intent(getActivity(), ScreenshotPermissionActivity.class);
					intent.putExtra("switch_to_game", false);
					startActivity(intent);
				}
			}
		});

		// Read once here. The force box is made visible only when server OCR is on; the
		// use-server-OCR listener changes its visibility later.
		final boolean useServerOCR = Preferences.getUseServerOCR(getActivity());

		final CheckBox forceServerOCRBox = view.findViewById(R.id.force_server_ocr);
		forceServerOCRBox.setChecked(Preferences.getForceServerOCR(getActivity()));
		forceServerOCRBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				// Sends an on or off analytics event, then saves the new force setting.
				if (checked) {
					AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "force_server_ocr_on");
				} else {
					AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "force_server_ocr_off");
				}

				Preferences.setForceServerOCR(getActivity(), checked);
			}
		});
		if (useServerOCR) {
			forceServerOCRBox.setVisibility(View.VISIBLE);
		}

		final CheckBox useServerOCRBox = view.findViewById(R.id.use_server_ocr);
		useServerOCRBox.setChecked(useServerOCR);
		useServerOCRBox.setOnCheckedChangeListener((compoundButton, checked) -> {
			// The first toggle in either direction sets hasEnabledServerOCR; this code only ever
			// sets that flag to true.
			if (!Preferences.getHasEnabledServerOCR(getActivity())) {
				Preferences.setHasEnabledServerOCR(getActivity(), true);
			}
			Preferences.setUseServerOCR(getActivity(), checked);
			// Turning server OCR off hides the force box and unchecks it. If the force box was
			// checked, that uncheck fires its listener, which logs force_server_ocr_off and saves
			// false. Turning it on only shows the force box and leaves its checked state as it
			// was.
			if (!checked) {
				AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "use_server_ocr_off");
				forceServerOCRBox.setVisibility(View.GONE);
				forceServerOCRBox.setChecked(false);
			} else {
				AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "use_server_ocr_on");
				forceServerOCRBox.setVisibility(View.VISIBLE);
			}
		});

		final CheckBox debugBox = view.findViewById(R.id.debug_cb);
		debugBox.setChecked(Preferences.getDebugMode(getActivity()));
		debugBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				Preferences.setDebugMode(getActivity(), checked);
			}
		});
		// The debug box is visible when debug mode is already on; otherwise it appears only after
		// ten taps on the about text.
		if (Preferences.getDebugMode(getActivity())) {
			debugBox.setVisibility(View.VISIBLE);
		}

		Button dictionaryManagementButton = view.findViewById(R.id.button_dictionary_management);
		dictionaryManagementButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logs the tap, then opens DictionaryManagementActivity.
				AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "dictionary_management");

				Intent intent = new Intent(getActivity(), DictionaryManagementActivity.class);
				startActivity(intent);
			}
		});

		// Upgrade Button
		Button upgradeButton = view.findViewById(R.id.button_upgrade);
		upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This sends an "upgrade" event, and onRemoveAdsTapped then sends "remove_ads", so
				// one tap records two events.
				AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "upgrade");

				onRemoveAdsTapped();
			}
		});

		// Restore Purchases
		Button restoreButton = view.findViewById(R.id.button_restore);
		restoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRestorePurchasesButtonTapped();
			}
		});

		// Reset Training Button
		Button resetTrainingButton = view.findViewById(R.id.button_reset_tile_training);
		resetTrainingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onResetTrainingButtonTapped();
			}
		});

		// Privacy Button
		Button privacyButton = view.findViewById(R.id.button_privacy);
		// The privacy label is set here in code.
		privacyButton.setText(R.string.privacy_center);
		privacyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), PrivacyCenterActivity.class);
				startActivity(intent);
			}
		});

		// Support Button
		Button supportButton = view.findViewById(R.id.button_support);
		supportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSupportButtonTapped();
			}
		});

		// Legal Button
		TextView legalText = view.findViewById(R.id.textview_legal);
		// Colors the legal text with the view's default link color so it looks tappable.
		legalText.setTextColor(legalText.getLinkTextColors().getDefaultColor());
		legalText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LegalDialogFragment fragment = LegalDialogFragment.newInstance();
				fragment.show(getActivity().getFragmentManager(), LEGAL_DIALOG_KEY);
			}
		});

		// About
		TextView aboutText = view.findViewById(R.id.textview_about);
		String appVersionString;
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			appVersionString = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersionString = "?.?.?";
		}
		// The about text is formatted with the current calendar year and the app's versionName,
		// using the same "?.?.?" fallback as the support email.
		aboutText.setText(getString(R.string.about, Calendar.getInstance().get(Calendar.YEAR), appVersionString));
		aboutText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For example, the tenth tap makes mDebugClickCounter 10 and shows the debug box.
				// Later taps keep counting and set it visible again, which has no further effect.
				mDebugClickCounter++;
				if (mDebugClickCounter >= 10) {
					debugBox.setVisibility(View.VISIBLE);
				}
			}
		});

		// Reset the click listeners on any retained dialogs
		if (savedInstanceState != null) {
			// A non-null savedInstanceState means the fragment was recreated. Dialogs restored by
			// the fragment manager still exist, but their callbacks must be set again. Each one
			// found by its tag is given the listener just built, and that listener updates the
			// buttons of this new view. Dialogs that are not open are skipped.
			GameSelectDialogFragment gameDialogFragment = (GameSelectDialogFragment) getFragmentManager().findFragmentByTag(GAME_DIALOG_KEY);
			if (gameDialogFragment != null)
				gameDialogFragment.setSelectGameListener(gameListener);

			DictionarySelectDialogFragment dictionaryDialogFragment = (DictionarySelectDialogFragment) getFragmentManager().findFragmentByTag(DICTIONARY_DIALOG_KEY);
			if (dictionaryDialogFragment != null)
				dictionaryDialogFragment.setSelectDictionaryListener(dictionaryListener);

			GalleryWidthSelectDialogFragment galleryDialogFragment = (GalleryWidthSelectDialogFragment) getFragmentManager().findFragmentByTag(GALLERY_WIDTH_DIALOG_KEY);
			if (galleryDialogFragment != null)
				galleryDialogFragment.setSelectGalleryWidthListener(galleryWidthListener);
		}

		return view;
	}

	@Override
	public void onPause() {
		// Plays the slide-out on the panel and the fade-out on the background. It uses getView(),
		// so the view from onCreateView must still exist.
		super.onPause();

		final RelativeLayout layout = getView().findViewById(R.id.layout_settings_content);
		final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
		layout.startAnimation(animation);

		final FrameLayout frameLayout = getView().findViewById(R.id.layout_settings_background);
		final Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		frameLayout.startAnimation(animation2);
	}

	@Override
	public void onResume() {
		// Reports the screen view, then re-reads the shake preference in case it changed while
		// another activity was in front. It also replays the slide-in and fade-in animations.
		super.onResume();

		AnalyticsManager.sendScreenView(getActivity(), ANALYTICS_NAME);

		final CheckBox shakeBox = getView().findViewById(R.id.shake_for_screenshot_cb);
		shakeBox.setChecked(Preferences.getShakeForScreenshot(getActivity()));

		final RelativeLayout layout = getView().findViewById(R.id.layout_settings_content);
		final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
		layout.startAnimation(animation);

		final FrameLayout frameLayout = getView().findViewById(R.id.layout_settings_background);
		final Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		frameLayout.startAnimation(animation2);

		Button button = getView().findViewById(R.id.button_upgrade);

		// Once the app is upgraded, the button shows the thank-you text and is disabled; nothing
		// here turns it back on.
		if (BillingState.isAppUpgraded()) {
			button.setText(R.string.thank_you);
			button.setEnabled(false);
		}
	}
}
