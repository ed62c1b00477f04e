/*
 * Shows a dialog with a rack string passed in at creation and a bitmap read from the app's private
 * file "rack_debug_bitmap.png". The string travels in the fragment arguments under RACK_KEY, so
 * the fragment must be built through newInstance. The image is optional and stays empty when the
 * file can't be opened. OK dismisses the dialog, and onDismiss clears the image before the base
 * dismissal runs.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.snapcheats.wwf.R;

import java.io.FileInputStream;
import java.io.IOException;

public class RackDebugDialogFragment extends DialogFragment {

    private static final String RACK_KEY = "rack_key";

    public static RackDebugDialogFragment newInstance(String rack) {
        RackDebugDialogFragment fragment = new RackDebugDialogFragment();
        Bundle args = new Bundle();
        args.putString(RACK_KEY, rack);
        // Arguments are restored by the framework when the fragment is recreated, unlike plain
        // fields.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rack_debug, container, false);

        TextView letters = view.findViewById(R.id.rack_textview);
        letters.setText(getString(R.string.rack_letters) + "\n" + getArguments().getString(RACK_KEY));

        ImageView rack = view.findViewById(R.id.rack_imageview);
        try {
            // openFileInput reads the app's internal storage. A missing file raises
            // FileNotFoundException, which is an IOException, so the catch below swallows it and
            // the dialog still shows the text.
            FileInputStream fis = getActivity().openFileInput("rack_debug_bitmap.png");
            Bitmap bmp = BitmapFactory.decodeStream(fis);
            rack.setImageBitmap(bmp);
            fis.close();
        } catch (IOException ignore) {}

        Button okBtn = view.findViewById(R.id.ok_button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // getView is null when no view exists, hence the check. Dropping the drawable removes the
        // view's reference to the decoded bitmap.
        View v = getView();
        if (v != null) {
            ImageView imageView = v.findViewById(R.id.rack_imageview);
            imageView.setImageDrawable(null);
        }
        super.onDismiss(dialog);
    }
}
