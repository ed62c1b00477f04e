/*
 * Dialog shown when a screenshot could not be parsed: it shows a scaled-down preview of the
 * screenshot with Diagnose and Cancel buttons. newInstance stores the screenshot URI and the
 * unknown-tile count as fragment arguments. onCreateView reads them back and decodes the preview
 * at a size chosen from the screen-size class. Diagnose passes the same two values to
 * ScreenshotDoctorDialogFragment and then closes this dialog. onCreate sets a frameless style and
 * logs a screen view and an error event.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

public class ScreenParserErrorDialogFragment extends DialogFragment {
  /**
   * This is the public fragment tag under which the doctor dialog is shown.
   */
  public static final String SCREENSHOT_DOCTOR_DIALOG_KEY = "screenshot_doctor_dialog_key";
  private static final String ANALYTICS_NAME = "ScreenParserErrorDialogFragment";
  private static final String SCREENSHOT_URI_KEY = "screenshot_uri";
  private static final String UNKNOWN_TILE_COUNT_KEY = "unknown_tile_count";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set the style of the dialog
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);

    // Analytics
    AnalyticsManager.sendScreenView(getActivity(), ANALYTICS_NAME);
    AnalyticsManager.sendEvent(getActivity(), "app_flow", "screenshot_error", QuickSwitch.getSelectedGameName(getActivity()));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View dialogView = inflater.inflate(R.layout.dialog_screen_parser_error, container, false);
    // This relies on the arguments that newInstance sets; the URI travels as a string and is
    // parsed back here.
    final Uri screenshotUri = Uri.parse(getArguments().getString(SCREENSHOT_URI_KEY));
    final int unknownTileCount = getArguments().getInt(UNKNOWN_TILE_COUNT_KEY);

    Button diagnoseButton = dialogView.findViewById(R.id.sped_diagnose_button);
    Button cancelButton = dialogView.findViewById(R.id.sped_cancel_button);

    int sampleWidth;
    int sampleHeight;
    // The labeled block lets the large-screen branch skip the phone sizes, while both sample
    // dimensions are still definitely assigned before the decode.
    last:
    {
      Resources resources = getResources();

      // Decode screenshot at a smaller aspect
      boolean isLargeScreen = ((getResources().getConfiguration().screenLayout
          & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);

      if (isLargeScreen) {
        // Large screens ask for a wide 256x160 dp sample, and other screens for a tall 125x175 dp
        // one. Both are converted to pixels using the display metrics.
        sampleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, resources.getDisplayMetrics());
        sampleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, resources.getDisplayMetrics());

        break last;
      }

      sampleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, resources.getDisplayMetrics());
      sampleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, resources.getDisplayMetrics());
    }
    Bitmap screenshotBitmap = ScreenshotTools.decodeSampledBitmapFromPath(getActivity(), screenshotUri, sampleWidth, sampleHeight);

    ImageView previewImageView = dialogView.findViewById(R.id.sped_screenshot_image);
    previewImageView.setImageBitmap(screenshotBitmap);

    diagnoseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsManager.sendEvent(getActivity(), "user_action", "button_press", "diagnose");
        // The doctor dialog gets the same URI and count, and it is shown before this dialog
        // dismisses itself.
        ScreenshotDoctorDialogFragment doctorDialog = ScreenshotDoctorDialogFragment.newInstance(screenshotUri, unknownTileCount);
        doctorDialog.show(getFragmentManager(), SCREENSHOT_DOCTOR_DIALOG_KEY);
        dismiss();
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    return dialogView;
  }

  /**
   * Builds the dialog with its arguments; use this method so that onCreateView finds the URI and
   * the count.
   */
  public static ScreenParserErrorDialogFragment newInstance(Uri screenshotUri, int unknownTileCount) {
    ScreenParserErrorDialogFragment instance = new ScreenParserErrorDialogFragment();

    Bundle args = new Bundle();
    args.putString(SCREENSHOT_URI_KEY, screenshotUri.toString());
    args.putInt(UNKNOWN_TILE_COUNT_KEY, unknownTileCount);
    instance.setArguments(args);

    return instance;
  }
}
