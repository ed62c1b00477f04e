/*
 * App-wide constants: the app store this build targets and the log tag.
 */
package com.sytetor.snapcheats.wwf;

import com.sytetor.snapcheats.common.AppStore;

public class Constants {
    public static final AppStore VERSION = AppStore.GOOGLE;

    public static final String sLogTag = "Snap Assist WWF";
}
