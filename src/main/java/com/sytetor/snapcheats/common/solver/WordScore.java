/*
 * Scoring rules: letter and word values, per-square bonuses by board type, and default-board
 * matching.
 */
package com.sytetor.snapcheats.common.solver;

import com.sytetor.snapcheats.common.board.Board;

public interface WordScore {
    public int letterScore(char letter);
    public int scoreWord(Word word);
    public BonusValue squareBonusValue(int row, int col, BoardType boardType);
    public boolean doesMatchDefaultBoard(Board board);
}
