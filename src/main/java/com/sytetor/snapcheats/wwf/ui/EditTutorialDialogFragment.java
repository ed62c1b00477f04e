/*
 * Shows the board-editing tutorial layout in a frameless dialog that closes when its close button
 * is tapped.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.sytetor.snapcheats.wwf.R;

public class EditTutorialDialogFragment extends DialogFragment {

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment.
	 */
	public EditTutorialDialogFragment() { 
	}
	
	public static EditTutorialDialogFragment newInstance() {
		return new EditTutorialDialogFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Cancelable stays at its default, so back press also closes the tutorial.
	    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
	} 
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.edit_board_tutorial_dialog, container, false);
	    
	    Button closeButton = view.findViewById(R.id.close_button);
	    closeButton.setOnClickListener(v -> dismiss());

	    return view;
	}
}
