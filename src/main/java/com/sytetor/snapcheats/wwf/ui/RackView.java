/*
 * Lays out a fixed row of seven BoardLetterView tiles and lets the user edit one tile at a time
 * through an EditTileFragment dialog. init builds the tiles and their click handlers once, and
 * setLetters pushes one BoardSquare to each tile. An accepted edit is reported to the
 * TileChangedListener with the tile index, letter, blank flag and bonus. The open-edit flag and
 * index are saved with the view state; on restore, the shown dialog is found by its tag and given
 * a new listener. The context must be an Activity, because its fragment manager hosts the dialog.
 */
package com.sytetor.snapcheats.wwf.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.wwf.TileChangedListener;

public class RackView extends ViewGroup {
    /**
     * Used to build the children and, cast to Activity, to reach the fragment manager.
     */
    private Context mContext = null;

    private static final int MAX_RACK_SIZE = 7;
    private BoardSquare[] mLetters;
    /**
     * True while an edit dialog is open; while it is set, taps on tiles are ignored.
     */
    private boolean mIsEditingTile = false;
    /**
     * Index 0 to 6 of the tile being edited; saved so a restored dialog reports its edit for the
     * right tile.
     */
    private int mEditTileLocation = 0;

    private BoardLetterView[] mRackSquares;

    private TileChangedListener mTileChanged;

    public RackView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public RackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public int getMaxRackSize() {
        return MAX_RACK_SIZE;
    }

    private void init() {
        // Starting with no children keeps the child list matching mRackSquares index for index;
        // onMeasure measures every child.
        removeAllViews();

        mRackSquares = new BoardLetterView[MAX_RACK_SIZE];
        
        for (int i=0; i < MAX_RACK_SIZE; i++) {
            mRackSquares[i] = new BoardLetterView(mContext, new BoardSquare(), false, false);
            // Copied into a final local so each click handler keeps its own slot index.
            final int rackLoc = i;
            mRackSquares[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsEditingTile == false) {
                        mIsEditingTile = true;
                        mEditTileLocation = rackLoc;

                        final EditTileFragment editTileFragment =
                                EditTileFragment.newInstance(false, false, BonusValue.NO_BONUS);
                        editTileFragment.setEditTileListener(new EditTileListener() {
                            @Override
                            public void onEditCancel() {
                                mIsEditingTile = false;
                                editTileFragment.dismiss();
                            }

                            @Override
                            public void onEditTile(char chLetter, boolean blank, BonusValue bonus) {
                                if (mTileChanged != null) {
                                    mTileChanged.onTileChanged(rackLoc, chLetter, blank, bonus);
                                }
                                mIsEditingTile = false;
                                editTileFragment.dismiss();
                            }
                        });

                        // The tag must match the one onRestoreInstanceState looks up to reattach a
                        // listener.
                        editTileFragment.show(((Activity)mContext).getFragmentManager(), "edit_tile_dialog_key");
                    }
                }
            });
            addView(mRackSquares[i]);
        }
        // ViewGroup skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    public BoardSquare[] getLetters() {
        // Returns the array last passed to setLetters, or null before the first call.
        return mLetters;
    }

    /**
     * Releases each tile, drops the listener and resets the edit state. No tile change is reported
     * again until setTileChangedCallback is called.
     */
    public void onDestroy() {
        for (int r=0; r < MAX_RACK_SIZE; r++) {
            mRackSquares[r].onDestroy();
        }
        mTileChanged = null;
        setBackgroundColor(Color.TRANSPARENT);

        mIsEditingTile = false;
        mEditTileLocation = 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        
        // Calculate the dimension of each square
        int targetSquareDim = width / (MAX_RACK_SIZE + 1);
        // The width is split into MAX_RACK_SIZE + 1 slots and the size is capped by the height.
        // For example, width 800 and height 120 give 800 / 8 = 100, then min(100, 120) = 100.
        int squareSize = Math.min(targetSquareDim, height);

        // With those numbers, the offset is 100 + (800 - 100) / 2 - 3.5 * 100 = 100. The seven
        // tiles span 100 to 800, and top = (120 - 100) / 2 = 10.
        int startOffset = (int)(squareSize + (width - squareSize)/2 - MAX_RACK_SIZE/2.0*squareSize);

        for (int c=0; c < MAX_RACK_SIZE; c++) {
            BoardLetterView child = mRackSquares[c];
            int left = startOffset + c * squareSize;
            int top = (height - squareSize) / 2;
            child.layout(left, top, left + squareSize, top + squareSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
        // Calculate the dimension of each square
        int targetSquareDim = width / (MAX_RACK_SIZE + 1);
        // Uses the same formula as onLayout, so the measured and laid-out tile sizes agree.
        int squareSize = Math.min(targetSquareDim, height);
        
        // Measure the children and tell them how big they should be
        int nrCells = getChildCount();
        // EXACTLY forces every tile to a square of this size.
        int squareSpec = MeasureSpec.makeMeasureSpec(squareSize, MeasureSpec.EXACTLY);
        
        for (int i = 0; i < nrCells; i++) {
            getChildAt(i).measure(squareSpec, squareSpec);
        }
        
        // The rack takes the full size from the parent specs, whatever the tile size.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state not built by onSaveInstanceState goes straight to the base class.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        mIsEditingTile = ss.isEditingTile;
        mEditTileLocation = ss.editTileLocation;

        // The restored dialog's listener is an anonymous object that is not kept, so a new one is
        // attached here. It reports using mEditTileLocation because the original slot local is
        // gone.
        if (mIsEditingTile) {
            final EditTileFragment editTileFragment =
                    (EditTileFragment)((Activity)mContext).getFragmentManager().findFragmentByTag("edit_tile_dialog_key");
            editTileFragment.setEditTileListener(new EditTileListener() {
                @Override
                public void onEditCancel() {
                    mIsEditingTile = false;
                    editTileFragment.dismiss();
                }

                @Override
                public void onEditTile(char chLetter, boolean blank, BonusValue bonus) {
                    if (mTileChanged != null) {
                        mTileChanged.onTileChanged(mEditTileLocation, chLetter, blank, bonus);
                    }
                    mIsEditingTile = false;
                    editTileFragment.dismiss();
                }
            });
        }
    }

    @Override
    @Nullable
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.isEditingTile = mIsEditingTile;
        ss.editTileLocation = mEditTileLocation;

        return ss;
    }

    private static class SavedState extends BaseSavedState {
        boolean isEditingTile;
        int editTileLocation;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields are read in the same order writeToParcel writes them; the boolean is stored
            // as 1 or 0.
            this.isEditingTile = (in.readInt() != 0);
            this.editTileLocation = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.isEditingTile ? 1 : 0);
            out.writeInt(this.editTileLocation);
        }

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Precondition: letters holds at least MAX_RACK_SIZE entries, since indexes 0 to 6 are all
     * read. The array is kept by reference for getLetters.
     */
    public void setLetters(BoardSquare[] letters, boolean shouldAnimate) {
        mLetters = letters;
        // Animate new letters
        for (int i = 0; i < MAX_RACK_SIZE; i++) {
            mRackSquares[i].setLetter(mLetters[i], shouldAnimate, false);
        }
    }

    public void setTileChangedCallback(TileChangedListener listener) {
        mTileChanged = listener;
    }
}
