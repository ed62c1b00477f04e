/*
 * Lays out a square grid of BoardLetterView cells that shows a word-game board, its bonus squares,
 * placed letters and a previewed word. Callers set the contents with setLetters, which rebuilds
 * the grid through init when the side length or the Messenger flag changes, then overlay a solver
 * word with setPreviewWord and remove it with clearPreviewWord. Tapping a cell opens an
 * EditTileFragment dialog, and the chosen letter, blank flag and bonus reach the
 * TileChangedListener with the cell given as a flat row-major index. The cell being edited is kept
 * in three fields that survive re-creation through SavedState, so a restored dialog can be
 * reconnected to the board.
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
import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.common.solver.Word;
import com.sytetor.snapcheats.wwf.TileChangedListener;
import com.sytetor.snapcheats.wwf.solver.WwfWordScore;

public class BoardView extends ViewGroup {

    /**
     * Side lengths that have bonus tables in init; 15 is also the side used before any letters are
     * set.
     */
    private static final int FASTPLAY_BOARD_SIZE = 11;
    private static final int MAX_BOARD_SIZE = 15;

    /**
     * Also cast to Activity to reach the fragment manager when a cell is tapped or state is
     * restored, so the view needs an Activity context.
     */
    private Context mContext;
    private int mBoardSize = MAX_BOARD_SIZE;
    /**
     * Indexed [row][col]; every loop is bounded by mBoardSize, so this array must always match
     * that size, which init keeps true by rebuilding it.
     */
    private BoardLetterView[][] mBoardSquares;
    /**
     * When true, the Facebook bonus table is used whatever the side length.
     */
    private boolean mIsFacebookMessenger = false;
    /**
     * Passed to each cell and to the tile editor; clearLetters resets it.
     */
    private boolean mIsCustomBoard;

    public int getMaxBoardSize() {
        return MAX_BOARD_SIZE;
    }

    public int getFastplayBoardSize() {
        return FASTPLAY_BOARD_SIZE;
    }

    private TileChangedListener mTileChanged;

    /**
     * Kept so init can hand the current modes to freshly built cells after a rebuild.
     */
    private boolean mDebugMode = false;
    private boolean mOverlayMode = false;
    /**
     * Only decides whether a tap also calls the EditModeEnabledListener.
     */
    private boolean mEditMode = false;

    /**
     * Row and column are saved rather than a listener, because the dialog listener is an anonymous
     * object lost when the view is re-created.
     */
    private boolean mIsEditingTile = false;
    private int mEditTileRow = 0;
    private int mEditTileCol = 0;

    /**
     * Called on a cell tap while edit mode is off.
     */
    public interface EditModeEnabledListener {
        void onEditModeEnabled();
    }

    private EditModeEnabledListener mEditModeEnabledListener;

    /**
     * Layout-inflation constructor; keeps the default side of 15.
     */
    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();
    }

    /**
     * Side length comes from the board type.
     */
    public BoardView(Context context, BoardType boardType) {
        super(context);

        mContext = context;

        mBoardSize = boardType.getTileLength();

        init();
    }

    /**
     * Fast play takes the FAST_PLAY tile length; otherwise the side stays 15.
     */
    public BoardView(Context context, boolean isFastPlay, boolean isFacebookMessenger) {
        super(context);

        mContext = context;
        mIsFacebookMessenger = isFacebookMessenger;

        if (isFastPlay) {
            mBoardSize = BoardType.FAST_PLAY.getTileLength();
        }

        init();
    }

    /**
     * The array given to setLetters, held by reference; taps are ignored while it is null, and
     * clearLetters writes empty squares into it.
     */
    private BoardSquare[][] mLetters;

    /**
     * Builds mBoardSize by mBoardSize new cells in row-major order, so child index y * size + x
     * matches mBoardSquares[y][x].
     */
    private void init() {
        // init runs again from setLetters, and without this the old cells would stay as children
        // and still be measured and shown.
        removeAllViews();

        mBoardSquares = new BoardLetterView[mBoardSize][mBoardSize];

        setBackgroundColor(Color.rgb(0xCC, 0xD6, 0xDD));
        for (int y = 0; y < mBoardSize; y++) {
            for (int x = 0; x < mBoardSize; x++) {

                final BoardLetterView boardLetterView = new BoardLetterView(mContext, new BoardSquare(), false, false);

                if (mIsFacebookMessenger) {
                    boardLetterView.setBonusValue(WwfWordScore.mFacebookGameBoard[y][x]);
                } else {
                    // A side other than 15, 11 or 13 leaves the cell with its default bonus.
                    switch (mBoardSize) {
                        case MAX_BOARD_SIZE:
                            boardLetterView.setBonusValue(WwfWordScore.mGameBoard[y][x]);
                            break;

                        case FASTPLAY_BOARD_SIZE:
                            boardLetterView.setBonusValue(WwfWordScore.mFastPlayGameBoard[y][x]);
                            break;

                        case 13:
                            //super score board
                            boardLetterView.setBonusValue(WwfWordScore.mSuperScoreGameBoard[y][x]);
                    }
                }

                boardLetterView.setDebugMode(mDebugMode);
                boardLetterView.setOverlayMode(mOverlayMode);

                mBoardSquares[y][x] = boardLetterView;

                // Captured by the click listener; on a 15 board row 2 col 3 gives 2 * 15 + 3 = 33,
                // and the handler recovers row 33 / 15 = 2 and col 33 % 15 = 3.
                final int index = y * mBoardSize + x;
                boardLetterView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No editing until setLetters has supplied a board.
                        if (mLetters == null) {
                            return;
                        }

                        // Set before the dialog is shown so a re-creation while it is open saves
                        // the cell being edited.
                        mIsEditingTile = true;
                        mEditTileRow = index / mBoardSize;
                        mEditTileCol = index % mBoardSize;
                        // The editor opens on the bonus this cell shows, which a custom board sets
                        // per square.
                        EditTileFragment fragment = EditTileFragment.newInstance(true, mIsCustomBoard, boardLetterView.getBonusValue());
                        fragment.setEditTileListener(new EditTileListener() {
                            @Override
                            public void onEditTile(char letter, boolean isBlank, BonusValue bonusValue) {
                                if (mTileChanged != null) {
                                    mTileChanged.onTileChanged(index, letter, isBlank, bonusValue);
                                }
                                mIsEditingTile = false;
                                fragment.dismiss();
                            }

                            @Override
                            public void onEditCancel() {
                                mIsEditingTile = false;
                                fragment.dismiss();
                            }
                        });
                        fragment.show(((Activity)mContext).getFragmentManager(), "edit_tile_dialog_key");

                        // The dialog opens either way; the host is only told when edit mode is
                        // off.
                        if (!mEditMode && mEditModeEnabledListener != null) {
                            mEditModeEnabledListener.onEditModeEnabled();
                        }
                    }
                });
                addView(boardLetterView);
            }
        }

        // ViewGroups skip their own drawing by default; this turns it back on.
        setWillNotDraw(false);
    }

    /**
     * The side length comes from letters.length and the array is assumed square; cells are rebuilt
     * only when the size or Messenger flag differs from the last call, otherwise the existing
     * cells just get new squares.
     */
    public void setLetters(BoardSquare[][] letters, boolean isPreset, boolean isFacebookMessenger, boolean isCustomBoard) {

        mLetters = letters;
        int lastBoardSize = mBoardSize;
        boolean lastIsFacebookMessenger = mIsFacebookMessenger;
        mBoardSize = mLetters.length;
        mIsFacebookMessenger = isFacebookMessenger;
        mIsCustomBoard = isCustomBoard;

        if (lastBoardSize != mBoardSize || lastIsFacebookMessenger != mIsFacebookMessenger) {
            init();
        }

        for (int y = 0; y < mBoardSize; y++) {
            for (int x = 0; x < mBoardSize; x++) {
                mBoardSquares[y][x].setLetter(mLetters[y][x], isPreset, isCustomBoard);
            }
        }
    }

    public void setTileChangedCallback(TileChangedListener tileChanged) {
        mTileChanged = tileChanged;
    }

    /**
     * row and col must lie within the current side or the array access throws.
     */
    public boolean isPreviewingLetter(int row, int col) {
        return mBoardSquares[row][col].isPreviewingLetter();
    }

    /**
     * Writes each letter of word.mWord into consecutive cells from (mBoardRow, mBoardCol),
     * downward for column words and rightward otherwise; the word must fit on the board or the
     * array access throws.
     */
    public void setPreviewWord(final Word word) {
        String w = word.mWord;

        if (word.mIsColumn) {
            for (int i = 0; i < w.length(); i++) {
                // A letter is shown as blank when its index is in the wildcard position list.
                BoardSquare previewLetter = new BoardSquare(w.charAt(i), word.getWildCardPositions().indexOf(i) != -1);
                // CAT gives Start, Middle, End; a one-letter word gets Start only, since i == 0 is
                // tested first.
                BoardLetterView.WordPosition wordPosition = BoardLetterView.WordPosition.WordPositionMiddle;
                if (i == 0) {
                    wordPosition = BoardLetterView.WordPosition.WordPositionStart;
                } else if (i == w.length() - 1) {
                    wordPosition = BoardLetterView.WordPosition.WordPositionEnd;
                }


                mBoardSquares[word.mBoardRow + i][word.mBoardCol].setPreviewLetter(previewLetter, wordPosition, BoardLetterView.WordDirection.WordDirectionVertical);
            }
        } else {
            for (int i = 0; i < w.length(); i++) {
                BoardSquare previewLetter = new BoardSquare(w.charAt(i), word.getWildCardPositions().indexOf(i) != -1);
                BoardLetterView.WordPosition wordPosition = BoardLetterView.WordPosition.WordPositionMiddle;
                if (i == 0) {
                    wordPosition = BoardLetterView.WordPosition.WordPositionStart;
                } else if (i == w.length() - 1) {
                    wordPosition = BoardLetterView.WordPosition.WordPositionEnd;
                }

                mBoardSquares[word.mBoardRow][word.mBoardCol + i].setPreviewLetter(previewLetter, wordPosition, BoardLetterView.WordDirection.WordDirectionHorizontal);
            }
        }
    }

    /**
     * Replaces each square of the held array in place, so a caller that got the array from
     * getLetters sees it emptied; the custom flag is dropped even when no letters were ever set.
     */
    public void clearLetters() {
        mIsCustomBoard = false;

        if (mLetters == null) {
            return;
        }

        for (int y = 0; y < mBoardSize; y++) {
            for (int x = 0; x < mBoardSize; x++) {
                mLetters[y][x] = new BoardSquare();
                mBoardSquares[y][x].setLetter(mLetters[y][x], false, false);
            }
        }
    }

    /**
     * Removes only the preview overlay; placed letters stay.
     */
    public void clearPreviewWord() {
        for (int y = 0; y < mBoardSize; y++) {
            for (int x = 0; x < mBoardSize; x++) {
                mBoardSquares[y][x].clearPreviewLetter();
            }

        }
    }

    public BoardSquare[][] getLetters() {
        return mLetters;
    }

    /**
     * Stored as well as applied, so cells rebuilt by init inherit it.
     */
    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;

        for (int y = 0; y < mBoardSize; y++) {
            for (int x = 0; x < mBoardSize; x++) {
                mBoardSquares[y][x].setDebugMode(debugMode);
            }
        }
    }

    public void setOverlayMode(boolean overlayMode) {
        mOverlayMode = overlayMode;

        for (int y = 0; y < mBoardSize; y++) {
            for (int x = 0; x < mBoardSize; x++) {
                mBoardSquares[y][x].setOverlayMode(overlayMode);
            }
        }
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public void setEditModeEnabledListener(EditModeEnabledListener editModeEnabledListener) {
        mEditModeEnabledListener = editModeEnabledListener;
    }

    /**
     * With the listener cleared, a tile edit finished after this point reaches no one.
     */
    public void onDestroy() {
        for (int y = 0; y < mBoardSize; y++) {
            for (int x = 0; x < mBoardSize; x++) {
                mBoardSquares[y][x].onDestroy();
            }
        }
        mTileChanged = null;
        setBackgroundColor(Color.TRANSPARENT);
        mIsEditingTile = false;
        mEditTileRow = 0;
        mEditTileCol = 0;
    }

    /**
     * Fits the largest square in the bounds, centred horizontally and placed at the top; here x
     * walks rows and y walks columns, so mBoardSquares[x][y] lands at column y. For 1200 wide by
     * 900 high: size 900, startX 150, 60-pixel cells, so row 2 col 3 spans 330 to 390 across and
     * 120 to 180 down.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int width = r - l;
        final int height = b - t;
        final int size = Math.min(width, height);
        final int startX = (width - size) / 2;

        // Each start edge is computed afresh from the float step, so rounding does not build up
        // along a row.
        final float gridSize = (float) size / mBoardSize;
        for (int y = 0; y < mBoardSize; y++) {
            for (int x = 0; x < mBoardSize; x++) {
                View child = mBoardSquares[x][y];
                int x1 = (int) (startX + y * gridSize);
                int y1 = (int) (x * gridSize);
                int x2 = (int) (x1 + gridSize);
                int y2 = (int) (y1 + gridSize);

                child.layout(x1, y1, x2, y2);
            }
        }
    }


    /**
     * Uses only the sizes of the specs, not their modes; each child gets size / mBoardSize by
     * integer division, so 1000 on a 15 board gives 66-pixel children while onLayout spaces them
     * about 66.67 apart.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int size = Math.min(width, height);

        int childCount = getChildCount();
        int childMeasure = MeasureSpec.makeMeasureSpec(size / mBoardSize, MeasureSpec.EXACTLY);

        for (int gridIndex = 0; gridIndex < childCount; gridIndex++) {
            View gridChild = getChildAt(gridIndex);
            gridChild.measure(childMeasure, childMeasure);
        }

        setMeasuredDimension(size, size);
    }

    /**
     * Only the tile-edit fields are added to the parent's saved state.
     */
    @Override
    @Nullable
    protected Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        //end

        ss.isEditingTile = mIsEditingTile;
        ss.editTileCol = mEditTileCol;
        ss.editTileRow = mEditTileRow;

        return ss;
    }

    /**
     * Reattaches a listener to the dialog the fragment manager kept under the tag used in the
     * click handler, because the earlier listener belonged to the destroyed view; the flat index
     * is rebuilt from the saved row and column with the current mBoardSize.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        //if this isn't our SavedState class let the parent handle it
        if (!(state instanceof BoardView.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        BoardView.SavedState ss = (BoardView.SavedState)state;

        super.onRestoreInstanceState(ss.getSuperState());

        mIsEditingTile = ss.isEditingTile;
        mEditTileRow = ss.editTileRow;
        mEditTileCol = ss.editTileCol;

        if (mIsEditingTile) {
            final EditTileFragment fragment = (EditTileFragment) ((Activity)mContext).getFragmentManager().findFragmentByTag("edit_tile_dialog_key");
            fragment.setEditTileListener(new EditTileListener() {
                @Override
                public void onEditTile(char letter, boolean isBlank, BonusValue bonusValue) {
                    if (mTileChanged != null) {
                        mTileChanged.onTileChanged(mEditTileRow * mBoardSize + mEditTileCol, letter, isBlank, bonusValue);
                    }
                    mIsEditingTile = false;
                    fragment.dismiss();
                }

                @Override
                public void onEditCancel() {
                    mIsEditingTile = false;
                    fragment.dismiss();
                }
            });
        }
    }

    /**
     * writeToParcel and the Parcel constructor must keep the same order: edit flag as a 0 or 1
     * int, then row, then column.
     */
    private static class SavedState extends BaseSavedState {
        boolean isEditingTile;
        int editTileRow;
        int editTileCol;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.isEditingTile = in.readInt() != 0;
            this.editTileRow = in.readInt();
            this.editTileCol = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.isEditingTile ? 1 : 0);
            out.writeInt(this.editTileRow);
            out.writeInt(this.editTileCol);
        }

        /**
         * Required by Parcelable so the framework can rebuild a SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
