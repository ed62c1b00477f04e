package com.sytetor.snapcheats.wwf;

import com.sytetor.snapcheats.common.solver.BonusValue;

public interface TileChangedListener {
    /**
     * Receives the tile index, new letter, UI flag and BonusValue modifier.
     */
    void onTileChanged(int tileIndex, char newLetter, boolean updateUi, BonusValue wordModifier);
}
