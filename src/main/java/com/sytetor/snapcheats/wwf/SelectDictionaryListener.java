/*
 * Callback interface with one method that receives a selected Dictionary.
 */
package com.sytetor.snapcheats.wwf;

import com.sytetor.snapcheats.wwf.solver.Dictionary;

public interface SelectDictionaryListener {
    void onDictionarySelected(Dictionary dictionary);
}
