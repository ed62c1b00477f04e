/*
 * Shows a non-cancelable dialog with a message filled from Preferences.getProCounter and two
 * buttons. Upgrade starts TitleActivity in a new task with the boolean extra "upgrade_intent" set
 * to true, drops the listener and dismisses. Thanks calls switchToGame at most once on the
 * listener from setSwitchToGameListener, then dismisses.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.SwitchToGameListener;
import com.sytetor.snapcheats.wwf.TitleActivity;

public class OverlayIntroDialogFragment extends DialogFragment {

    /**
     * Held only in this field; if it is null when thanks is tapped, the dialog just closes.
     */
    private SwitchToGameListener mListener = null;

    public static OverlayIntroDialogFragment newInstance() {

        return new OverlayIntroDialogFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
        // Not cancelable, so the buttons are the only way to close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_overlay_intro, container, false);

        TextView usesRemaining = view.findViewById(R.id.overlay_intro_uses_remaining_msg);
        // The string resource is a format pattern whose placeholder receives the counter value.
        usesRemaining.setText(String.format(getString(R.string.overlay_intro_uses_remaining_msg),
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
                // Nulled so switchToGame can no longer fire once upgrade has been chosen.
                mListener = null;
                dismiss();
            }
        });

        Button thanksButton = view.findViewById(R.id.button_thanks);
        thanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check, plus clearing the field afterwards, limits the callback to one
                // call per listener set.
                if (mListener != null) {
                    mListener.switchToGame();
                    mListener = null;
                }
                dismiss();
            }
        });

        return view;
    }

    public void setSwitchToGameListener(SwitchToGameListener listener) {
        mListener = listener;
    }
}
