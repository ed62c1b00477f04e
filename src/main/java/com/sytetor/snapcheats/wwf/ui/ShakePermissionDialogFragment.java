/*
 * Shows a non-cancelable dialog with a title, an instruction message and an OK button that
 * dismisses it. After any dismissal, the owner is notified through the nested
 * ShakePermissionDialogFragmentListener, if one was set. At large system font scales, the
 * instruction, button and title text are set from fixed dimension resources.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sytetor.snapcheats.wwf.R;

public class ShakePermissionDialogFragment extends DialogFragment {

    /**
     * Optional and held only in this field; with none set, the dialog closes without notifying
     * anyone.
     */
    private ShakePermissionDialogFragmentListener mListener;

    public interface ShakePermissionDialogFragmentListener {
        void onDialogClosed();
    }

    public static ShakePermissionDialogFragment newInstance() {

        return new ShakePermissionDialogFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
        // Not cancelable, so the OK button is the only way to close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shake_permission, container, false);

        Button okButton = view.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView instr = view.findViewById(R.id.shake_instruction_intro_msg);
        TextView title = view.findViewById(R.id.shake_permission_title);

        float fontScale = getResources().getConfiguration().fontScale;
        // The tiers are checked from largest to smallest. At 1.9, for example, this test fails and
        // the next gives tiny instructions, an extra-tiny button and a normal title. The button
        // and title get the same sizes in all three tiers, only the instruction size varies, and
        // below 1.3 the layout sizes stay.
        if (fontScale >= 2) {
            instr.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.extra_tiny_font_size));
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.extra_tiny_font_size));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_font_size));
        }
        else if (fontScale >= 1.8F) {
            instr.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tiny_font_size));
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.extra_tiny_font_size));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_font_size));
        }
        else if (fontScale >= 1.3F) {
            instr.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_font_size));
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.extra_tiny_font_size));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_font_size));
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback runs after the base class has handled the dismissal, for every way the
        // dialog closes.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogClosed();
        }
    }

    public void setShakePermissionDialogFragmentListener(ShakePermissionDialogFragmentListener l) {
        mListener = l;
    }
}
