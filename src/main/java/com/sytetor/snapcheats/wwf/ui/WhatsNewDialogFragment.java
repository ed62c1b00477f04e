/*
 * Shows the what's-new layout in a frameless dialog and closes it when the close button is tapped.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sytetor.snapcheats.wwf.R;

/**
 * Tells a returning user what changed in this version.
 */
public class WhatsNewDialogFragment extends DialogFragment {

    /**
     * Takes no arguments; all content comes from dialog_whats_new.
     */
    public static WhatsNewDialogFragment newInstance() {
        return new WhatsNewDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the platform dialog frame, so the layout draws its own look under
        // AppDialogTheme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_whats_new, container, false);

        Button button = view.findViewById(R.id.button_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button calls dismiss rather than cancel, so the onCancel callback does not
                // run for this close.
                dismiss();
            }
        });

        return view;
    }
}
