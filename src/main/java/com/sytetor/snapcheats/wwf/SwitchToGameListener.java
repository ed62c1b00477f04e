/*
 * Callback interface with a single argument-free method, switchToGame.
 */
package com.sytetor.snapcheats.wwf;

public interface SwitchToGameListener {
    void switchToGame();
}
