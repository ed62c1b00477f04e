/*
 * Holds one candidate play: the word text, its board row, column and direction, its score, the
 * positions filled by wildcards and per-position bonuses. Words can be copied, sent through a
 * Parcel, and sorted so higher scores come first. mNumWildcards matches the wildcard list as long
 * as changes go through addWildCard and removeWildCard.
 */
package com.sytetor.snapcheats.common.solver;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;

public class Word implements Parcelable, Comparable<Word> {
    public String mWord;
    public int mNumRackChars;
    public int mNumWildcards;

    public int mScore;
    public int mBoardRow;
    public int mBoardCol;
    public boolean mIsColumn;

    private SparseArray<BonusValue> mBonuses;
    private ArrayList<Integer> mWildcards;
    private final int MAX_WILD_CARDS = 15;
    public boolean mIsLocked = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value. The wildcard count is rebuilt through addWildCard, and bonuses are not in
     * the parcel, so a restored word reports NO_BONUS at every position.
     */
    public static final Parcelable.Creator<Word> CREATOR = new Parcelable.Creator<Word>() {
        @Override
        public Word createFromParcel(Parcel parcel) {
            String word = parcel.readString();
            int numRackChars = parcel.readInt();
            int[] wildcards = parcel.createIntArray();
            int score = parcel.readInt();
            int boardRow = parcel.readInt();
            int boardCol = parcel.readInt();
            boolean isColumn = parcel.readByte() == 1;
            boolean isLocked = parcel.readByte() == 1;

            Word w = new Word(word);
            w.mNumRackChars = numRackChars;
            for (int i = 0; i < wildcards.length; i++) {
                w.addWildCard(wildcards[i]);
            }

            w.mScore = score;
            w.mBoardRow = boardRow;
            w.mBoardCol = boardCol;
            w.mIsColumn = isColumn;
            w.mIsLocked = isLocked;

            return w;
        }

        @Override
        public Word[] newArray(int size) {
            return new Word[size];
        }
    };

    /**
     * Builds its own wildcard list and bonus array, so later edits to the copy's containers leave
     * the source's untouched.
     */
    public Word(Word w) {
        mWildcards = new ArrayList<Integer>(MAX_WILD_CARDS);
        mBonuses = new SparseArray<BonusValue>();
        mWord = w.mWord;
        mNumRackChars = w.mNumRackChars;
        mScore = w.mScore;
        mBoardRow = w.mBoardRow;
        mBoardCol = w.mBoardCol;
        mIsColumn = w.mIsColumn;
        mIsLocked = w.mIsLocked;

        for (Integer i : w.mWildcards) {
            addWildCard(i.intValue());
        }

        // Copies bonuses only for positions 0 to length-1; getBonus fills gaps with NO_BONUS, so
        // the copy stores an explicit NO_BONUS entry where the source had none.
        for (int i = 0; i < w.mWord.length(); i++) {
            addBonus(w.getBonus(i), i);
        }
    }

    public Word(String word) {
        mNumRackChars = 0;
        mNumWildcards = 0;
        mScore = 0;
        mIsLocked = false;

        mWord = word;
        mWildcards = new ArrayList<Integer>(MAX_WILD_CARDS);
        mBonuses = new SparseArray<BonusValue>();
    }

    public void addBonus(BonusValue theBonus, int position) {
        mBonuses.put(position, theBonus);
    }

    public void addWildCard(int position) {
        // Beyond fifteen positions the call does nothing, so neither the list nor the count grows.
        if (mNumWildcards < MAX_WILD_CARDS) {
            mWildcards.add(new Integer(position));
            mNumWildcards++;
        }
    }

    @Override
    public int compareTo(Word another) {
        // Scores 12 and 8 give 8 - 12 = -4, so the 12-point word sorts first; equal scores fall
        // back to String.compareTo, which is case-sensitive.
        if (another.mScore == mScore) {
            return mWord.compareTo(another.mWord);
        }
        return another.mScore - mScore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BonusValue getBonus(int position) {
        BonusValue result = BonusValue.NO_BONUS;

        BonusValue temp = mBonuses.get(position);
        if (temp != null) {
            result = temp;
        }

        return result;
    }

    /**
     * Returns the internal list itself; changing it directly leaves mNumWildcards out of step.
     */
    public ArrayList<Integer> getWildCardPositions() {
        return mWildcards;
    }

    public void removeBonus(int position) {
        mBonuses.remove(position);
    }

    public void removeWildCard(int position) {
        Integer temp = new Integer(position);

        // indexOf yields an int, so remove(int) drops the first matching position by index; a
        // position not in the list gives -1 and the call throws IndexOutOfBoundsException before
        // the count changes.
        mWildcards.remove(mWildcards.indexOf(temp));
        mNumWildcards--;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int[] wildcardArray = new int[mWildcards.size()];

        for (int i = 0; i < mWildcards.size(); i++) {
            wildcardArray[i] = mWildcards.get(i).intValue();
        }

        parcel.writeString(mWord);
        parcel.writeInt(mNumRackChars);
        parcel.writeIntArray(wildcardArray);
        parcel.writeInt(mScore);
        parcel.writeInt(mBoardRow);
        parcel.writeInt(mBoardCol);
        // Booleans travel as single bytes, and the reader treats only 1 as true.
        byte temp = (byte) (mIsColumn ? 1 : 0);
        parcel.writeByte(temp);
        temp = (byte) (mIsLocked ? 1 : 0);
        parcel.writeByte(temp);
    }
}
