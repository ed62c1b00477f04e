/*
 * Supplies the solver base class with its English word list. loadDictionary reads the user's
 * dictionary choice from Preferences, opens the matching raw resource and feeds it line-buffered
 * into the inherited mDict through loadDict, then closes both streams. An IOException is only
 * logged and not rethrown, so the caller carries on either way.
 */
package com.sytetor.snapcheats.wwf.solver;

import android.content.Context;
import android.util.Log;

import com.sytetor.snapcheats.common.solver.Solver;
import com.sytetor.snapcheats.wwf.Preferences;
import com.sytetor.snapcheats.wwf.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WwfSolver extends Solver {
    /**
     * Returns "en" for every dictionary choice, the British list included.
     */
    @Override
    public String getCurrentDictionaryLanguageCode() { return "en"; }

    public WwfSolver(Context context) {
        super(context);
    }

    @Override
    protected void loadDictionary() {
        try
        {
            // Load contents of dictionary file
            InputStream inf;
            // EnableDictionary and WWFBritishDictionary have their own files; UsukDictionary and
            // any other value take the default branch.
            switch (Preferences.getSelectedDictionary(mContext)) {
                case EnableDictionary:
                    inf = mContext.getResources().openRawResource(R.raw.wwf);
                    break;
                case WWFBritishDictionary:
                    inf = mContext.getResources().openRawResource(R.raw.wwf_gb);
                    break;
                default:
                    inf = mContext.getResources().openRawResource(R.raw.wwf_usuk);
                    break;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inf));
            mDict.loadDict(reader);
            reader.close();
            // Clean up
            inf.close();
        }
        catch (IOException ex)
        {
            Log.e("Snap Assist WWF", "IOException while loading dictionary!");
        }
    }
}
