/*
 * Runs a non-cancelable dialog that walks the user through yes/no questions about why a screenshot
 * import failed. Each step shows the user's screenshot beside an example image of one problem.
 * "No" moves on to the next problem, and "yes" replaces the question with that problem's solution.
 * The last step offers to email support: it builds a plain-text report of device, app and OCR
 * settings and attaches the screenshot. newInstance stores the screenshot URI and unknown-tile
 * count in the argument bundle, and onCreate reads them back before any view is built.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

import java.io.File;
import java.util.Locale;

public class ScreenshotDoctorDialogFragment extends DialogFragment {

    /**
     * Argument keys written by newInstance and read in onCreate; arguments are kept by the
     * framework when the fragment is recreated, so both values come back after a rotation.
     */
    private static final String SCREENSHOT_URI_KEY = "screenshot_uri";
    private static final String UNKNOWN_TILE_COUNT_KEY = "unknown_tile_count";
    /**
     * Screen name sent with the screen-view event in onCreate.
     */
    private static final String ANALYTICS_NAME = "ScreenshowDoctorDialogFragment";

    private static final String EMAIL_SUBJECT = "Error Importing Screenshot";
    private static final String EMAIL_RECIPIENT = "support@developer.example";

    /**
     * Parsed in onCreate and used for the preview thumbnail, the filename line in the report and
     * the email attachment.
     */
    private Uri mScreenshotUri;
    /**
     * Passed in by the caller and used only as a line in the support email body.
     */
    private int mUnknownTileCounter;

    /**
     * Use this factory rather than the constructor, because onCreate reads getArguments() and
     * fails if no bundle was set; sourceScreenshotUri must be non-null or toString throws.
     */
    public static ScreenshotDoctorDialogFragment newInstance(Uri sourceScreenshotUri, int unknownTileCounter) {
        ScreenshotDoctorDialogFragment dialog = new ScreenshotDoctorDialogFragment();
        Bundle args = new Bundle();
        args.putString(SCREENSHOT_URI_KEY, sourceScreenshotUri.toString());
        args.putInt(UNKNOWN_TILE_COUNT_KEY, unknownTileCounter);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Step order is set by the nextProblem chain in setupStep, not by declaration order;
     * EmailSupport is the final step.
     */
    private enum ScreenshotProblem {
        ZoomedScreenshot,
        WrongGameScreenshot,
        ObstructedScreenshot,
        DimmedScreenshot,
        EmailSupport
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancelable is false, so back presses and outside touches do nothing; the dialog closes
        // only through the close button or an answer.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
        setCancelable(false);
        mScreenshotUri = Uri.parse(getArguments().getString(SCREENSHOT_URI_KEY));
        mUnknownTileCounter = getArguments().getInt(UNKNOWN_TILE_COUNT_KEY);

        AnalyticsManager.sendScreenView(getActivity(), ANALYTICS_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_screenshot_doctor, container, false);

        Resources resources = getResources();

        // Limit screenshot size
        int maxWidth, maxHeight;
        // Masks the size bits out of screenLayout; extra-large screens get a wide 256x160 dp box,
        // all others a tall 125x175 dp box.
        int layoutSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (layoutSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // applyDimension returns a float that the cast truncates; for example, at density 2.0
            // the small-screen box becomes 250x350 px.
            maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, resources.getDisplayMetrics());
            maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, resources.getDisplayMetrics());
        } else {
            maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, resources.getDisplayMetrics());
            maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, resources.getDisplayMetrics());
        }

        // Decodes a downsampled bitmap bounded by the pixel sizes above, which keeps a large
        // screenshot cheap to display.
        Bitmap userScreenshotImage = ScreenshotTools.decodeSampledBitmapFromPath(getActivity(), mScreenshotUri, maxWidth, maxHeight);
        ImageView userScreenshot = view.findViewById(R.id.imageview_user_screenshot);
        userScreenshot.setImageBitmap(userScreenshotImage);

        // The wizard always starts with the zoom question.
        setupStep(view, ScreenshotProblem.ZoomedScreenshot);

        return view;
    }

    /**
     * Rebinds the same views on every call, and each setOnClickListener replaces the previous
     * listener. Visibility and text changes made for EmailSupport are never reset, which works
     * only because that step is last.
     */
    private void setupStep(View dialogView, final ScreenshotProblem problem) {
        ImageView userScreenshot = dialogView.findViewById(R.id.imageview_user_screenshot);
        ImageView errorScreenshot = dialogView.findViewById(R.id.imageview_error_screenshot);
        TextView textQuestion = dialogView.findViewById(R.id.textview_question);
        Button btnYes = dialogView.findViewById(R.id.yes_button);
        Button btnNo = dialogView.findViewById(R.id.no_button);
        ImageButton btnClose = dialogView.findViewById(R.id.button_close);

        ScreenshotProblem nextProblem;
        switch (problem) {
            // Any unmatched value falls through to the zoom step.
            default:
            case ZoomedScreenshot:
                nextProblem = ScreenshotProblem.WrongGameScreenshot;

                errorScreenshot.setImageResource(R.drawable.doctor_zoom);
                textQuestion.setText(R.string.zoom_question);
                break;
            case WrongGameScreenshot:
                nextProblem = ScreenshotProblem.ObstructedScreenshot;

                errorScreenshot.setImageResource(R.drawable.doctor_notgame);
                textQuestion.setText(R.string.wrong_game_question);
                break;
            case ObstructedScreenshot:
                nextProblem = ScreenshotProblem.DimmedScreenshot;

                errorScreenshot.setImageResource(R.drawable.doctor_obstruction);
                textQuestion.setText(R.string.obstructed_question);
                break;
            case DimmedScreenshot:
                nextProblem = ScreenshotProblem.EmailSupport;

                errorScreenshot.setImageResource(R.drawable.doctor_dim);
                textQuestion.setText(R.string.dimmed_question);
                break;
            case EmailSupport:
                // EmailSupport points to itself, but its "no" button is hidden, so the chain ends
                // here.
                nextProblem = ScreenshotProblem.EmailSupport;

                userScreenshot.setVisibility(View.GONE);
                errorScreenshot.setVisibility(View.GONE);
                textQuestion.setText(R.string.email_question);
                btnYes.setText(R.string.send_email);
                btnNo.setVisibility(View.GONE);
                break;
        }
        // Captured by the "no" listener so that a later tap advances to the step chosen here.
        final ScreenshotProblem retryProblem = nextProblem;

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswerAccepted(problem);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView() is the root inflated in onCreateView, so the next step redraws the
                // same dialog in place.
                setupStep(getView(), retryProblem);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which step was showing when the user quit.
                AnalyticsManager.sendEvent(getActivity(), "user_action", "exit_button_press", problem.toString());
                dismiss();
            }
        });
    }

    /**
     * Turns the dialog into a result screen: "yes" becomes a close button and the other buttons
     * are hidden before the solution text is chosen. For EmailSupport the default branch sends the
     * report and dismisses at once, so that result screen is never shown.
     */
    private void onAnswerAccepted(ScreenshotProblem problem) {
        AnalyticsManager.sendEvent(getActivity(), "user_action", "accepted_answer", problem.toString());

        TextView textQuestion = getView().findViewById(R.id.textview_question);
        Button btnYes = getView().findViewById(R.id.yes_button);
        Button btnNo = getView().findViewById(R.id.no_button);
        ImageButton btnClose = getView().findViewById(R.id.button_close);

        btnYes.setText(R.string.close);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnNo.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);

        // Show solution string based on problem
        switch (problem) {
            case WrongGameScreenshot:
                textQuestion.setText(R.string.wrong_game_solution);
                break;
            case ObstructedScreenshot:
                textQuestion.setText(R.string.obstructed_solution);
                break;
            case DimmedScreenshot:
                textQuestion.setText(R.string.dimmed_solution);
                break;
            case ZoomedScreenshot:
                textQuestion.setText(R.string.zoom_solution);
                break;
            // EmailSupport has no case of its own and lands here; dismiss follows onSendEmail,
            // which has already started the chooser.
            default:
                // No known problem matched, so send a report to support
                onSendEmail();
                dismiss();
                break;
        }
    }

    /**
     * Looks up the versionName of the game package chosen through QuickSwitch, and returns "Not
     * installed" when the package manager cannot find it.
     */
    public String getSelectedAppVersionNumber() {
        String selectedPackage = QuickSwitch.getSelectedGamePackageName(getActivity());
        PackageManager packageManager = getActivity().getPackageManager();

        String packageVersion;
        try {
            packageVersion = packageManager.getPackageInfo(selectedPackage, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            packageVersion = "Not installed";
        }

        return packageVersion;
    }

    /**
     * Gathers device, app and setting details into an ACTION_SEND intent, attaches the screenshot,
     * and opens a chooser.
     */
    private void onSendEmail() {
        String wwfVersion;
        try {
            // This app's own versionName; "?.?.?" stands in if the lookup fails.
            wwfVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutDialog", "Package name not found!");
            wwfVersion = "?.?.?";
        }

        String filename = mScreenshotUri.toString();
        // For content URIs, the filename comes from the DISPLAY_NAME column of the first row; if
        // the query returns nothing, the URI string is kept.
        if (mScreenshotUri.toString().startsWith("content:/")) {

            Cursor cursor = null;
            try {
                String[] filePathColumn = {MediaStore.Images.Media.DISPLAY_NAME};
                cursor = getActivity().getContentResolver().query(mScreenshotUri,
                        null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filename = cursor.getString(columnIndex);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        int lastFileSepIndex = filename.lastIndexOf(File.separator);
        if (lastFileSepIndex != -1) {
            filename = filename.substring(lastFileSepIndex + 1);
        }

        int userTrainingSize = ScreenshotTools.getUserTrainingFileSize(getActivity());
        StatusBarMetrics metrics = StatusBarMetrics.getStatusBarMetrics(getActivity());

        String manufacturer = Build.MANUFACTURER;
        String product = Build.PRODUCT;
        String model = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        // Builds the size from the status bar metrics' right and bottom values, for example
        // "1080x1920".
        String deviceSize = String.format(Locale.getDefault(), "%dx%d", metrics.getRight(), metrics.getBottom());

        String selectedAppName = QuickSwitch.getSelectedGameName(getActivity());
        String selectedAppVersion = getSelectedAppVersionNumber();
        // Formats the training file size as a decimal string for the report.
        String trainingSize = String.format(Locale.getDefault(), "%d", userTrainingSize);
        int unknownTileCount = mUnknownTileCounter;
        float density = getResources().getDisplayMetrics().density;

        // Both OCR preferences are read from the application context and reported as true or
        // false.
        boolean serverocr = Preferences.getUseServerOCR(getActivity().getApplicationContext());
        boolean forceServerOCR = Preferences.getForceServerOCR(getActivity().getApplicationContext());

        String supportId = "sc_android_wwf";

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{EMAIL_RECIPIENT});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);
        // The body ends with an open "Any other notes?" prompt for the user to fill in.
        emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, "Please add screenshot support for my Android device.  " +
                "My device is:\n" +
                "Manufacturer: " + manufacturer + '\n' +
                "Product: " + product + '\n' +
                "Model: " + model + '\n' +
                "Android Version: " + androidVersion + '\n' +
                "Useable Device Width/Height: " + deviceSize + '\n' +
                "Snap Assist: WWF Version: " + wwfVersion + '\n' +
                "Words With Friends Package: " + selectedAppName + '\n' +
                "Words With Friends Version: " + selectedAppVersion + '\n' +
                "Filename: " + filename + '\n' +
                "Training Size: " + trainingSize + '\n' +
                "Unknown Tile Count: " + unknownTileCount + '\n' +
                "Density: " + density + '\n' +
                "Server OCR Enabled: " + serverocr + '\n' +
                "Force Server OCR Enabled: " + forceServerOCR + '\n' +
                "Support Identifier: " + supportId + '\n' +
                "\n" +
                "Any other notes?: ");
        // Lets the receiving mail app read the attached content URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri uri = mScreenshotUri;
        if (uri.toString().startsWith("file:/")) {
            String path = Uri.decode(uri.toString().substring(6));

            File file = new File(path);
            uri = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider_authority), file);
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

        try {
            // The chooser is started from the host activity; when no app can handle the intent, a
            // toast is shown instead.
            getActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
