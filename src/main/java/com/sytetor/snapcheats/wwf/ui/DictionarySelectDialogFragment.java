/*
 * Shows a frameless dialog with three buttons, each reporting one Dictionary value to the
 * SelectDictionaryListener: button_usuk_dictionary reports UsukDictionary, button_usa_dictionary
 * reports EnableDictionary and button_uk_dictionary reports WWFBritishDictionary. The fragment
 * never dismisses itself after a pick, so the listener's owner decides when to close it.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sytetor.snapcheats.wwf.R;
import com.sytetor.snapcheats.wwf.SelectDictionaryListener;
import com.sytetor.snapcheats.wwf.solver.Dictionary;

public class DictionarySelectDialogFragment extends DialogFragment {

    /**
     * A plain field, not stored in the arguments, so after the fragment is re-created it is null
     * until set again and taps do nothing.
     */
    private SelectDictionaryListener mSelectDictionaryListener;

    public static DictionarySelectDialogFragment newInstance() {
        return new DictionarySelectDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
        // Back press closes the dialog without any listener call.
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dictionary_selection, container, false);

        // Each handler checks the listener at tap time, so it may be set after the view is built.
        Button usukDictionaryButton = view.findViewById(R.id.button_usuk_dictionary);
        usukDictionaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectDictionaryListener != null) {
                    mSelectDictionaryListener.onDictionarySelected(Dictionary.UsukDictionary);
                }
            }
        });

        Button usDictionaryButton = view.findViewById(R.id.button_usa_dictionary);
        usDictionaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectDictionaryListener != null) {
                    mSelectDictionaryListener.onDictionarySelected(Dictionary.EnableDictionary);
                }
            }
        });


        Button ukDictionaryButton = view.findViewById(R.id.button_uk_dictionary);
        ukDictionaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectDictionaryListener != null) {
                    mSelectDictionaryListener.onDictionarySelected(Dictionary.WWFBritishDictionary);
                }
            }
        });

        return view;
    }

    public void setSelectDictionaryListener(SelectDictionaryListener selectDictionaryListener) {
        mSelectDictionaryListener = selectDictionaryListener;
    }
}
