package com.sytetor.snapcheats.common.solver;

import com.sytetor.snapcheats.common.board.Board;
import com.sytetor.snapcheats.common.board.BoardSquare;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Finds every placement of rack tiles on the board by walking the word graph from each anchor
 * square. Columns are searched by rotating the board, reusing the row search, and transposing
 * positions back.
 */
public class BoardDawgSearcher {
	private static final int MAX_SUPPORT_CHARS = 26;
	private static final int MIN_WORD_LENGTH = 2;
	
	private Dawg mDawg; // The directed acyclic word graph used to search for words
	private Solver mSolver; // Used to validate all words found on board
	private WordScore mWordScore; // Used to score words
	
	/**
	 * boardSearch returns this same list every time and clears it at the start of the next call.
	 */
	ArrayList<Word> mResults; // Contains all words from last boardSearch

	public BoardDawgSearcher(
			Dawg dawg, WordScore wordScore, Solver solver) {
		mDawg = dawg;
		mWordScore = wordScore;
		mSolver = solver;
		
		mResults = new ArrayList<Word>();
	}
	
	///////////////////////////////////////////////////////////////////
	private class CrossCheck {
		/**
		 * score is the base value of the perpendicular word including the new letter; letterScore
		 * is the new letter alone, used to add letter bonuses or take it back out for a blank.
		 */
		int score = 0;
		int letterScore = 0;
		char letter = ' ';
	}
	
	///////////////////////////////////////////////////////////////////
	// SquareSlot contains all the possible values of a square
	private class SquareSlot {
		BoardSquare square = new BoardSquare(); // Contains the letter of the square
		boolean anchor = false; // Indicates this square is adjacent 
								// to an already played square
		boolean crossCheckNeeded = false; // Indicates this square is below or above 
										  // an already played square
		BonusValue bonus = BonusValue.NO_BONUS; // Contains the bonus point value of the square
		ArrayList crossChecks = new ArrayList();// When a square has crosscheck 
												// needed, this list contains a set of 
												// CrossCheck objects which will cause
												// words to be valid words if the current
												// square contains the CrossCheck letter
	}
	
	///////////////////////////////////////////////////////////////////
	private void boardSearchLeftPart(Word word, ArrayList<Character> rack,
			ArrayList<SquareSlot> squares, DawgNode node, 
			int anchorPos, int row, int boardPos, 
			boolean isColumnSearch, int limit,
			BoardType boardType, boolean customBoard, 
			BoardSquare squareBoard[][]) {

		// Letters are appended in graph order while boardPos steps left, so after k letters the
		// left part covers anchorPos-k to anchorPos-1. Extending right starts only when the square
		// before the part is empty or off the board, so the part never abuts an existing tile.
		// skipWordRecord is true so a left part with no tile on the anchor is never recorded.
		if (boardPos == 0 || squares.get(boardPos-1).square.isEmpty()) {
			extendBoardSearchRight(word, rack, squares, node, row, anchorPos, 
					true, 0, isColumnSearch, boardType, customBoard,
					squareBoard);
		}
		
		// limit caps the left part's length.
		if (limit > 0) {
			SquareSlot slot = squares.get(boardPos);
			if (slot.square.isEmpty()) {
				DawgNode edge = node.down;
				while (edge != null) {
					if (rack.contains(edge.value)) {
						// Rack, word and tile count are restored in reverse order after the call,
						// so the next sibling edge sees the same state.
						rack.remove(rack.indexOf(edge.value));
						word.mWord += edge.value;
						word.mNumRackChars++;
						boardSearchLeftPart(word, rack, squares, edge, anchorPos,
								row, boardPos-1, isColumnSearch, limit-1,
								boardType, customBoard, squareBoard);
						word.mNumRackChars--;
						word.mWord = word.mWord.substring(0, word.mWord.length()-1);
						rack.add(edge.value);
					}
					
					// A blank is tried for every edge, even when a real tile matched, so both
					// placements are produced.
					if (rack.contains('.')) {
						rack.remove(rack.indexOf('.'));
						word.mWord += edge.value;
						word.mNumRackChars++;
						word.addWildCard(word.mWord.length()-1);
						boardSearchLeftPart(word, rack, squares, edge, anchorPos,
								row, boardPos-1, isColumnSearch, limit-1, 
								boardType, customBoard, squareBoard);
						word.removeWildCard(word.mWord.length()-1);
						word.mNumRackChars--;
						word.mWord = word.mWord.substring(0, word.mWord.length()-1);
						rack.add('.');
					}
					
					edge = edge.right;
				}
			} else {
				DawgNode edge = node.down;
				while (edge != null) {
					// A filled square fixes the letter and uses no rack tile.
					if (edge.value == slot.square.toLowerCase()) {
						word.mWord += edge.value;
						boardSearchLeftPart(word, rack, squares, edge, anchorPos,
								row, boardPos-1, isColumnSearch, limit-1, 
								boardType, customBoard, squareBoard);
						word.mWord = word.mWord.substring(0, word.mWord.length()-1);
					}
					
					edge = edge.right;
				}
			}
		}
	}

	private void evaluateRow(int boardRow, BoardSquare inputBoard[][], BoardSquare[] rack,
			boolean isColumnSearch, BoardType boardType, boolean customBoard) {
		// Rows with no tile in or beside them have no anchors.
		if (isRowEvalNeeded(boardRow, inputBoard)) {
			ArrayList<Character> playerRack = new ArrayList<Character>();
			ArrayList<SquareSlot> squareBoard = new ArrayList<SquareSlot>();
			
			for (int r = 0; r < rack.length; r++)
				playerRack.add(rack[r].toLowerCase());
			
			for (int i = 0; i < inputBoard[boardRow].length; i++)
				squareBoard.add(squareFactory(boardRow, i, inputBoard, isColumnSearch, boardType, customBoard));
			
			int boardPos = 0;
			int lastAnchor = -1;
			while (boardPos < inputBoard[boardRow].length) { // Search along row looking for
														   // anchors to make a word search
				if (squareBoard.get(boardPos).anchor) {
					// If the previous square is filled, extend the word already on the
					// board; otherwise search for a left part ending at this anchor
					if (boardPos > 0 && !squareBoard.get(boardPos-1).square.isEmpty()) {
						// With a tile just left of the anchor, the left part is fixed: the tiles
						// are read back to the first gap. Tiles "c","a" at columns 1 and 2 with an
						// anchor at 3 give wordBase "ca".
						Word wordBase = new Word("");
						int i = boardPos-1;
						while (i >= 0 && !squareBoard.get(i).square.isEmpty()) {
							wordBase.mWord = squareBoard.get(i).square.toLowerCase() + wordBase.mWord;
							i--;
						}
						
						// Need to check for WildCards
						int startPos = boardPos - wordBase.mWord.length();
						int endPos = boardPos;
						// Blanks already on the board are marked by their index from the start of
						// the word.
						for (int e = startPos; e < endPos; e++) {
							if (squareBoard.get(e).square.mIsBlank) 
								wordBase.addWildCard(e - startPos);
						}
												
						// If the existing letters are not a graph path, nothing can extend them.
						if (mSolver.isValidPath(wordBase.mWord)) {
							extendBoardSearchRight(wordBase, playerRack, squareBoard, 
									mDawg.getNodeForPath(wordBase.mWord), boardRow,
									boardPos, true, 0, isColumnSearch, boardType, 
									customBoard, inputBoard);
						}
					} else {
						// The limit is the number of squares since the previous anchor, so each
						// placement comes from one anchor; with anchors at 3 and 7 the left part
						// at 7 uses at most 3 squares.
						boardSearchLeftPart(new Word(""), playerRack, squareBoard, mDawg.mRoot, 
								boardPos, boardRow, boardPos, isColumnSearch, 
								boardPos-lastAnchor-1, boardType, customBoard, inputBoard);
					}
					
					lastAnchor = boardPos;
				}
				boardPos++;
			}
		}
	}
	
	private void extendBoardSearchRight(Word word, ArrayList<Character> rack, 
			ArrayList<SquareSlot> squares, DawgNode node, int wordRow, int col, 
			boolean skipWordRecord, int parentWordScore, boolean isColumnSearch, 
			BoardType boardType, boolean customBoard, 
			BoardSquare squareBoard[][]) {
		if (node != null) {
			boolean wordTerminal = node.is_word;
			
			// Recorded only when the node ends a word, a tile was placed from the anchor onward,
			// the next square is empty or off the board so the word is not part of a longer run,
			// and it has at least MIN_WORD_LENGTH letters.
			if (wordTerminal && !skipWordRecord && 
					(col == squares.size()
					|| (col < squares.size() && 
							squares.get(col).square.isEmpty()))
					&& word.mWord.length() >= MIN_WORD_LENGTH) {
				
				// Before storing the word, make sure all board squares represented by 
				// chars in word contain a bonus point value and WildCard info
				Word bw = new Word(word);
				// col is one past the last letter, so a 3-letter word reaching col 9 starts at 6.
				int startPos = col-bw.mWord.length();
				int endPos = col;
				for (int e = startPos; e < endPos; e++) {
					// Bonuses apply only to squares filled from the rack.
					if (squares.get(e).square.isEmpty()) {
						bw.addBonus(squares.get(e).bonus, e - startPos);
					}
					if (squares.get(e).square.mIsBlank) {
						bw.addWildCard(e - startPos);
					}
				}
				
				// Before storing, we need to set the row and column
				// position.  If this word was found in a column search,
				// it's row and col will be transposed
				if (isColumnSearch) {
					// The rotation maps original (r, c) to (size-c-1, r), so rotated row R is
					// original column size-R-1 and rotated column C is original row C. With size
					// 15, rotated row 14 is column 0.
					bw.mBoardRow = col-bw.mWord.length();
					bw.mBoardCol = squares.size()-wordRow-1;
				} else {
					bw.mBoardRow = wordRow;
					bw.mBoardCol = col-bw.mWord.length();
				}
				bw.mIsColumn = isColumnSearch;
				
				// Now add the score for this board word
				bw.mScore = parentWordScore + mWordScore.scoreWord(bw);
				// parentWordScore carries the cross-word scores of the tiles placed so far.
				mResults.add(bw);																			
			}
			
			if (col < squares.size()) {
				SquareSlot slot = squares.get(col);
				if (slot.square.isEmpty()) {
					DawgNode edge = node.down;
					while (edge != null) {
						// Only follow the edges of letters that are in our hand or represent wildcards
						if (rack.contains(edge.value) || rack.contains('.')) {
							// If this column has a crosscheck set, see if the current edge letter
							// is valid, otherwise we don't follow it
							BonusValue bonus = BonusValue.NO_BONUS; // Default value
							// Stays 0 when the square forms no perpendicular word.
							int wordScore = 0;
							boolean validLetter = false;
							// Letter bonuses add extra multiples of the new letter, then word
							// bonuses multiply the whole cross word. Cross letters worth 3 plus a
							// new letter worth 2 give 5; on TL 5+4=9, on DW 10. A blank alone
							// subtracts the letter once because it scores nothing.
							for (CrossCheck chk : (ArrayList<CrossCheck>)slot.crossChecks) {
								if (chk.letter == edge.value) {									
									if (customBoard) {
										bonus = squareBoard[wordRow][col].mBonus;
									} else if (isColumnSearch) {
										bonus = mWordScore.squareBonusValue(col, squares.size()-wordRow-1, boardType);
									} else {
										bonus = mWordScore.squareBonusValue(wordRow, col, boardType);
									}
									
									wordScore = chk.score;
									
									if (rack.contains(edge.value)) {
										if (bonus == BonusValue.DL_BONUS) {
											wordScore += chk.letterScore * 1;
										} else if (bonus == BonusValue.TL_BONUS) {
											wordScore += chk.letterScore * 2;
										} else if (bonus == BonusValue.QL_BONUS) {
											wordScore += chk.letterScore * 3;
										}
									} else {
										// We are using a wild card
										wordScore -= chk.letterScore * 1;
									}
									
									if (bonus == BonusValue.DW_BONUS) {
										wordScore = wordScore * 2;
									} else if (bonus == BonusValue.TW_BONUS) {
										wordScore = wordScore * 3;
									} else if (bonus == BonusValue.QW_BONUS) {
										wordScore = wordScore * 4;
									}
									
									validLetter = true;
								}
							}

							// Follow the edge if the letter passes a cross check or no
							// perpendicular word is formed.
							if (validLetter || !slot.crossCheckNeeded) {
								// Attempt to fit real tile on this square
								if (rack.contains(edge.value)) {									
									rack.remove(rack.indexOf(edge.value));
									int currentWordScore = parentWordScore + wordScore;
									
									word.mWord += edge.value;
									word.mNumRackChars++;
									
									extendBoardSearchRight(word, rack, squares, 
											edge, wordRow, col+1, false, 
											currentWordScore, isColumnSearch, boardType,
											customBoard, squareBoard);
									
									word.mNumRackChars--;
									word.mWord = word.mWord.substring(0, word.mWord.length()-1);
									currentWordScore = parentWordScore; // Reset the score to original value
									
									rack.add(edge.value);
								}
								
								// Attempt to fit wild card on this square
								if (rack.contains('.')) {
									rack.remove(rack.indexOf('.'));
									
									int currentWordScore = parentWordScore;
									
									// The index equals the length before the letter is appended;
									// it is removed after the letter is trimmed, so both calls use
									// the same index.
									word.addWildCard(word.mWord.length());
									
									// If this is a regular tile & not a wildcard, subtract the score
									if (rack.contains(edge.value) && validLetter) {
										// wordScore was computed for a real tile; subtracting the
										// letter's bonus-adjusted value leaves the blank's score.
										// Letter 2 on DL with other letters 3: 5+2=7, minus 4
										// gives 3.
										int regularScore = mWordScore.letterScore(edge.value);
										if (bonus != BonusValue.DL_BONUS && bonus != BonusValue.DW_BONUS) {
											if (bonus != BonusValue.TL_BONUS && bonus != BonusValue.TW_BONUS) {
												if (bonus == BonusValue.QL_BONUS || bonus == BonusValue.QW_BONUS) {
													regularScore = regularScore * 4;
												}
											} else {
												regularScore = regularScore * 3;
											}
										} else {
											regularScore = regularScore * 2;
										}
										
										wordScore = wordScore - regularScore;
									}
									
									currentWordScore += wordScore;
									
									word.mWord += edge.value;
									word.mNumRackChars++;
									
									extendBoardSearchRight(word, rack, squares, 
											edge, wordRow, col+1, false, 
											currentWordScore, isColumnSearch, 
											boardType, customBoard, squareBoard);
									
									word.mNumRackChars--;
									word.mWord = word.mWord.substring(0, word.mWord.length()-1);
									
									rack.add('.');
									word.removeWildCard(word.mWord.length());
									currentWordScore = parentWordScore; // Reset the score to original value
								}
							}
						}						
						edge = edge.right;
					}
				} else {
					DawgNode edge = node.down;
					while (edge != null) {
						// The score is unchanged here because the main word is scored when
						// recorded.
						if (edge.value == slot.square.toLowerCase()) {
							word.mWord += slot.square.toLowerCase();
							extendBoardSearchRight(word, rack, squares, 
									edge, wordRow, col+1, false, 
									parentWordScore, isColumnSearch, 
									boardType, customBoard, squareBoard);
							word.mWord = word.mWord.substring(0, word.mWord.length()-1);
						}
						edge = edge.right;
					}
				}
			}
		}		
	}

	/**
	 * True when row i or a neighbouring row holds a tile. The bound for the next row uses the row
	 * length, relying on the board being square.
	 */
	private boolean isRowEvalNeeded(int i, BoardSquare sliced[][]) {
		if (i > 0) {
			for (int k = 0; k < sliced[i-1].length; k++)
				if (!sliced[i-1][k].isEmpty())
					return true;
		}

		for (int k = 0; k < sliced[i].length; k++)
			if (!sliced[i][k].isEmpty()) return true;
				
		if (i < sliced[i].length-1) {
			for (int k = 0; k < sliced[i+1].length; k++)
				if (!sliced[i+1][k].isEmpty())
					return true;
		}
		
		return false;
	}

	/**
	 * Builds a slot's letter, bonus and anchor flag and, for empty squares with tiles above or
	 * below, the letters forming valid perpendicular words.
	 */
	private SquareSlot squareFactory(int boardRow, int boardPos, BoardSquare[][] inputBoard, 
			boolean isColumnSearchMode, BoardType boardType, boolean customBoard) {
		boolean crosscheckRequired = false;
		boolean hasLeft = false;
		boolean hasRight = false;
		int scoreLeft = 0;
		int scoreRight = 0;
		Word preWord = new Word("");
		Word postWord = new Word("");
		
		SquareSlot retSlot = new SquareSlot();
		retSlot.square = inputBoard[boardRow][boardPos];

		if (customBoard) {
			retSlot.bonus = inputBoard[boardRow][boardPos].mBonus;
		} else if (isColumnSearchMode) {
			// In column mode rotated (row, pos) maps back to original (pos, length-row-1).
			retSlot.bonus = mWordScore.squareBonusValue(boardPos, inputBoard.length-boardRow-1, boardType);
		} else {
			retSlot.bonus = mWordScore.squareBonusValue(boardRow, boardPos, boardType);
		}
		
		// Filled squares are never anchors and need no cross checks.
		if (!inputBoard[boardRow][boardPos].isEmpty()) {
			// This square is not empty, because it is filled, 
			// we do not care about it's value for anchor or crosschecking
			return retSlot;
		}
				
		// Look above and below square for filled board data
		if (boardRow > 0 && !inputBoard[boardRow-1][boardPos].isEmpty()) {
			hasLeft = true;
			crosscheckRequired = true;
			retSlot.anchor = true;
			retSlot.crossCheckNeeded = true;
		}
		if (boardRow < inputBoard.length-1 && !inputBoard[boardRow+1][boardPos].isEmpty()) {
			hasRight = true;
			crosscheckRequired = true;
			retSlot.anchor = true;
			retSlot.crossCheckNeeded = true;
		}

		// A neighbour in the same row makes an anchor without a cross check, since that tile joins
		// the main word.
		if ((boardPos > 0 && !inputBoard[boardRow][boardPos-1].isEmpty()) ||
			(boardPos < inputBoard[boardRow].length-1 && 
				!inputBoard[boardRow][boardPos+1].isEmpty())) {
			retSlot.anchor = true;
		}

		// Collect the letters above the square
		if (hasLeft) {
			// Rotated rows above are original columns to the right, so reading upward
			// nearest-first keeps reading order.
			if (isColumnSearchMode) {
				for (int drow = boardRow-1; drow >= 0; drow--) {
					if (!inputBoard[drow][boardPos].isEmpty()) {
						// Add this char to pre-word
						preWord.mWord += inputBoard[drow][boardPos].toLowerCase();
						if (!inputBoard[drow][boardPos].mIsBlank) {
							scoreLeft += mWordScore.letterScore(
									inputBoard[drow][boardPos].mLetter);
						}
					} else {
						break;
					}
				}
			} else {
				// Walk up to the top of the run, then read downward so preWord is in reading
				// order.
				int drow = boardRow-1;
				while (drow >= 0 && !inputBoard[drow][boardPos].isEmpty()) { drow--; }
				drow++;
				while (drow < boardRow) { 
					preWord.mWord += inputBoard[drow][boardPos].toLowerCase();
					// Blanks add nothing to the cross score.
					if (!inputBoard[drow][boardPos].mIsBlank) {
						scoreLeft += mWordScore.letterScore(
								inputBoard[drow][boardPos].mLetter);
					}
					drow++;
				}
			}
		}
		
		// Collect the letters below the square
		if (hasRight) {
			// Rotated rows below are original columns to the left; reading from the farthest back
			// up keeps reading order.
			if (isColumnSearchMode) {
				int drow = boardRow+1;
				while (drow < inputBoard.length) {
					if (inputBoard[drow][boardPos].isEmpty()) {
						break;
					} else {
						drow++;
					}
				}
				drow--;
				while (drow > boardRow) {
					postWord.mWord += inputBoard[drow][boardPos].toLowerCase();
					if (!inputBoard[drow][boardPos].mIsBlank) {
						scoreRight += mWordScore.letterScore(
								inputBoard[drow][boardPos].mLetter);
					}
					drow--;
				}				
			} else {
				for (int drow = boardRow+1; drow < inputBoard.length; drow++) {
					if (!inputBoard[drow][boardPos].isEmpty()) {
						postWord.mWord += inputBoard[drow][boardPos].toLowerCase();
						if (!inputBoard[drow][boardPos].mIsBlank) {
							scoreRight += mWordScore.letterScore(
									inputBoard[drow][boardPos].mLetter);
						}
					} else {
						break;
					}					
				}
			}
		}

		// If cross check needed, then find all letters to check against
		if (crosscheckRequired) {
			for (int c = MAX_SUPPORT_CHARS; c >= 0; c--) {
				// c=26 gives 'a', c=25 gives 'b'.
				char letter = (char)(97+MAX_SUPPORT_CHARS-c);
				String crossWord = "";
				// The column-mode cross word is postWord, letter, preWord.
				if (isColumnSearchMode) {
					if (hasRight)
						crossWord += postWord.mWord;
					crossWord += letter;
					if (hasLeft)
						crossWord += preWord.mWord;
				} else {
					if (hasLeft) crossWord += preWord.mWord;
					crossWord += letter;
					if (hasRight) crossWord += postWord.mWord;					
				}
				if (mSolver.isWord(crossWord)) {
					CrossCheck check = new CrossCheck();
					check.letter = letter;
					check.score = scoreLeft + scoreRight + 
						mWordScore.letterScore(letter); 
					
					check.letterScore = mWordScore.letterScore(letter);
					retSlot.crossChecks.add(check);
				}
			}
		}
		
		return retSlot;
	}

	public ArrayList<Word> boardSearch(Board inputBoard) {				
		// Holds copy of inputBoard for column based searching
		BoardSquare squareBoard[][] = 
			(BoardSquare[][]) 
			Array.newInstance(
					BoardSquare.class, 
					inputBoard.getLetters().length, 
					inputBoard.getLetters()[0].length);
		
		// Clear any old results
		mResults.clear();
		
		// Get the size of the board, a square is always assumed
		int size = inputBoard.getLetters().length;

		// First, check if the board is empty, and if so, we
		// will start at the board center
		if (inputBoard.isEmpty()) {
			// Center index is half the board size rounded down: 7 for 15, 6 for 13, 5 for 11.
			int centerSquare = 7;

			switch (inputBoard.getBoardType()) {
			case CLASSIC:
				centerSquare = 7;
				break;
			case FAST_PLAY:
				centerSquare = 5;
				break;
			case SUPER_SCORE:
				centerSquare = 6;
				break;
			default:
				centerSquare = 7;
			}
			
			// We only start searching at the center square
			int row = centerSquare;

			// Transfer player's rack to a convenient ArrayList
			ArrayList<Character> playerRack = new ArrayList<Character>();
			ArrayList<SquareSlot> squares = new ArrayList<SquareSlot>();
			ArrayList<SquareSlot> colSquares = new ArrayList<SquareSlot>();
			int i = 0;
			
			for (i = 0; i < inputBoard.getRack().length; i++)
				playerRack.add(inputBoard.getRack()[i].toLowerCase());

			for (i = 0; i < inputBoard.getLetters()[row].length; i++) {
				squares.add(squareFactory(row, i, inputBoard.getLetters(), false, inputBoard.getBoardType(), inputBoard.useCustomBoard()));
				colSquares.add(squareFactory(i, row, inputBoard.getLetters(), true, inputBoard.getBoardType(), inputBoard.useCustomBoard()));
			}
			
			// An empty board has no anchors, so the center is forced to be one; row doubles as the
			// anchor position because both equal centerSquare.
			squares.get(centerSquare).anchor = true;
			
			// Execute the search left
			boardSearchLeftPart(new Word(""), playerRack, squares, mDawg.mRoot, 
					row, row, centerSquare, false,
					centerSquare-1, inputBoard.getBoardType(), inputBoard.useCustomBoard(), inputBoard.getLetters());
			
			// The column opening is searched only on custom boards whose layout differs from the
			// default.
			if (inputBoard.useCustomBoard() && !mWordScore.doesMatchDefaultBoard(inputBoard)) {
				// Execute the search for starting column look
				boardSearchLeftPart(new Word(""), playerRack, colSquares, mDawg.mRoot, 
					row, row, centerSquare, true,
					centerSquare-1, inputBoard.getBoardType(), inputBoard.useCustomBoard(), squareBoard);
			}		
		} else {				
			for (int row = 0; row < size; row++) // First look for words along each row of board
				evaluateRow(row, inputBoard.getLetters(), inputBoard.getRack(), false, inputBoard.getBoardType(), inputBoard.useCustomBoard());
			
			// With size 15, original (0,0) lands at (14,0).
			for (int r = 0; r < size; r++) // Copy all inputBoard data to a rotated board (for column searching)
				for (int c = 0; c < size; c++)
					squareBoard[size-c-1][r] = inputBoard.getLetters()[r][c];
			
			// Search order only affects result order.
			for (int row = size-1; row >= 0; row--) // Searching all columns
				evaluateRow(row, squareBoard, inputBoard.getRack(), true, inputBoard.getBoardType(), inputBoard.useCustomBoard());
		}
		
		return mResults;
	}

}
