/*
 * Picks between two candidate letters for an unrecognized tile by checking which one forms a
 * dictionary word with the letters already placed next to it. Both resolveTile overloads only work
 * out the board width, either from the BoardType or as 11 for fast play and 15 otherwise, and hand
 * off to resolveTileHelper. The helper collects the unbroken runs of letters above, below, left
 * and right of the tile and asks the Solver whether each candidate completes a word. The column
 * word decides first and the row word second; the chosen letter is written into the board square,
 * which is then returned.
 */
package com.sytetor.snapcheats.wwf.screenshot;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.Solver;

public class DictionaryResolver {
  private final static int FAST_PLAY_BOARD_SIZE = 11;
  private final static int MAX_BOARD_SIZE = 15;

  public static BoardSquare resolveTile(Solver solver, UnknownTile unknownTile, char letter1, char letter2, BoardSquare[][] board, BoardType boardType) {
    return resolveTileHelper(boardType.getTileLength(), solver, unknownTile, letter1, letter2, board);
  }

  /**
   * The board is indexed [column][row] and ' ' marks an empty square; the tile's column and row
   * must lie inside tilesPerBoard. Each side's run stops at the first empty square or at the edge,
   * so the words are bounded by gaps, not by the board width alone.
   */
  public static BoardSquare resolveTileHelper(int tilesPerBoard, Solver solver, UnknownTile unknownTile, char letter1, char letter2, BoardSquare[][] board) {
    // Keep track of neighbors on each side of the unknown tile
    String colPrefix = "";
    String colSuffix = "";
    String rowPrefix = "";
    String rowSuffix = "";
    int col = unknownTile.mColumn;
    int row = unknownTile.mRow;

    boolean checkColWord = false;
    boolean checkRowWord = false;
    if (row > 0 && board[col][row-1].mLetter != ' ') {
      // Add the upward word
      int i = row - 1;
      while (i >= 0 && board[col][i].mLetter != ' ') {
        // Letters are prepended while walking upward, so the prefix reads top to bottom. For
        // example, C two squares up and A one square up gives "CA".
        colPrefix = "" + board[col][i].mLetter + colPrefix;
        i--;
      }
      checkColWord = true;
    }
    if (row < tilesPerBoard-1 && board[col][row+1].mLetter != ' ') {
      // Add the downward word
      int i = row + 1;
      while (i < tilesPerBoard && board[col][i].mLetter != ' ') {
        colSuffix += board[col][i].mLetter;
        i++;
      }
      checkColWord = true;
    }
    if (col > 0 && board[col-1][row].mLetter != ' ') {
      // Add the leftward word
      int i = col - 1;
      while (i >= 0 && board[i][row].mLetter != ' ') {
        rowPrefix = "" + board[i][row].mLetter + rowPrefix;
        i--;
      }
      checkRowWord = true;
    }
    if (col < tilesPerBoard-1 && board[col+1][row].mLetter != ' ') {
      // Add the rightward word
      int i = col + 1;
      while (i < tilesPerBoard && board[i][row].mLetter != ' ') {
        rowSuffix += board[i][row].mLetter;
        i++;
      }
      checkRowWord = true;
    }

    BoardSquare boardSquare = board[col][row];
    // The blank flag is copied before any dictionary check, so the square keeps it even when the
    // method returns null.
    boardSquare.mIsBlank = unknownTile.mIsScoreTile;

    // If exactly one of the letters makes a valid column word, use it
    if (checkColWord) {
      boolean letter1Passed = solver.isWord(colPrefix + letter1 + colSuffix);
      boolean letter2Passed = solver.isWord(colPrefix + letter2 + colSuffix);
      // A direction only decides when exactly one candidate passes. If both candidates pass or
      // both fail, the column tells them apart no better, so the row word is tried next.
      if (letter1Passed && !letter2Passed) {
        boardSquare.mLetter = letter1;

        return boardSquare;
      }
      if (letter2Passed && !letter1Passed) {
        boardSquare.mLetter = letter2;

        return boardSquare;
      }
    }

    // Otherwise try the row word the same way
    if (checkRowWord) {
      boolean letter1Passed = solver.isWord(rowPrefix + letter1 + rowSuffix);
      boolean letter2Passed = solver.isWord(rowPrefix + letter2 + rowSuffix);
      if (letter1Passed && !letter2Passed) {
        boardSquare.mLetter = letter1;

        return boardSquare;
      }
      if (letter2Passed && !letter1Passed) {
        boardSquare.mLetter = letter2;

        return boardSquare;
      }
    }

    // Null means the tile has no neighbours in either direction, or neither the column nor the row
    // word separated the two letters.
    return null;
  }

  public static BoardSquare resolveTile(Solver solver, UnknownTile unknownTile, char letter1, char letter2, BoardSquare[][] board, boolean isFastPlay) {
    // Fast play uses an 11-square board; every other board is taken as 15 squares wide.
    int tilesPerBoard = MAX_BOARD_SIZE;

    if (isFastPlay) {
      tilesPerBoard = FAST_PLAY_BOARD_SIZE;
    }

    return resolveTileHelper(tilesPerBoard, solver, unknownTile, letter1, letter2, board);
  }
}
