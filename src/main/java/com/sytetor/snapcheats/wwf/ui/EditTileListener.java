/*
 * Callback pair a tile editor uses to report an edit or a cancel.
 */
package com.sytetor.snapcheats.wwf.ui;

import com.sytetor.snapcheats.common.solver.BonusValue;

public interface EditTileListener {
	public void onEditTile(char letter, boolean isBlank, BonusValue bonusValue);
	
	public void onEditCancel();
}
