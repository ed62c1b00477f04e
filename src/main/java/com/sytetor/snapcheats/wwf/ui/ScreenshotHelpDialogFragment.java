/*
 * Shows a non-cancelable help dialog with one of two screenshot instruction images, chosen by
 * ScreenshotType.getScreenshotType. A "didn't work" button switches once to the other image and
 * then disables itself. A close button dismisses the dialog.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sytetor.snapcheats.common.util.ScreenshotType;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.SwitchToGameListener;

public class ScreenshotHelpDialogFragment extends DialogFragment {

    private SwitchToGameListener mListener = null;

    public static ScreenshotHelpDialogFragment newInstance() {

        return new ScreenshotHelpDialogFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
        // Not cancelable, so the close button is the only exit.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_screenshot_help, container, false);

        final ImageView imageView = view.findViewById(R.id.screenshot_help_imageview);
        ScreenshotType screenshotType = ScreenshotType.getScreenshotType();

        // POWER_VOLUME_DOWN shows the first image and POWER_HOME the second; any other value
        // leaves the image the layout defines.
        if (screenshotType == ScreenshotType.POWER_VOLUME_DOWN) {
            imageView.setImageResource(R.drawable.take_a_screenshot_01);
        } else if (screenshotType == ScreenshotType.POWER_HOME) {
            imageView.setImageResource(R.drawable.take_a_screenshot_02);
        }

        final Button didntWorkButton = view.findViewById(R.id.button_didnt_work);
        didntWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the image opposite to the initial choice; for any other type the image is
                // unchanged, but the button is still disabled.
                if (screenshotType == ScreenshotType.POWER_VOLUME_DOWN) {
                    imageView.setImageResource(R.drawable.take_a_screenshot_02);
                } else if (screenshotType == ScreenshotType.POWER_HOME) {
                    imageView.setImageResource(R.drawable.take_a_screenshot_01);
                }
                // Disabled after one tap, so the swap happens only once.
                didntWorkButton.setEnabled(false);
            }
        });

        Button button = view.findViewById(R.id.button_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    public void setSwitchToGameListener(SwitchToGameListener listener) {
        mListener = listener;
    }
}
