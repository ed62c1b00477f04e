/*
 * Shows a notice that cannot be cancelled, with upgrade and continue choices. Upgrade starts
 * TitleActivity in a new task with a true "upgrade_intent" extra and drops the listener without
 * calling it. Continue calls the optional SwitchToGameListener once and dismisses. A check box
 * toggles whether continue is enabled, and both buttons use smaller text at large system font
 * scales.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.SwitchToGameListener;
import com.sytetor.snapcheats.wwf.TitleActivity;

public class NotificationExpirationDialogFragment extends DialogFragment
{
	/**
	 * Null means continue only closes the dialog. It is nulled after use so the game is not opened
	 * twice.
	 */
	private SwitchToGameListener mListener = null;

	public static NotificationExpirationDialogFragment newInstance()
	{
		return new NotificationExpirationDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
		// The dialog cannot be cancelled, so the user must choose upgrade or continue.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.dialog_notification_expiration, container, false);

		Button upgradeButton = view.findViewById(R.id.button_upgrade);
		upgradeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();

				// Start TitleActivity in a new task
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(getActivity(), TitleActivity.class);
				
				// Flag the upgrade request for TitleActivity
				Bundle extras = new Bundle();
				extras.putBoolean("upgrade_intent", true);
				intent.putExtras(extras);
				
				getActivity().startActivity(intent);
				
				// The listener is dropped without calling switchToGame, so choosing upgrade never
				// opens the game.
				mListener = null;
				dismiss();
			}
		});
		
		final Button continueButton = view.findViewById(R.id.button_continue);
		continueButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.switchToGame();
					// Cleared after the call so a second tap before dismiss completes does not
					// switch again.
					mListener = null;
				}
				
				dismiss();
			}
		});
		
		CheckBox continueCb = view.findViewById(R.id.continue_cb);
		continueCb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The enabled state follows the box in both directions; the state before any
				// change comes from the layout.
				continueButton.setEnabled(isChecked);
			}
		});

		// Adjust font sizes based on user's current font scale
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		float fontScale = configuration.fontScale;

		// The thresholds are tested from largest down and the first match wins. A scale of 2.0 or
		// more gets extra_tiny, 1.8 up to 2.0 gets tiny, 1.3 up to 1.8 gets small, and below 1.3
		// the layout size stays; for example, 1.85 gets tiny.
		if (fontScale >= 2.0f)
		{
			// getDimension returns pixels, hence COMPLEX_UNIT_PX. A scaled unit would multiply by
			// fontScale again.
			upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.extra_tiny_font_size));
			continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.extra_tiny_font_size));
		}
		else if (fontScale >= 1.8f)
		{
			upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.tiny_font_size));
			continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.tiny_font_size));
		}
		else if (fontScale >= 1.3f)
		{
			upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.small_font_size));
			continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.small_font_size));
		}

		return view;
	}

	public void setSwitchToGameListener(SwitchToGameListener listener)
	{
		// The field is not kept when the fragment is re-created, so it must be set again after a
		// restore.
		mListener = listener;
	}
}
