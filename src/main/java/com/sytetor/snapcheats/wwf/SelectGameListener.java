/*
 * Callback interface with one method that receives a selected Game.
 */
package com.sytetor.snapcheats.wwf;

import com.sytetor.snapcheats.wwf.solver.Game;

public interface SelectGameListener {
    void onGameSelected(Game game);
}
