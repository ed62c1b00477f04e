package com.sytetor.snapcheats.wwf;

import com.sytetor.snapcheats.common.solver.BonusValue;

public interface TileChangedListener {
    /**
     * Receives the tile index, new letter, blank flag and BonusValue bonus.
     */
    void onTileChanged(int tileIndex, char newLetter, boolean isBlank, BonusValue bonus);
}
