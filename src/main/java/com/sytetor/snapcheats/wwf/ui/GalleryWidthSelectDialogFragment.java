/*
 * Offers a cancelable choice of gallery width. Three buttons report GalleryWidth.TWO, THREE or
 * FOUR to a SelectGalleryWidthListener, and no button dismisses the dialog, so closing it after a
 * choice is left to the listener or to the user cancelling.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sytetor.snapcheats.common.solver.GalleryWidth;
import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.SelectGalleryWidthListener;

public class GalleryWidthSelectDialogFragment extends DialogFragment
{
	/**
	 * Null until setSelectGalleryWidthListener is called; while it is null, taps on the width
	 * buttons do nothing.
	 */
	private SelectGalleryWidthListener mSelectGalleryWidthListener;

	public static GalleryWidthSelectDialogFragment newInstance()
	{
		return new GalleryWidthSelectDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
		// Cancelable, so back or an outside touch closes the dialog without any width being
		// reported.
		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.dialog_gallery_width_selection, container, false);

		Button twoButton = view.findViewById(R.id.button_width_two);
		twoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mSelectGalleryWidthListener != null)
				{
					// The dialog stays open after reporting the width unless the listener closes
					// it.
					mSelectGalleryWidthListener.onGalleryWidthSelected(GalleryWidth.TWO);
				}
			}
		});
		
		Button threeButton = view.findViewById(R.id.button_width_three);
		threeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mSelectGalleryWidthListener != null)
				{
					mSelectGalleryWidthListener.onGalleryWidthSelected(GalleryWidth.THREE);
				}
			}
		});

		Button fourButton = view.findViewById(R.id.button_width_four);
		fourButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mSelectGalleryWidthListener != null)
				{
					mSelectGalleryWidthListener.onGalleryWidthSelected(GalleryWidth.FOUR);
				}
			}
		});

		return view;
	}

	public void setSelectGalleryWidthListener(SelectGalleryWidthListener listener)
	{
		// The field is not kept when the fragment is re-created, so it must be set again after a
		// restore.
		mSelectGalleryWidthListener = listener;
	}
}
