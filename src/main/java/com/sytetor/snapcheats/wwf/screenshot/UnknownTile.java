package com.sytetor.snapcheats.wwf.screenshot;

import android.os.Parcel;
import android.os.Parcelable;

import com.sytetor.snapcheats.common.solver.BonusValue;

/**
 * A tile that could not be recognised. It is passed between components as a Parcelable.
 */
public class UnknownTile implements Parcelable {
	public BonusValue mBonusValue;
	public String mFilename;
	public boolean mIsBoardTile;
	public boolean mIsScoreTile;
	public boolean mIsRedDotTile;
	public int mRow, mColumn;

	public UnknownTile(String filename, int row, int column, boolean isBoardTile,
			boolean isScoreTile, boolean isRedDotTile) {
		// The bonus defaults to BonusValue.NO_BONUS.
		this(filename, row, column, isBoardTile, isScoreTile, isRedDotTile, BonusValue.NO_BONUS);
	}

	/**
	 * Constructor for an unknown tile.
	 * @param filename filename of the unknown tile bitmap 
	 * @param row, the row number on the board
	 * @param column, the column number on the board
	 * @param isBoardTile true if this is a board tile
	 * @param isScoreTile true if this is a tile on the ScoreBoard  
	 * @param isRedDotTile true if this is a single letter from a ScoreBoard red dot tile
	 * @param bonusValue, if any 
	 */
	public UnknownTile(String filename, int row, int column, boolean isBoardTile,
			boolean isScoreTile, boolean isRedDotTile, BonusValue bonusValue) {
		mFilename = filename;
		mRow = row;
		mColumn = column;
		mIsBoardTile = isBoardTile;
		mIsScoreTile = isScoreTile;
		mIsRedDotTile = isRedDotTile;
		mBonusValue = bonusValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order here must match the read order in createFromParcel.
		out.writeString(mFilename);
		out.writeInt(mRow);
		out.writeInt(mColumn);
		// Booleans are written as 1/0 and read back as ==1.
		out.writeInt(mIsBoardTile ? 1 : 0);
		out.writeInt(mIsScoreTile ? 1 : 0);
		out.writeInt(mIsRedDotTile ? 1 : 0);
		out.writeInt(mBonusValue.ordinal());
	}
	
	public static final Parcelable.Creator<UnknownTile> CREATOR
    	= new Parcelable.Creator<UnknownTile>() {
		public UnknownTile createFromParcel(Parcel in) {
			String filename = in.readString();
			int row = in.readInt();
			int column = in.readInt();
			boolean isBoardTile = in.readInt() == 1;
			boolean isScoreTile = in.readInt() == 1;
			boolean isRedDotTile = in.readInt() == 1;
			BonusValue bonusValue = BonusValue.values()[in.readInt()];
		    
			return new UnknownTile(filename, row, column, isBoardTile, isScoreTile, isRedDotTile, bonusValue);
		}
		
		public UnknownTile[] newArray(int size) {
		    return new UnknownTile[size];
		}
	};
}
