package com.sytetor.snapcheats.common.board;

import android.util.Log;

import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.BonusValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Board class.
 */
public class Board {
    private String      mSavedName;
    private BoardType   mBoardType;
    private boolean     mIsFastPlay;
    private boolean     mIsFacebookMessenger;
    private boolean     mUseCustomBoard;

    /**
     * mLetters is always treated as square: the copy code and getAsJSONObject take rows and
     * columns to be equal.
     */
    private BoardSquare mRack[];
    private BoardSquare mLetters[][];

    /**
     * These keys make up the saved-board JSON format. Renaming any of them makes boards saved
     * earlier unreadable.
     */
    private static final String SAVED_NAME_KEY          = "board_saved_name";
    private static final String RACK_KEY                = "board_rack";
    private static final String LETTERS_KEY             = "board_letters";
    private static final String BLANKS_KEY              = "blank_letters";
    private static final String FAST_PLAY_KEY           = "fast_play";
    private static final String BOARD_TYPE_KEY          = "board_type_key";
    private static final String FACEBOOK_MESSENGER_KEY  = "facebook_messenger";
    private static final String USE_CUSTOM_BOARD_KEY    = "use_custom_board";
    private static final String CUSTOM_BOARD_KEY        = "custom_board";

    /**
     * Creates a Board from jsonObject.
     *
     * @param jsonObject The jsonObject used to create the Board.
     *
     * @return The Board if the Board is created successfully, otherwise null.
     */
    public static Board createFromJSONObject(JSONObject jsonObject) {
        Board board = new Board();
        // Boards saved without fast_play or board_type load as CLASSIC.
        BoardType boardType = BoardType.CLASSIC;

        try {
            // The name, rack, letters and blanks keys are required. getString throws JSONException
            // when one is missing, and the catch turns that into a null result.
            String savedName = jsonObject.getString(SAVED_NAME_KEY);
            String rack = jsonObject.getString(RACK_KEY);
            String boardLetters = jsonObject.getString(LETTERS_KEY);
            String blankLetters = jsonObject.getString(BLANKS_KEY);

            boolean isFastPlay = false;
            // fast_play alone decides the type only when there is no board_type. The board_type
            // check runs after this one, so it wins when both keys are present.
            if (jsonObject.has(FAST_PLAY_KEY)) {
                isFastPlay = jsonObject.getBoolean(FAST_PLAY_KEY);
                boardType = isFastPlay ? BoardType.FAST_PLAY : BoardType.CLASSIC;
            }

            if (jsonObject.has(BOARD_TYPE_KEY)) {
                // The stored string must be the exact name of a BoardType constant. Otherwise
                // valueOf throws IllegalArgumentException, which is not a JSONException.
                boardType = BoardType.valueOf(jsonObject.getString(BOARD_TYPE_KEY));
            }

            boolean isFacebookMessenger = false;
            if (jsonObject.has(FACEBOOK_MESSENGER_KEY)) {
                isFacebookMessenger = jsonObject.getBoolean(FACEBOOK_MESSENGER_KEY);
            }

            boolean useCustomBoard = false;
            if (jsonObject.has(USE_CUSTOM_BOARD_KEY)) {
                useCustomBoard = jsonObject.getBoolean(USE_CUSTOM_BOARD_KEY);
            }

            // When custom_board is absent this stays null, and every square keeps its default
            // bonus.
            String customBoard = null;
            if (jsonObject.has(CUSTOM_BOARD_KEY)) {
                customBoard = jsonObject.getString(CUSTOM_BOARD_KEY);
            }

            BoardSquare boardRack[] = new BoardSquare[rack.length()];

            for (int i = 0; i < rack.length(); i++) {
                char c = rack.charAt(i);
                // A rack character equal to BLANK_SQUARE marks a blank tile and is also kept as
                // that tile's letter.
                boardRack[i] = new BoardSquare(c, c == BoardSquare.BLANK_SQUARE);
            }

            // The letters string is a square grid flattened row by row, and edge is its rounded
            // square root. For example, 225 characters give an edge of 15. Adding 0.5 before
            // truncating stops a sqrt result just under a whole number from losing a row.
            int edge = (int) (Math.sqrt(boardLetters.length()) + 0.5);
            BoardSquare letters[][] = new BoardSquare[edge][edge];

            for (int i = 0; i < edge; i++) {
                for (int j = 0; j < edge; j++) {
                    // The index is row-major: on a 15-wide board, row 2, column 3 is index 33. The
                    // blanks and custom board strings use the same index, so each must be at least
                    // edge * edge long.
                    int index = i * edge + j;
                    char c = boardLetters.charAt(index);
                    char b = blankLetters.charAt(index);

                    letters[i][j] = new BoardSquare(c, b == BoardSquare.BLANK_SQUARE);
                    // Bonuses are read only when the custom board flag is set, although
                    // getAsJSONObject always writes the custom board string.
                    if (useCustomBoard && customBoard != null) {
                        // Each square's bonus is one digit holding a BonusValue ordinal, as
                        // written by getAsJSONObject. Reordering BonusValue changes what saved
                        // custom boards mean.
                        int value = customBoard.charAt(index) - '0';
                        letters[i][j].mBonus = BonusValue.values()[value];
                    }
                }
            }

            board.setSavedName(savedName);
            board.setRack(boardRack);
            board.setLetters(letters);
            board.setFastPlay(isFastPlay);
            board.setBoardType(boardType);
            board.setFacebookMessenger(isFacebookMessenger);
            board.setUseCustomBoard(useCustomBoard);
        } catch (JSONException e) {
            // Any JSON error throws away the partly built board.
            board = null;
        }

        return board;
    }

    /**
     * Creates an empty board.
     */
    public Board() {
    }

    /**
     * Finishes a copy initialization.
     *
     * @param rack The rack tied to the Board.
     * @param letters The letters tied to the Board.
     */
    private void deepCopyBoard(BoardSquare[] rack, BoardSquare[][] letters) {
        // Both arrays and every square are new copies, so later changes to the caller's squares do
        // not reach this board.
        mRack = new BoardSquare[rack.length];
        mLetters = new BoardSquare[letters.length][letters.length];

        for (int i = 0; i < rack.length; i++) {
            mRack[i] = new BoardSquare(rack[i]);
        }

        for (int i = 0; i < letters.length; i++) {
            for (int j = 0; j < letters.length; j++) {
                mLetters[i][j] = new BoardSquare(letters[i][j]);
            }
        }
    }

    /**
     * Gets a JSONObject version of the board.
     *
     * @return The saved data as a JSON object.
     */
    public JSONObject getAsJSONObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(SAVED_NAME_KEY, getSavedName());

            BoardSquare rack[] = getRack();

            String rackLetters = "";

            for (BoardSquare square : rack) {
                // BoardSquare.toString is the single letter, so a blank rack tile is written as
                // BLANK_SQUARE and is read back as blank.
                rackLetters += square;
            }

            jsonObject.put(RACK_KEY, rackLetters);

            String boardLetters = "";
            String blankLetters = "";
            String customBoard = "";

            int size = mLetters.length;       // As this is a square object, the number of rows == number of columns.

            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    boardLetters += mLetters[i][j];
                    // One ordinal digit is written per square, matching the single-character read
                    // in createFromJSONObject.
                    customBoard += mLetters[i][j].mBonus.ordinal();

                    // The blanks string mirrors the letters string one character per square:
                    // BLANK_SQUARE for a blank tile, a space otherwise.
                    if (mLetters[i][j].mIsBlank) {
                        blankLetters += BoardSquare.BLANK_SQUARE;
                    } else {
                        blankLetters += " ";
                    }
                }
            }

            jsonObject.put(LETTERS_KEY, boardLetters);
            jsonObject.put(BLANKS_KEY, blankLetters);
            // Both fast_play and board_type are written. On load, board_type takes precedence.
            jsonObject.put(FAST_PLAY_KEY, mIsFastPlay);
            jsonObject.put(BOARD_TYPE_KEY, mBoardType.name());
            jsonObject.put(FACEBOOK_MESSENGER_KEY, mIsFacebookMessenger);
            jsonObject.put(USE_CUSTOM_BOARD_KEY, mUseCustomBoard);
            jsonObject.put(CUSTOM_BOARD_KEY, customBoard);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            Log.e("WordBreaker", "Error saving saved boards");
        }

        return jsonObject;
    }

    /**
     * Returns the BoardType tied to this Board.
     *
     * @return The BoardType associated with this Board.
     */
    public BoardType getBoardType() {
        return mBoardType;
    }

    /**
     * Returns the letters in this Board.
     *
     * @return The BoardSquares object containing the letters associated with the squares in this Board.
     */
    public BoardSquare[][] getLetters() {
        // This returns the internal array, not a copy, so changes made by the caller alter this
        // board.
        return mLetters;
    }

    /**
     * Returns the rack in this Board.
     *
     * @return The BoardSquares object containing the letters associated with the rack in this Board.
     */
    public BoardSquare[] getRack() {
        return mRack;
    }

    /**
     * Returns a short, user specified description of this Board.
     *
     * @return A short, user specified description of this Board.
     */
    public String getSavedName() {
        return mSavedName;
    }

    /**
     * Returns true if the board piece of this Board is empty.
     *
     * @return If the board piece of this Board is empty.
     */
    public boolean isEmpty() {
        // A grid with no rows counts as empty.
        for (int i = 0; i < mLetters.length; i++) {
            for (int j = 0; j < mLetters[i].length; j++) {
                if (!mLetters[i][j].isEmpty()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * If the Board is for the Facebook Messenger game.
     *
     * @return If the Board is for the Facebook Messenger game.
     */
    public boolean isFacebookMessenger() {
        return mIsFacebookMessenger;
    }

    /**
     * Returns true if the board is for the fast play variant.
     *
     * @return True if the board is for the fast play variant.
     */
    public boolean isFastPlay() {
        return mIsFastPlay;
    }

    /**
     * Returns True if the rack is empty.
     *
     * @return True if the rack is empty.
     */
    public boolean isRackEmpty() {
        // A board with no rack counts as having an empty rack.
        if (mRack == null) {
            return true;
        }

        for (BoardSquare boardSquare : mRack) {
            // Only EMPTY_SQUARE counts as empty. A blank tile in the rack makes the rack
            // non-empty.
            if (boardSquare.mLetter != BoardSquare.EMPTY_SQUARE) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the BoardType tied to this Board.
     *
     * @param boardType The BoardType associated with this Board.
     */
    public void setBoardType(BoardType boardType) {
        mBoardType = boardType;
    }

    /**
     * Sets if the Board is for the Facebook Messenger game.
     *
     * @param isFacebookMessenger Is for the Facebook Messenger game.
     */
    public void setFacebookMessenger(boolean isFacebookMessenger) {
        this.mIsFacebookMessenger = isFacebookMessenger;
    }

    /**
     * Sets if the Board is for the fast play variant.
     *
     * @param isFastPlay Is for the fast play variant.
     */
    public void setFastPlay(boolean isFastPlay) {
        this.mIsFastPlay = isFastPlay;
    }

    /**
     * Sets the letters tied to this Board based on the mLetters parameter.
     *
     * @param mLetters The letters associated with this Board.
     */
    public void setLetters(BoardSquare mLetters[][]) {
        // The array itself is stored. Unlike the constructors, no copy is made.
        this.mLetters = mLetters;
    }

    /**
     * Sets the rack tied to this Board based on the mRack parameter.
     *
     * @param mRack The rack associated with this Board.
     */
    public void setRack(BoardSquare mRack[]) {
        // The array itself is stored, with no copy.
        this.mRack = mRack;
    }

    /**
     * Sets the nick name for this Board.
     *
     * @param savedName The short, user specified description associated with this Board.
     */
    public void setSavedName(String savedName) {
        mSavedName = savedName;
    }

    /**
     * Sets if a custom board should be used.
     *
     * @param useCustomBoard If a custom board should be used.
     */
    public void setUseCustomBoard(boolean useCustomBoard) {
        mUseCustomBoard = useCustomBoard;
    }

    /**
     * Returns if a custom board should be used.
     *
     * @return If a custom board should be used.
     */
    public boolean useCustomBoard() {
        return mUseCustomBoard;
    }

    /**
     * Constructs a copy of the passed in board object.
     *
     * @param board The Board to be copied.
     */
    public Board(Board board) {
        // Copying null leaves every field at its default: null name, arrays and board type, and
        // false flags.
        if (board == null) {
            return;
        }

        mSavedName = board.getSavedName();
        mIsFastPlay = board.isFastPlay();
        mBoardType = board.mBoardType;
        mIsFacebookMessenger = board.isFacebookMessenger();
        mUseCustomBoard = board.useCustomBoard();

        mRack = new BoardSquare[board.getRack().length];
        // Squares are copied one by one, so the new board shares no BoardSquare with the source.
        mLetters = new BoardSquare[board.getLetters().length][board.getLetters().length];

        for (int i = 0; i < board.getRack().length; i++) {
            mRack[i] = new BoardSquare(board.getRack()[i]);
        }

        for (int i = 0; i < board.getLetters().length; i++) {
            for (int j = 0; j < board.getLetters().length; j++) {
                mLetters[i][j] = new BoardSquare(board.getLetters()[i][j]);
            }
        }
    }

    /**
     * Constructs the Board.
     *
     * @param savedName The nick name for this Board.
     * @param rack The rack tied to this Board.
     * @param letters The letters tied to this Board.
     * @param isFastPlay If this board is for the fast play variant.
     * @param isFacebookMessenger If this board is for the Facebook Messenger game.
     * @param useCustomBoard If a custom board should be used.
     */
    public Board(String savedName, BoardSquare[] rack, BoardSquare[][] letters,
                 boolean isFastPlay, boolean isFacebookMessenger, boolean useCustomBoard) {
        mSavedName = savedName;
        mIsFastPlay = isFastPlay;
        // The type comes from the fast play flag here. Use the constructor that takes a BoardType
        // for any other type.
        mBoardType = isFastPlay ? BoardType.FAST_PLAY : BoardType.CLASSIC;
        mIsFacebookMessenger = isFacebookMessenger;
        mUseCustomBoard = useCustomBoard;

        deepCopyBoard(rack, letters);
    }

    /**
     * Constructs the Board.
     *
     * @param savedName The nick name for this Board.
     * @param rack The rack tied to this Board.
     * @param letters The letters tied to this Board.
     * @param isFastPlay If this board is for the fast play variant.
     * @param isFacebookMessenger If this board is for the Facebook Messenger game.
     * @param useCustomBoard If a custom board should be used.
     * @param boardType The type of board.
     */
    public Board(String savedName, BoardSquare[] rack, BoardSquare[][] letters,
                 boolean isFastPlay, boolean isFacebookMessenger, boolean useCustomBoard, BoardType boardType) {
        mSavedName = savedName;
        mIsFastPlay = isFastPlay;
        mBoardType = boardType;
        mIsFacebookMessenger = isFacebookMessenger;
        mUseCustomBoard = useCustomBoard;

        deepCopyBoard(rack, letters);
    }
}
