/*
 * Shows a cancelable warning with download and close buttons. Both buttons apply a "don't show
 * again" check box by clearing the show-JPEG-warning preference before they dismiss. Download
 * opens another app's store listing, with the store chosen by Constants.VERSION.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.sytetor.snapcheats.common.AppStore;
import com.sytetor.snapcheats.wwf.Constants;
import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.R;

public class JpegWarningDialogFragment extends DialogFragment
{
	public static JpegWarningDialogFragment newInstance()
	{
		return new JpegWarningDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set this dialog to be  a borderless window
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.dialog_jpeg_warning, container, false);

		// Declared final so both click listeners can read its state at click time.
		final CheckBox dontShowAgainCheckBox = view.findViewById(R.id.dont_show_again_cb);

		Button downloadButton = view.findViewById(R.id.button_download);
		downloadButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only a checked box writes the preference; an unchecked box leaves it unchanged
				// rather than setting it back to true.
				if (dontShowAgainCheckBox.isChecked())
				{
					Preferences.setShowJpegWarningDialog(getActivity(), false);
				}

				Intent i = new Intent(Intent.ACTION_VIEW);

				// Only GOOGLE is tested here, not GOOGLE_OVERLAY as in the feedback dialog.
				if (Constants.VERSION == AppStore.GOOGLE)
				{
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sytetor.ocrscreenshot"));
					// setPackage limits the intent to the Play Store app instead of letting a
					// browser handle the https link.
					i.setPackage("com.android.vending");
				}
				else if (Constants.VERSION == AppStore.AMAZON)
				{
					i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.sytetor.ocrscreenshot"));
				}

				startActivity(i);

				dismiss();
			}
		});
		
		Button closeButton = view.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (dontShowAgainCheckBox.isChecked())
				{
					Preferences.setShowJpegWarningDialog(getActivity(), false);
				}

				// Closing with back or an outside touch skips this path, so the check box is
				// ignored in that case.
				dismiss();
			}
		});

		return view;
	}
}
