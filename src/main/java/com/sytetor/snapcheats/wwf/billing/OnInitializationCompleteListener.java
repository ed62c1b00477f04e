/*
 * Callback reporting, with one flag, whether billing initialization succeeded.
 */
package com.sytetor.snapcheats.wwf.billing;

public interface OnInitializationCompleteListener {
    public void onInitializationComplete(boolean success);
}
