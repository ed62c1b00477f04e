/*
 * Asks whether to use server OCR in a dialog that only its OK button can close, then reports the
 * answer to a ServerOCRDialogClosedListener. The isRequired flag travels in the fragment
 * arguments, so it survives re-creation, and it swaps in the required-wording message.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytetor.snapcheats.wwf.R;

public class EnableServerOCRDialogFragment extends DialogFragment {

	public interface ServerOCRDialogClosedListener {
		public void onServerOCRDialogClosed(boolean useServerOCR);
	}
	
	private ServerOCRDialogClosedListener mOnServerOCRDialogClosed;
	/**
	 * Argument key written by newInstance and read back in onCreate.
	 */
	private static final String IS_REQUIRED_KEY = "is_required_key";
	private boolean mIsRequired;

	public EnableServerOCRDialogFragment() {
	}
	
	public static EnableServerOCRDialogFragment newInstance(boolean isRequired) {
		EnableServerOCRDialogFragment frag = new EnableServerOCRDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean(IS_REQUIRED_KEY, isRequired);
	    frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);

        // Back press cannot close it, so the OK handler is the only exit and the only place a
        // result is sent.
        setCancelable(false);
	    
        // Arguments are only present when the fragment was built through newInstance.
        mIsRequired = getArguments().getBoolean(IS_REQUIRED_KEY);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.dialog_use_server_ocr, container, false);
	    
	    if (mIsRequired) {
	    	TextView useServerOcrMessageTextView = view.findViewById(R.id.use_ocr_message_tv);
	    	useServerOcrMessageTextView.setText(R.string.use_server_ocr_message_required);
	    }
	    final CheckBox checkbox = view.findViewById(R.id.i_dont_want_this_checkbox);
	    
	    Button okButton = view.findViewById(R.id.enable_server_ocr_ok_button);
	    okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnServerOCRDialogClosed != null) {
					// The checkbox opts out: checked reports false, unchecked reports true.
					mOnServerOCRDialogClosed.onServerOCRDialogClosed(!checkbox.isChecked());
				}
				
				// Dismisses even when no listener is set.
				dismiss();
			}
		});
	    
	    return view;
	}
	
	public void setServerOCRDialogClosedListener(ServerOCRDialogClosedListener listener) {
		this.mOnServerOCRDialogClosed = listener;
	}
}
