/*
 * Scoring rules for the solver: per-letter point values, bonus-square layouts and whole-word
 * scores. squareBonusValue picks one of four static layout tables from the Facebook flag and the
 * board type, and scoreWord walks a word's characters, turning each position's BonusValue from
 * Word.getBonus into a letter or word multiplier and adding letterScore for positions that are not
 * wildcards. The only per-instance state is the flag fixed in the constructor. The layouts and
 * letter tables are static and shared by every instance, so changing a public table changes every
 * scorer.
 */
package com.sytetor.snapcheats.wwf.solver;

import com.sytetor.snapcheats.common.board.Board;
import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.common.solver.Word;
import com.sytetor.snapcheats.common.solver.WordScore;

/**
 * Holds no state beyond the constructor flag, so one instance can score any number of words.
 */
public class WwfWordScore implements WordScore {

    /**
     * 15x15 layout indexed [row][col], used when the Facebook flag is false and the board type is
     * neither FAST_PLAY nor SUPER_SCORE; it mirrors across both axes, and START_NO_BONUS sits
     * alone at the centre [7][7].
     */
    public static BonusValue[][] mGameBoard = {
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS},
            {BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS},
            {BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.START_NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS},
            {BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS},
            {BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
    };

    /**
     * 11x11 layout for FAST_PLAY with the start square at [5][5]; indices run 0 to 10, so
     * coordinates from the 15x15 board can overrun it.
     */
    public static BonusValue[][] mFastPlayGameBoard = {
            {BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS},
            {BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS},
            {BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.START_NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS},
            {BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS},
            {BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS},
    };

    /**
     * 13x13 layout for SUPER_SCORE with the start at [6][6]; it is the only table using QW_BONUS,
     * QL_BONUS and MYSTERY_BONUS, and scoreWord gives MYSTERY_BONUS no multiplier.
     */
    public static BonusValue[][] mSuperScoreGameBoard = {
            {BonusValue.QW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.QL_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.QW_BONUS},
            {BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS},
            {BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.QL_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.START_NO_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.QL_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS},
            {BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS},
            {BonusValue.QW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.QL_BONUS, BonusValue.NO_BONUS, BonusValue.MYSTERY_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.QW_BONUS},
    };

    /**
     * 11x11 layout used for every board type when the Facebook flag is set; it equals
     * mFastPlayGameBoard except that rows 2 and 8 hold TL_BONUS instead of DL_BONUS at columns 2
     * and 8.
     */
    public static BonusValue[][] mFacebookGameBoard = {
            {BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS},
            {BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS},
            {BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.START_NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS},
            {BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.DL_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS},
            {BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.DW_BONUS, BonusValue.NO_BONUS},
            {BonusValue.TL_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.NO_BONUS, BonusValue.TW_BONUS, BonusValue.NO_BONUS, BonusValue.TL_BONUS},
    };

    /**
     * Set once in the constructor and never changed, so each instance keeps one layout choice for
     * its whole life.
     */
    private boolean mIsFaceBookMessenger;

    // Letter Distribution
    public static int []tile_distribution =
            {9, 2, 2, 5, 13, 2, 3,
                    4, 8, 1, 1, 4, 2, 5,
                    8, 2, 1, 6, 5, 7, 4,
                    2, 2, 1, 2, 1, 2 };

    // Constructor
    public WwfWordScore(boolean isFacebookMessenger)
    {
        // false lets squareBonusValue choose by board type; true pins every lookup to
        // mFacebookGameBoard.
        mIsFaceBookMessenger = isFacebookMessenger;
    }

    // Score for each tile
    private static char[] one_value ={'a','e','i','o', 'r', 's', 't'};
    /**
     * The seven value tables are disjoint and together hold all 26 letters a to z once each, so
     * the order of the checks in letterScore never changes a result.
     */
    private static char[] two_value ={'d','l','n','u'};
    private static char[] three_value ={'g','h','y'};
    private static char[] four_value ={'b','c','f','m','p','w'};
    private static char[] five_value ={'k','v'};
    private static char[] eight_value ={'x'};
    /**
     * Any character outside these tables, such as '.', a digit or an accented letter, matches
     * nothing and scores 0.
     */
    private static char[] ten_value ={'j','q', 'z'};

    /**
     * Flat amount added once after the word multipliers, so it is never doubled or tripled.
     */
    private static int bingo_value = 35;

    /**
     * Linear scan over the given table; it answers true if the character equals any element and
     * false for an empty table.
     */
    private boolean isValueInArray(char curr_let, char []val_char)
    {
        boolean tileFound = false;

        // Is this letter in the array?
        for (int i=0; i < val_char.length; i++)
        {
            // The scan continues after a match, but nothing resets the flag, so one match is
            // enough.
            if (curr_let == val_char[i])
                tileFound = true;
        }

        return tileFound;
    }

    /**
     * Case-insensitive point value: 'Q' lowers to 'q', misses the first six tables, hits ten_value
     * and gives 10; 'E' gives 1.
     */
    @Override
    public int letterScore(char ch) {
        int letter_score = 0;
        // The tables hold only lowercase letters, so uppercase input has to be lowered before it
        // can match.
        char lower_ch = Character.toLowerCase(ch);

        // Assign the points
        if (isValueInArray(lower_ch, one_value))
            letter_score = 1;
        else if (isValueInArray(lower_ch, two_value))
            letter_score = 2;
        else if (isValueInArray(lower_ch, three_value))
            letter_score = 3;
        else if (isValueInArray(lower_ch, four_value))
            letter_score = 4;
        else if (isValueInArray(lower_ch, five_value))
            letter_score = 5;
        else if (isValueInArray(lower_ch, eight_value))
            letter_score = 8;
        else if (isValueInArray(lower_ch, ten_value))
            letter_score = 10;

        // Still 0 when no table matched.
        return letter_score;
    }
    /**
     * Adds letterScore times each position's letter multiplier, multiplies the sum by the product
     * of all word multipliers, then adds the bingo bonus; for example, "jaw" with j on TL_BONUS
     * and w on DW_BONUS gives 10*3 + 1 + 4 = 35, times 2 = 70, and 105 if mNumRackChars is 7.
     */
    @Override
    public int scoreWord(Word word) {
        int score = 0;
        // Positions in this string are also the indices passed to getBonus and checked against the
        // wildcard positions.
        String lowerWord = word.mWord.toLowerCase();
        // Product of every word bonus in the word: two DW squares give 4, a DW and a TW give 6, a
        // QW alone gives 4.
        int wordMultiplier  = 1;
        int letterMultipler = 1;
        int curLetterScore = 0;
        BonusValue tempVal;

        // Calculate the score for all the letters in the word
        for (int i = 0; i < lowerWord.length(); i++) {
            // Reset for each letter, so a letter bonus never carries over to the next letter.
            letterMultipler = 1;
            // Each position has one BonusValue, so a square gives either a letter multiplier or a
            // word multiplier, never both.
            tempVal = word.getBonus(i);

            // NO_BONUS, START_NO_BONUS and MYSTERY_BONUS match no branch and leave both
            // multipliers unchanged.
            if (tempVal == BonusValue.DL_BONUS) // Double Letter
                letterMultipler = 2;
            else if (tempVal == BonusValue.TL_BONUS) // Tripple Letter
                letterMultipler = 3;
            else if (tempVal == BonusValue.QL_BONUS) // Quadruple Letter
                letterMultipler = 4;
            else if (tempVal == BonusValue.DW_BONUS) // Double Word
                wordMultiplier *= 2;
            else if (tempVal == BonusValue.TW_BONUS) // Tripple Word
                wordMultiplier *= 3; // Word multiplier
            else if (tempVal == BonusValue.QW_BONUS) // Quadruple Word
                wordMultiplier *= 4;

            // Wildcard tiles score no points
            if (!word.getWildCardPositions().contains(i)) {
                // A wildcard's word bonus was already counted above, because that step runs before
                // this check; only its letter points are dropped, so a blank on a TW square still
                // triples the word.
                curLetterScore = letterScore(lowerWord.charAt(i));

                // The letter multiplier scales only this letter's value, before any word
                // multiplier; 'x' on DL_BONUS adds 16.
                score += ((curLetterScore * letterMultipler));
            }
        }

        // Word multipliers apply once to the summed letters after the loop, so where they fall in
        // the word does not matter.
        score *= wordMultiplier; // Multiply for any Word Multiplier bonuses

        // Seven or more tiles from the rack add the flat 35 after multiplying; six tiles add
        // nothing.
        if (word.mNumRackChars >= 7) // Your Bingo Bonus
            score += bingo_value;

        // Return the final score.
        return score;
    }

    /**
     * The Facebook flag overrides boardType; otherwise FAST_PLAY and SUPER_SCORE pick their own
     * tables, and any other type, including null, falls to the 15x15 table. row and col must lie
     * inside the chosen table (0 to 10, 0 to 12 or 0 to 14), or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public BonusValue squareBonusValue(int row, int col, BoardType boardType) {
        if (mIsFaceBookMessenger)
            return mFacebookGameBoard[row][col];
        else
            if (boardType == BoardType.FAST_PLAY)
                return mFastPlayGameBoard[row][col];
            else if (boardType == BoardType.SUPER_SCORE)
                return mSuperScoreGameBoard[row][col];
            else
                return mGameBoard[row][col];
    }

    /**
     * Accepts any board, null included, without reading it.
     */
    @Override
    public boolean doesMatchDefaultBoard(Board board) {
        return true;
    }
}
