/*
 * Word-list choices; the solver maps each to a raw resource.
 */
package com.sytetor.snapcheats.wwf.solver;

public enum Dictionary {
    UsukDictionary,
    EnableDictionary,
    WWFBritishDictionary,
}
