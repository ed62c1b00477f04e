/*
 * A one-method callback with no arguments, so any result must be read elsewhere.
 */
package com.sytetor.gdprmanager;

/**
 * Told once GdprManager knows the user's country, from the SIM or the webservice.
 */
public interface GdprManagerListener {
    void onInitializationComplete();
}
