/*
 * Shows a themed dialog built from one fixed layout; each setter for an optional part (image,
 * title, title image, three buttons, progress bars) also makes that part visible. Builder creates
 * the dialog in its constructor and applies every setter to it at once, returning itself for
 * chaining, and create, show and safeShow all hand back that same instance, so setting a part
 * twice keeps the last value. Each button reports its DialogInterface constant to an optional
 * listener and then dismisses the dialog.
 */
package com.sytetor.snapcheats.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytetor.snapcheats.common.R;

public class GenericDialog extends Dialog {
	public GenericDialog(Context context) {
		super(context, R.style.AppDialogTheme);
		this.setContentView(R.layout.dialog_generic);
	}

	public void setImage(Drawable image) {
		ImageView iv = this.findViewById(R.id.generic_dialog_image);
		iv.setVisibility(View.VISIBLE);
		iv.setImageDrawable(image);
	}

	@SuppressWarnings("deprecation")
	public void setMessage(String message) {
		((TextView) this.findViewById(R.id.textview_message)).setText(message);

		final float fontScale = this.getContext().getResources()
				.getConfiguration().fontScale;

		// Large system font scales shrink the message: 2.0 or more and 1.8 or more both use
		// small_font_size, above 1.3 uses normal_font_size, and 1.3 or below keeps the layout's
		// size; a scale of 1.5 gets normal_font_size. getDimension returns pixels, hence
		// COMPLEX_UNIT_PX.
		if (fontScale >= 2.0f) {
			((TextView) this.findViewById(R.id.textview_message))
					.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getContext().getResources()
									.getDimension(R.dimen.small_font_size));
		} else if (fontScale >= 1.8f) {
			((TextView) this.findViewById(R.id.textview_message))
					.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getContext().getResources()
									.getDimension(R.dimen.small_font_size));
		} else if (fontScale > 1.3f) {
			((TextView) this.findViewById(R.id.textview_message))
					.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getContext().getResources()
									.getDimension(R.dimen.normal_font_size));
		}
	}

	public void setNegativeButton(String negativeButtonText,
			final DialogInterface.OnClickListener listener) {
		Button b = this.findViewById(R.id.btn_negative);

		b.setVisibility(View.VISIBLE);
		b.setText(negativeButtonText);
		// Replaces any earlier handler on this button; a null listener is allowed, and the dialog
		// dismisses after the listener returns.
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(GenericDialog.this,
							DialogInterface.BUTTON_NEGATIVE);
				}

				GenericDialog.this.dismiss();
			}
		});
	}

	public void setNeutralButton(String neutralButtonText,
			final DialogInterface.OnClickListener listener) {
		Button b = this.findViewById(R.id.btn_neutral);

		b.setVisibility(View.VISIBLE);
		b.setText(neutralButtonText);
		// Same flow as the negative button, reporting BUTTON_NEUTRAL.
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(GenericDialog.this,
							DialogInterface.BUTTON_NEUTRAL);
				}

				GenericDialog.this.dismiss();
			}
		});
	}

	public void setPositiveButton(String positiveButtonText,
			final DialogInterface.OnClickListener listener) {
		Button b = this.findViewById(R.id.btn_positive);

		b.setVisibility(View.VISIBLE);
		b.setText(positiveButtonText);
		// Same flow as the negative button, reporting BUTTON_POSITIVE.
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onClick(GenericDialog.this,
							DialogInterface.BUTTON_POSITIVE);
				}

				GenericDialog.this.dismiss();
			}
		});
	}

	/**
	 * Only the determinate bar is set, and setProgressBarVisible resets it, so set progress after
	 * making that bar visible.
	 */
	public void setProgress(int progress) {
		ProgressBar pb = this.findViewById(R.id.determinate_pb);
		pb.setProgress(progress);
	}

	/**
	 * isIndeterminate picks the indeterminate bar over the determinate one. The determinate bar is
	 * reset to 0 on every call, including when hiding it.
	 */
	public void setProgressBarVisible(boolean isVisible, boolean isIndeterminate) {
		if (isIndeterminate) {
			ProgressBar pb = this.findViewById(R.id.pb);

			pb.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		} else {
			ProgressBar pb = this
					.findViewById(R.id.determinate_pb);

			pb.setProgress(0);
			pb.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Takes a String, so calls with a String argument, Builder.setTitle included, reach this
	 * layout title view, while other CharSequence types resolve to the inherited Dialog.setTitle
	 * and set the window title instead.
	 */
	public void setTitle(String title) {
		TextView tv = this.findViewById(R.id.textview_title);

		tv.setVisibility(View.VISIBLE);
		tv.setText(title);
	}

	public void setTitleImage(Drawable image) {
		ImageView iv = this.findViewById(R.id.imageview_title);

		iv.setVisibility(View.VISIBLE);
		iv.setImageDrawable(image);
	}

	/**
	 * Wraps a single dialog made up front, so setter calls after create or show change the dialog
	 * already handed out.
	 */
	public static class Builder {
		private GenericDialog dialog;

		public Builder(Context context) {
			dialog = new GenericDialog(context);
		}

		/**
		 * Returns the dialog without showing it.
		 */
		public GenericDialog create() {
			return dialog;
		}

		/**
		 * Skips show() while the activity is finishing but returns the dialog either way, so
		 * callers cannot assume it is on screen.
		 */
		public GenericDialog safeShow(Activity activity) {
			if (!activity.isFinishing()) {
				dialog.show();
			}

			return dialog;
		}

		public Builder setCancelable(boolean cancelable) {
			dialog.setCancelable(cancelable);
			return this;
		}

		/**
		 * Takes a drawable resource id and loads it through the dialog context's resources.
		 */
		public Builder setImage(int image) {
			dialog.setImage(dialog.getContext().getResources()
					.getDrawable(image));
			return this;
		}

		/**
		 * Resolves the id with the dialog's context, then applies the same font-scale sizing as
		 * the String overload.
		 */
		public Builder setMessage(int messageId) {
			dialog.setMessage(dialog.getContext().getString(messageId));
			return this;
		}

		public Builder setMessage(String message) {
			dialog.setMessage(message);
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				final DialogInterface.OnClickListener listener) {
			dialog.setNegativeButton(
					dialog.getContext().getString(negativeButtonText), listener);
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				final DialogInterface.OnClickListener listener) {
			dialog.setNegativeButton(negativeButtonText, listener);
			return this;
		}

		public Builder setNeutralButton(int neutralButtonText,
				final DialogInterface.OnClickListener listener) {
			dialog.setNeutralButton(
					dialog.getContext().getString(neutralButtonText), listener);
			return this;
		}

		public Builder setNeutralButton(String neutralButtonText,
				final DialogInterface.OnClickListener listener) {
			dialog.setNeutralButton(neutralButtonText, listener);
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				final DialogInterface.OnClickListener listener) {
			dialog.setPositiveButton(
					dialog.getContext().getString(positiveButtonText), listener);
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				final DialogInterface.OnClickListener listener) {
			dialog.setPositiveButton(positiveButtonText, listener);
			return this;
		}

		public Builder setProgressBarVisible(boolean isVisible,
				boolean isIndeterminate) {
			dialog.setProgressBarVisible(isVisible, isIndeterminate);
			return this;
		}

		/**
		 * getString returns String, so this reaches the layout-title overload rather than the
		 * window title.
		 */
		public Builder setTitle(int titleResId) {
			dialog.setTitle(dialog.getContext().getString(titleResId));
			return this;
		}

		public Builder setTitle(String title) {
			dialog.setTitle(title);
			return this;
		}

		public Builder setTitleImage(int image) {
			dialog.setTitleImage(dialog.getContext().getResources()
					.getDrawable(image));
			return this;
		}

		/**
		 * Unlike safeShow, shows without checking whether the activity is finishing.
		 */
		public GenericDialog show() {
			dialog.show();
			return dialog;
		}
	}
}
