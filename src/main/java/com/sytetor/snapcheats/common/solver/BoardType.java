/*
 * Board layouts, each giving its side length in tiles through getTileLength.
 */
package com.sytetor.snapcheats.common.solver;

public enum BoardType {
	CLASSIC(15), 
	FAST_PLAY, 
	SUPER_SCORE(13), 					// 13 size board
	CUSTOM;
	
	private int type = 0;
	
	BoardType() { }	
	BoardType(int size) { type = size; }
	
	public int getTileLength() { 
		// FAST_PLAY and CUSTOM keep type at 0, so they return 11 here instead.
		if (this == BoardType.FAST_PLAY || this == BoardType.CUSTOM) 
			return 11;
		return type;
	}
}
