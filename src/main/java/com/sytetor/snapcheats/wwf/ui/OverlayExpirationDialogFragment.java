/*
 * Shows a non-cancelable dialog with an upgrade button and a continue button that a checkbox
 * gates. Upgrade opens TitleActivity in a new task with the "upgrade_intent" extra set to true,
 * clears the listener and dismisses. Continue calls switchToGame at most once on the listener from
 * setSwitchToGameListener and then dismisses. The checkbox listener copies its checked state into
 * the continue button's enabled state.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.SwitchToGameListener;
import com.sytetor.snapcheats.wwf.TitleActivity;

public class OverlayExpirationDialogFragment extends DialogFragment {

    private SwitchToGameListener mListener = null;

    public static OverlayExpirationDialogFragment newInstance() {

        return new OverlayExpirationDialogFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
        // Not cancelable, so the two buttons are the only exits.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_overlay_expiration, container, false);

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
                // Cleared so that choosing upgrade never also triggers switchToGame.
                mListener = null;
                dismiss();
            }
        });

        // Declared final so the checkbox listener below can capture it.
        final Button continueButton = view.findViewById(R.id.button_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, continue just closes the dialog; after the call the field
                // is nulled so the callback fires only once.
                if (mListener != null) {
                    mListener.switchToGame();
                    mListener = null;
                }
                dismiss();
            }
        });

        CheckBox continueCB = view.findViewById(R.id.continue_cb);
        continueCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only changes of checked state reach here, so the button keeps the enabled state
                // the layout defines until the box is first toggled.
                continueButton.setEnabled(isChecked);
            }
        });

        return view;
    }

    public void setSwitchToGameListener(SwitchToGameListener listener) {
        mListener = listener;
    }
}
