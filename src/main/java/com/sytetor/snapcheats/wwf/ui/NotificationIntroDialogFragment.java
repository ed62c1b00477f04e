/*
 * Shows a non-cancelable dialog with a message built from a Preferences counter and two buttons.
 * The upgrade button starts TitleActivity in a new task with the boolean extra "upgrade_intent"
 * set to true, drops the listener and dismisses. The thanks button calls switchToGame on the
 * listener given to setSwitchToGameListener, at most once, and then dismisses. At large system
 * font scales the button and message text are set from fixed dimension resources.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.SwitchToGameListener;
import com.sytetor.snapcheats.wwf.TitleActivity;

public class NotificationIntroDialogFragment extends DialogFragment {

    /**
     * Set only through setSwitchToGameListener and not kept in the fragment arguments, so an
     * instance the framework recreates starts with null here; the thanks button then only
     * dismisses.
     */
    private SwitchToGameListener mListener = null;

    public static NotificationIntroDialogFragment newInstance() {

        return new NotificationIntroDialogFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
        // With cancel disabled, back presses and outside touches do not close the dialog, so the
        // two buttons are the only way out.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notification_intro, container, false);

        TextView usesRemaining = view.findViewById(R.id.notification_intro_uses_remaining_msg);
        // The string resource is a format pattern, and the value from Preferences.getProCounter
        // fills its placeholder.
        usesRemaining.setText(String.format(getString(R.string.notification_intro_uses_remaining_msg),
                Preferences.getProCounter(getActivity())));

        Button upgradeButton = view.findViewById(R.id.button_upgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setClass(getActivity(), TitleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("upgrade_intent", true);
                i.putExtras(bundle);
                getActivity().startActivity(i);
                // Clearing the listener means choosing upgrade can never also lead to
                // switchToGame.
                mListener = null;
                dismiss();
            }
        });

        Button thanksButton = view.findViewById(R.id.button_thanks);
        thanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling after the call keeps a second tap, made before the dismissal completes,
                // from calling switchToGame again.
                if (mListener != null) {
                    mListener.switchToGame();
                    mListener = null;
                }
                dismiss();
            }
        });

        float fontScale = getResources().getConfiguration().fontScale;
        // The tiers are checked from largest to smallest, so each scale lands in exactly one of
        // them. For example, 1.9 fails this test and takes the tiny size for both buttons. Only
        // the 2.0-and-above tier also shrinks the message, and below 1.3 the layout's own sizes
        // stay.
        if (fontScale >= 2) {
            upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.extra_tiny_font_size));
            thanksButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.extra_tiny_font_size));
            usesRemaining.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_font_size));
        }
        else if (fontScale >= 1.8F) {
            upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tiny_font_size));
            thanksButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tiny_font_size));
        }
        else if (fontScale >= 1.3F) {
            upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_font_size));
            thanksButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_font_size));
        }

        return view;
    }

    public void setSwitchToGameListener(SwitchToGameListener listener) {
        mListener = listener;
    }
}
