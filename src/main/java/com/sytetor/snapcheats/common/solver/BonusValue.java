package com.sytetor.snapcheats.common.solver;

/**
 * The searcher applies only DL, TL, QL and DW, TW, QW to cross-word scores.
 */
public enum BonusValue {
	START_NO_BONUS, 	// Starting Position, No Bonus
	START_DW_BONUS, 	// Starting Position Double Word Bonus	
	NO_BONUS, 			// No Bonus
	DL_BONUS, 			// Double Letter Bonus
	TL_BONUS, 			// Triple Letter Bonus
	QL_BONUS,			// Quad Letter Bonus	
	DW_BONUS, 			// Double Word Bonus
	TW_BONUS, 			// Triple Word Bonus
	QW_BONUS,			// Quad Word Bonus	
	MYSTERY_BONUS,		// Mystery Bonus
}
