/*
 * Offers two ways to choose a screenshot. Tapping a preview of the most recent MediaStore image
 * passes its URI string to an ImportScreenshotDialogListener, and tapping the pick image opens
 * GalleryActivity. A check box mirrors and writes the delete-screenshots preference, and on
 * Android Q and later turning it on shows a warning dialog. The close text only reports
 * onImportCancel; no control here dismisses the dialog, which is left to the listener.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytetor.snapcheats.common.ui.GenericDialogFragment;
import com.sytetor.snapcheats.wwf.GalleryActivity;
import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.gallery.MediaStoreImage;
import com.sytetor.snapcheats.wwf.gallery.MediaStoreImageHolder;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;

public class ImportScreenshotDialogFragment extends DialogFragment {

    /**
     * Tag under which the nested warning dialog is shown in the fragment manager.
     */
    private static final String WARN_USERS_ABOUT_DELETE_DIALOG_KEY = "warn_users_about_delete_dialog_key";

    private ImportScreenshotDialogListener mListener;

    public static ImportScreenshotDialogFragment newInstance() {
        return new ImportScreenshotDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_import_screenshot, container, false);

        // The lookup runs once per view creation, so a screenshot taken while the dialog stays
        // open is not shown until the view is rebuilt.
        final MediaStoreImage mediaStoreImage = MediaStoreImageHolder.getMostRecentMediaStoreImage(getActivity());
        ImageView latestScreenshotImageView = view.findViewById(R.id.latest_screenshot_imageview);

        if (mediaStoreImage == null) {
            // With no image found, only a placeholder background is set and no click listener is
            // attached, so the preview cannot be selected.
            latestScreenshotImageView.setBackgroundResource(R.drawable.no_image);
        } else {
            // The bitmap is loaded synchronously while the view is built, before the dialog
            // appears.
            Bitmap bitmap = ScreenshotTools.loadBitmap(mediaStoreImage.getUri(), getActivity());
            latestScreenshotImageView.setImageBitmap(bitmap);
            latestScreenshotImageView.setOnClickListener(clickedImageView -> {
                if (mListener != null) {
                    // The image was captured once above, so a tap sends the URI of the image shown
                    // even if newer images have appeared since.
                    mListener.onImageSelected(mediaStoreImage.getUri().toString());
                }
            });
        }

        ImageView pickImageImageView = view.findViewById(R.id.pick_image_imageview);
        pickImageImageView.setOnClickListener(imageView -> {
            // The gallery is started without a result request, so a pick made there does not
            // return through this dialog or its listener.
            startActivity(new Intent(getActivity(), GalleryActivity.class));
        });

        CheckBox checkBox = view.findViewById(R.id.delete_screenshots_check_box);
        // The box is set before the change listener is attached, so restoring the saved value does
        // not fire the handler and show the warning.
        checkBox.setChecked(Preferences.getDeleteScreenshots(getActivity()));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The preference is written on every change, both on and off, before any warning is
            // considered.
            Preferences.setDeleteScreenshots(getActivity(), isChecked);

            // The warning appears only when the option is turned on and only on API 29 (Q) or
            // newer; unchecking never shows it.
            if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(getActivity());
                builder.setMessage(R.string.delete_warning_message);
                builder.setCancelable(true);
                builder.setNeutralButton(getString(R.string.close));
                GenericDialogFragment dialogFragment = builder.create();
                dialogFragment.show(getFragmentManager(), WARN_USERS_ABOUT_DELETE_DIALOG_KEY);
            }
        });

        View closeTextView = view.findViewById(R.id.text_view_close_import);
        closeTextView.setOnClickListener(clickedTextView -> {
            if (mListener != null) {
                // This only notifies the listener; dismissing is left to it.
                mListener.onImportCancel();
            }
        });

        return view;
    }

    public void setImportScreenshotDialogListener(ImportScreenshotDialogListener listener) {
        mListener = listener;
    }
}
