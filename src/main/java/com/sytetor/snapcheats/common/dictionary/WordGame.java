package com.sytetor.snapcheats.common.dictionary;

/**
 * Supported word games
 */
public enum WordGame {
	/**
	 * Maps to server id 0, as does any game without its own case.
	 */
	WORDS_WITH_FRIENDS,
	WORDFEUD,
	SCRABBLE_GO
}
