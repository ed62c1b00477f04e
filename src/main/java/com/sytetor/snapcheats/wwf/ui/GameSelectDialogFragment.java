/*
 * Lets the user pick one of four games, with each button reporting a Game value (WWF1Game,
 * WWF2Game, WWF3Game, WWFFBGame) to a SelectGameListener. newInstance stores a first-run flag in
 * the arguments. When that flag is set, a message is revealed and the dialog becomes
 * non-cancelable so a choice is forced. Each button is disabled and grayed when PackageUtils
 * reports that the package QuickSwitch maps to its game is not installed, and no button dismisses
 * the dialog itself.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sytetor.snapcheats.common.util.PackageUtils;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.SelectGameListener;
import com.sytetor.snapcheats.wwf.solver.Game;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

public class GameSelectDialogFragment extends DialogFragment
{
	/**
	 * This is the arguments key. Arguments survive re-creation of the fragment, unlike the
	 * listener field.
	 */
	private static final String SHOW_MESSAGE_KEY = "show_message_key";

	private SelectGameListener mSelectGameListener;
	
	public static GameSelectDialogFragment newInstance(boolean showFirstRunMessage)
	{
		GameSelectDialogFragment fragment = new GameSelectDialogFragment();

		Bundle args = new Bundle();
		// The flag is passed through the arguments rather than a field so it is still there when
		// the system re-creates the fragment.
		args.putBoolean(SHOW_MESSAGE_KEY, showFirstRunMessage);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.dialog_game_selection, container, false);

		Bundle args = getArguments();

		// Create the fragment through newInstance, because the arguments bundle is read here
		// without a null check.
		boolean showFirstRunMessage = args.getBoolean(SHOW_MESSAGE_KEY);

		if (showFirstRunMessage)
		{
			TextView message = view.findViewById(R.id.first_run_message);
			message.setVisibility(View.VISIBLE);

			// This overrides the setCancelable(true) from onCreate. On first run, back and outside
			// taps cannot close the dialog without a selection.
			setCancelable(false);
		}

		Button classicWwfButton = view.findViewById(R.id.button_classic_wwf);

		// Setup onClick for each button
		classicWwfButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mSelectGameListener != null)
				{
					// Closing the dialog is left to the listener; a tap while the listener is null
					// does nothing.
					mSelectGameListener.onGameSelected(Game.WWF1Game);
				}
			}
		});

		// Determine whether this game should be enabled
		if (!PackageUtils.isPackageInstalled(getActivity(), QuickSwitch.getGamePackageName(Game.WWF1Game)))
		{
			// The click listener is already attached, but a disabled button gets no clicks, so
			// only installed games can be chosen. The gray text marks the missing game.
			classicWwfButton.setEnabled(false);
			classicWwfButton.setTextColor(getResources().getColor(R.color.gray));
		}

		Button wwfButton = view.findViewById(R.id.button_wwf);

		// Setup onClick for each button
		wwfButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mSelectGameListener != null)
				{
					mSelectGameListener.onGameSelected(Game.WWF2Game);
				}
			}
		});

		// Determine whether this game should be enabled
		if (!PackageUtils.isPackageInstalled(getActivity(), QuickSwitch.getGamePackageName(Game.WWF2Game)))
		{
			wwfButton.setEnabled(false);
			wwfButton.setTextColor(getResources().getColor(R.color.gray));
		}

		Button newWwfButton = view.findViewById(R.id.button_new_wwf);
		
		// Setup onClick for each button
		newWwfButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mSelectGameListener != null)
				{
					mSelectGameListener.onGameSelected(Game.WWF3Game);
				}
			}
		});
		
		// Determine whether this game should be enabled
		if (!PackageUtils.isPackageInstalled(getActivity(), QuickSwitch.getGamePackageName(Game.WWF3Game)))
		{
			newWwfButton.setEnabled(false);
			newWwfButton.setTextColor(getResources().getColor(R.color.gray));
		}

		Button fbButton = view.findViewById(R.id.button_fb_wwf);

		// Setup onClick for each button
		fbButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mSelectGameListener != null)
				{
					mSelectGameListener.onGameSelected(Game.WWFFBGame);
				}
			}
		});

		// Determine whether this game should be enabled
		if (!PackageUtils.isPackageInstalled(getActivity(), QuickSwitch.getGamePackageName(Game.WWFFBGame)))
		{
			fbButton.setEnabled(false);
			fbButton.setTextColor(getResources().getColor(R.color.gray));
		}
		
		return view;
	}

	public void setSelectGameListener(SelectGameListener listener)
	{
		// The field is not kept when the fragment is re-created, so it must be set again after a
		// restore.
		mSelectGameListener = listener;
	}
}
