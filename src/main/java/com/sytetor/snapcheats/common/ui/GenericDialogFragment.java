/*
 * Builds configurable alert-style dialogs as a DialogFragment. The nested Builder stores every
 * option (text or resource id for title and message, images, button labels, cancelable flag,
 * progress bar) under the key constants in an argument Bundle, and create() attaches that Bundle
 * to a new fragment. When the framework asks for the dialog, onCreateDialog reads the same keys
 * back and passes each present value to a GenericDialog.Builder. Because the options live in the
 * fragment's arguments, the framework restores them when it recreates the fragment. Button presses
 * other than dismiss are reported to the host activity through the listener interface, tagged with
 * the fragment's tag.
 */
package com.sytetor.snapcheats.common.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sytetor.snapcheats.common.R;

public class GenericDialogFragment extends DialogFragment {
    /**
     * The host activity must implement this, because every button callback casts getActivity() to
     * it; the tag lets one activity tell several dialogs apart.
     */
    public interface GenericDialogFragmentListener {
        public void onButtonPress(String tag, GenericDialogFragmentButton button);
    }

    public enum GenericDialogFragmentButton {
        POSITIVE_BUTTON,
        NEGATIVE_BUTTON,
        NEUTRAL_BUTTON
    }


    ////////////////////////////////////////
    // Constants
    ////////////////////////////////////////
    private static final String TITLE_KEY = "title";
    /**
     * Each option has its own key; text and resource-id variants use separate keys so that
     * onCreateDialog can prefer one over the other.
     */
    private static final String TITLE_RES_KEY = "title_res";
    private static final String TITLE_IMAGE_KEY = "title_image";
    private static final String MESSAGE_KEY = "message";
    private static final String MESSAGE_RES_KEY = "message_res";
    private static final String IMAGE_KEY = "image";
    private static final String POSITIVE_BUTTON_KEY = "positive_button";
    private static final String NEGATIVE_BUTTON_KEY = "negative_button";
    private static final String NEUTRAL_BUTTON_KEY = "neutral_button";
    private static final String DISMISS_BUTTON_KEY = "dismiss_button";
    private static final String CANCELABLE_KEY = "cancelable";
    /**
     * Visibility and indeterminate mode are always written together by setProgressBarVisible.
     */
    private static final String PROGRESS_BAR_VISIBLE = "progress_bar_visible";
    private static final String PROGRESS_BAR_INDETERMINATE = "progress_bar_indeterminate";


    ////////////////////////////////////////
    // DialogFragment overridden methods
    ////////////////////////////////////////
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        GenericDialog.Builder builder = new GenericDialog.Builder(getActivity());

        // A literal string wins. For example, if setTitle("Hi") and setTitle(R.string.x) were both
        // called, only "Hi" is used.
        if (args.containsKey(TITLE_KEY)) {
            builder.setTitle(args.getString(TITLE_KEY));
        } else if (args.containsKey(TITLE_RES_KEY)) {
            builder.setTitle(args.getInt(TITLE_RES_KEY));
        }

        if (args.containsKey(TITLE_IMAGE_KEY)) {
            builder.setTitleImage(args.getInt(TITLE_IMAGE_KEY));
        }

        if (args.containsKey(IMAGE_KEY)) {
            builder.setImage(args.getInt(IMAGE_KEY));
        }

        if (args.containsKey(MESSAGE_KEY)) {
            builder.setMessage(args.getString(MESSAGE_KEY));
        } else if (args.containsKey(MESSAGE_RES_KEY)) {
            builder.setMessage(args.getInt(MESSAGE_RES_KEY));
        }

        if (args.containsKey(CANCELABLE_KEY)) {
            // Applied to the fragment rather than to the dialog builder, so the DialogFragment
            // itself governs back-press and outside-touch cancellation.
            setCancelable(args.getBoolean(CANCELABLE_KEY));
        }

        if (args.containsKey(PROGRESS_BAR_VISIBLE)) {
            // The indeterminate flag is read only inside this branch; the setter always stores it
            // alongside visibility.
            builder.setProgressBarVisible(args.getBoolean(PROGRESS_BAR_VISIBLE), args.getBoolean(PROGRESS_BAR_INDETERMINATE));
        }

        if (args.containsKey(DISMISS_BUTTON_KEY)) {
            // Dismiss closes the dialog without notifying the listener. It uses the neutral slot,
            // which the neutral-button branch below also targets with a later call.
            builder.setNeutralButton(args.getString(DISMISS_BUTTON_KEY), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }

        if (args.containsKey(POSITIVE_BUTTON_KEY)) {
            builder.setPositiveButton(args.getString(POSITIVE_BUTTON_KEY), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Throws ClassCastException if the activity does not implement the listener;
                    // getActivity() is read at click time, so it is the current host after any
                    // recreation.
                    GenericDialogFragment.GenericDialogFragmentListener listener = (GenericDialogFragment.GenericDialogFragmentListener)getActivity();
                    listener.onButtonPress(getTag(), GenericDialogFragmentButton.POSITIVE_BUTTON);
                }
            });
        }

        if (args.containsKey(NEUTRAL_BUTTON_KEY)) {
            builder.setNeutralButton(args.getString(NEUTRAL_BUTTON_KEY), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    GenericDialogFragment.GenericDialogFragmentListener listener = (GenericDialogFragment.GenericDialogFragmentListener)getActivity();
                    listener.onButtonPress(getTag(), GenericDialogFragmentButton.NEUTRAL_BUTTON);
                }
            });
        }
        if (args.containsKey(NEGATIVE_BUTTON_KEY)) {
            builder.setNegativeButton(args.getString(NEGATIVE_BUTTON_KEY), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    GenericDialogFragment.GenericDialogFragmentListener listener = (GenericDialogFragment.GenericDialogFragmentListener)getActivity();
                    listener.onButtonPress(getTag(), GenericDialogFragmentButton.NEGATIVE_BUTTON);
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Clear the dismiss message of a retained dialog before its view is destroyed
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    ////////////////////////////////////////
    // Other
    ////////////////////////////////////////
    public static GenericDialogFragment showErrorDialog(Context context, String message) {
        // Only builds the fragment with an error title, icon, message and an OK dismiss button;
        // the caller still has to show it.
        Builder builder = new Builder(context);
        builder.setTitle(R.string.error);
        builder.setTitleImage(R.drawable.inset_error_dialog);
        builder.setMessage(message);
        builder.setDismissButton(context.getString(R.string.ok));
        return builder.create();
    }
    

    ////////////////////////////////////////
    // Builder class
    ////////////////////////////////////////
    public static class Builder {
        /**
         * Created up front and handed out by create(); each setter only adds to args, so setters
         * may be called in any order before create().
         */
        private GenericDialogFragment fragment;
        private Bundle args;

        /**
         * The context is not stored; resource ids are resolved later, when the dialog is built.
         */
        public Builder(Context ctx) {
            fragment = new GenericDialogFragment();
            args = new Bundle();
        }

        public GenericDialogFragment create() {
            // Calling a setter after create() still changes the same Bundle, but only before the
            // fragment reads it in onCreateDialog.
            fragment.setArguments(args);
            return fragment;
        }

        public Builder setMessage(String message) {
            args.putString(MESSAGE_KEY, message);
            return this;
        }

        /**
         * Stored under a separate key from the string version, so calling both keeps both values,
         * and the string still takes precedence.
         */
        public Builder setMessage(int resId) {
            args.putInt(MESSAGE_RES_KEY, resId);
            return this;
        }

        public Builder setTitle(String title) {
            args.putString(TITLE_KEY, title);
            return this;
        }

        public Builder setTitle(int resId) {
            args.putInt(TITLE_RES_KEY, resId);
            return this;
        }

        public Builder setTitleImage(int resId) {
            args.putInt(TITLE_IMAGE_KEY, resId);
            return this;
        }

        public Builder setImage(int resId) {
            args.putInt(IMAGE_KEY, resId);
            return this;
        }

        public Builder setPositiveButton(String buttonText) {
            args.putString(POSITIVE_BUTTON_KEY, buttonText);
            return this;
        }

        public Builder setNegativeButton(String buttonText) {
            args.putString(NEGATIVE_BUTTON_KEY, buttonText);
            return this;
        }

        public Builder setNeutralButton(String buttonText) {
            args.putString(NEUTRAL_BUTTON_KEY, buttonText);
            return this;
        }

        public Builder setDismissButton(String buttonText) {
            args.putString(DISMISS_BUTTON_KEY, buttonText);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean(CANCELABLE_KEY, cancelable);
            return this;
        }

        public Builder setProgressBarVisible(boolean visible, boolean indeterminate) {
            args.putBoolean(PROGRESS_BAR_VISIBLE, visible);
            args.putBoolean(PROGRESS_BAR_INDETERMINATE, indeterminate);
            return this;
        }
    }
}
