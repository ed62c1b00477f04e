package com.sytetor.snapcheats.common.board;

import android.graphics.Color;

import com.sytetor.snapcheats.common.solver.BonusValue;

/**
 * A representation of a square on the board.
 */
public class BoardSquare {
    /**
     * BLANK_SQUARE is both the letter of a blank rack tile and the marker used in the saved blanks
     * string.
     */
    public static final char BLANK_SQUARE = '.';
    /**
     * EMPTY_SQUARE is the letter of a square with no tile. isEmpty and Board.isRackEmpty test for
     * it.
     */
    public static final char EMPTY_SQUARE = ' ';
    public static final char UNKNOWN_SQUARE = '?';
    public static final char HIDDEN_SQUARE = '!';
    public static final char MYSTERY_SQUARE = '^';

    public char mLetter;
    public boolean mIsBlank = false;
    public char mPossibleLetter = UNKNOWN_SQUARE;
    public BonusValue mBonus = BonusValue.NO_BONUS;
    public int mTileColor = Color.WHITE;
    public int mFontColor = Color.WHITE;

    /**
     * Creates an empty square.
     */
    public BoardSquare() {
        mLetter = EMPTY_SQUARE;
    }

    /**
     * Creates a square with letter 'letter' and blank value 'isBlank'.
     *
     * @param letter The letter used to create the square.
     * @param isBlank The blank value of the square.
     */
    public BoardSquare(char letter, boolean isBlank) {
        mLetter = letter;
        mIsBlank = isBlank;
    }

    /**
     * Constructs a copy of the passed in square object.
     *
     * @param boardSquare The squared to be copied.
     */
    public BoardSquare(BoardSquare boardSquare) {
        // mPossibleLetter is not copied, so a copy starts with UNKNOWN_SQUARE.
        mLetter = boardSquare.mLetter;
        mIsBlank = boardSquare.mIsBlank;
        mBonus = boardSquare.mBonus;
        mTileColor = boardSquare.mTileColor;
        mFontColor = boardSquare.mFontColor;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param o The reference object with which to compare.
     *
     * @return True if 'this' is the same as obj, otherwise false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof BoardSquare)) {
            return false;
        }

        BoardSquare that = (BoardSquare) o;

        // Only the letter and the blank flag are compared. Bonus, possible letter and colours do
        // not affect equality.
        return !(mLetter != that.mLetter || mIsBlank != that.mIsBlank);

    }

    /**
     * Returns true if this square is empty.
     *
     * @return True if this square is empty.
     */
    public boolean isEmpty() {
        return (mLetter == EMPTY_SQUARE);
    }

    /**
     * Returns a lower case value of this character value.
     *
     * @return A lower case value of this character value.
     */
    public char toLowerCase() {
        return Character.toLowerCase(mLetter);
    }

    /**
     * Returns a String object representing the specified character value.
     *
     * @return A string representation of the character argument.
     */
    public String toString() {
        // Board serialization relies on this being exactly one character per square.
        return String.valueOf(mLetter);
    }

    /**
     * Returns an upper case value of this character value.
     *
     * @return An upper case value of this character value.
     */
    public char toUpperCase() {
        return Character.toUpperCase(mLetter);
    }
}
