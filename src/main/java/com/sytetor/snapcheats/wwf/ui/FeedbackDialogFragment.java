/*
 * Shows a rate-the-app prompt that cannot be cancelled, with its message and badge chosen from
 * Constants.VERSION. The store button opens this package's store listing, turns the feedback
 * prompt off and dismisses without calling the listener. "Remind me later" writes 8 into the
 * feedback counter, and "no" turns the prompt off. Both of those then call the optional
 * SwitchToGameListener and clear it, so switchToGame runs at most once for each listener set
 * through setSwitchToGameListener.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytetor.snapcheats.common.AppStore;
import com.sytetor.snapcheats.wwf.Constants;
import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.SwitchToGameListener;

public class FeedbackDialogFragment extends DialogFragment
{
	/**
	 * Null means the buttons only close the dialog. It is nulled after use so a second tap before
	 * dismissal cannot switch to the game twice.
	 */
	private SwitchToGameListener mListener = null;

	public static FeedbackDialogFragment newInstance()
	{
		return new FeedbackDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
		// The dialog cannot be cancelled, so back or an outside touch cannot close it without one
		// of the three choices being recorded.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.dialog_feedback, container, false);

		TextView feedbackMsg = view.findViewById(R.id.feedback_msg);
		ImageButton feedbackStoreBtn = view.findViewById(R.id.feedback_appstore);

		// Determine which message to show to user
		if (Constants.VERSION == AppStore.GOOGLE || Constants.VERSION == AppStore.GOOGLE_OVERLAY)
		{
			// Google message
			feedbackMsg.setText(R.string.feedback_msg_google);
			// GOOGLE and GOOGLE_OVERLAY share the Play branding; every other AppStore value, not
			// only AMAZON, gets the Amazon message and badge.
			feedbackStoreBtn.setImageResource(R.drawable.google_play_badge);
		}
		else
		{
			// Amazon message
			feedbackMsg.setText(R.string.feedback_msg_amazon);
			feedbackStoreBtn.setImageResource(R.drawable.amazon_badge);
		}

		feedbackStoreBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent();

				// Determine which market URL to use
				switch (Constants.VERSION)
				{
					case GOOGLE:
					case GOOGLE_OVERLAY:
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));

						break;

					case AMAZON:
						i.setAction(Intent.ACTION_VIEW);
						i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getActivity().getPackageName()));

						break;

					default:
						break;
				}

				// Jump to the store and set the flag to not show this again
				startActivity(i);
				// Writing false to the show-feedback preference marks the prompt as done, unlike
				// the remind-later path, which leaves the flag alone.
				Preferences.setShowFeedback(getActivity().getApplicationContext(), false);

				// Closed without switching, so the game does not open over the store.
				dismiss();
			}
		});

		// Remind me later
		Button reminderBtn = view.findViewById(R.id.button_reminder);
		reminderBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reset the feedback counter to postpone this dialog
				Preferences.setFeedbackCounter(getActivity().getApplicationContext(), 8);

				// Switch to game
				if (mListener != null)
				{
					mListener.switchToGame();
					// The listener is cleared right after the call so a repeated tap before
					// dismiss takes effect does not open the game again.
					mListener = null;
				}

				dismiss();
			}
		});

		Button noBtn = view.findViewById(R.id.button_no);
		noBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Turns the prompt off for good, then continues to the game in the same way as
				// remind-later.
				Preferences.setShowFeedback(getActivity().getApplicationContext(), false);

				// Switch to game
				if (mListener != null)
				{
					mListener.switchToGame();
					mListener = null;
				}

				dismiss();
			}
		});

		return view;
	}

	public void setSwitchToGameListener(SwitchToGameListener listener)
	{
		// Call this before the user can click. The field is not saved with the fragment, so after
		// the system re-creates it the listener is null until set again.
		mListener = listener;
	}
}
