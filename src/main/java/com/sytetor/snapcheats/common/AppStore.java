/*
 * Build targets that store-specific code compares with Constants.VERSION to pick its behaviour.
 */
package com.sytetor.snapcheats.common;

/**
 * The store a build targets. GOOGLE_OVERLAY is a Google Play build and takes Play links like GOOGLE.
 */
public enum AppStore {
    GOOGLE,
    AMAZON,
    GOOGLE_OVERLAY
}
