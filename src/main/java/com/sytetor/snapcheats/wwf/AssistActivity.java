/*
 * Drives one analysis from image to play. The screenshot URI comes from the launching intent, a
 * forwarded share intent or the import dialog. analyse parses it and solve searches the board on
 * one worker thread, and both report back through AssistHandler, which runs onParsed and onSolved
 * on the UI thread. The board and rack live in mBoard and mRack, and every edit from the views or
 * the unknown tile dialog redraws and solves again. Saved state holds the board as JSON along with
 * the URI, position, selection and any word awaiting disabling; onCreate uses it to choose whether
 * to re-solve, re-parse or ask for an image.
 */
package com.sytetor.snapcheats.wwf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.snapcheats.common.AppStore;
import com.sytetor.snapcheats.common.board.Board;
import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.definition.DefinitionDialogFragment;
import com.sytetor.snapcheats.common.definition.DisableWordListener;
import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.CustomDictionaryManager;
import com.sytetor.snapcheats.common.solver.Solver;
import com.sytetor.snapcheats.common.solver.Word;
import com.sytetor.snapcheats.common.ui.GenericDialogFragment;
import com.sytetor.snapcheats.common.ui.PauseHandler;
import com.sytetor.snapcheats.common.util.AnalyticsManager;
import com.sytetor.snapcheats.common.util.FileUtils;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.screenshot.ResolvedTileListener;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParserErrorDialogFragment;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParserFactory;
import com.sytetor.snapcheats.wwf.screenshot.ScreenshotTools;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTile;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTileDialogFragment;
import com.sytetor.snapcheats.wwf.screenshot.remote.RemoteWWFScreenParser;
import com.sytetor.snapcheats.wwf.screenshot.wwf3v2.Wwf3v2ScreenParser;
import com.sytetor.snapcheats.wwf.solver.Game;
import com.sytetor.snapcheats.wwf.solver.WwfWordScore;
import com.sytetor.snapcheats.wwf.ui.BoardView;
import com.sytetor.snapcheats.wwf.ui.EditTutorialDialogFragment;
import com.sytetor.snapcheats.wwf.ui.FeedbackDialogFragment;
import com.sytetor.snapcheats.wwf.ui.ImportScreenshotDialogFragment;
import com.sytetor.snapcheats.wwf.ui.ImportScreenshotDialogListener;
import com.sytetor.snapcheats.wwf.ui.JpegWarningDialogFragment;
import com.sytetor.snapcheats.wwf.ui.NotificationExpirationDialogFragment;
import com.sytetor.snapcheats.wwf.ui.NotificationIntroDialogFragment;
import com.sytetor.snapcheats.wwf.ui.OverlayExpirationDialogFragment;
import com.sytetor.snapcheats.wwf.ui.OverlayIntroDialogFragment;
import com.sytetor.snapcheats.wwf.ui.RackDebugDialogFragment;
import com.sytetor.snapcheats.wwf.ui.RackView;
import com.sytetor.snapcheats.wwf.util.PermissionManager;
import com.sytetor.snapcheats.wwf.util.QuickSwitch;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Analyses a screenshot: parses board and rack off the UI thread, asks for unknown tiles, solves,
 * lists the words best first, previews the chosen one and hands it to the game.
 */
public class AssistActivity extends OrientationAwareActivity implements ImportScreenshotDialogListener,
        ResolvedTileListener, BoardView.EditModeEnabledListener, DisableWordListener, SwitchToGameListener,
        GenericDialogFragment.GenericDialogFragmentListener {

    /**
     * Screen name reported to analytics on every onResume.
     */
    private static final String ANALYTICS_NAME = "AssistActivity";

    /**
     * Intent extra keys read by getScreenshotUri: a forwarded share intent and a screenshot URI
     * string.
     */
    static final String SHARE_INTENT_KEY = "share_intent";
    static final String SCREENSHOT_KEY = "screenshot_key";

    /**
     * Fragment tags, used both to show each dialog and to find it again after the activity is
     * recreated, so each must stay unique within this activity.
     */
    static final String IMPORT_SCREENSHOT_DIALOG_KEY = "import_screenshot_dialog_key";
    static final String JPEG_WARNING_DIALOG_KEY = "jpeg_warning_dialog_key";
    static final String SCREEN_PARSER_ERROR_DIALOG_KEY = "screen_parser_error_dialog_key";
    static final String RACK_DEBUG_DIALOG_KEY = "rack_debug_dialog_key";
    static final String UNKNOWN_TILE_DIALOG_KEY = "unknown_tile_dialog_key";
    static final String EDIT_TUTORIAL_DIALOG_KEY = "edit_tutorial_dialog_key";
    static final String DEFINITION_DIALOG_KEY = "definition_dialog_key";
    static final String SWITCH_TO_GAME_DIALOG_KEY = "switch_to_game_dialog_key";
    private static final String DISABLE_WORD_CONFIRMATION_DIALOG_KEY = "disable_word_confirmation_dialog";

    /**
     * Saved state keys; the board, position and selection are written only when a board exists.
     */
    private static final String URI_STATE = "uri";
    private static final String BOARD_STATE = "board";
    private static final String BOARD_POSITION_STATE = "board_position";
    private static final String SELECTED_WORD_STATE = "selected_word";
    private static final String WORD_TO_DISABLE_STATE = "word_to_disable";

    /**
     * Values of Message.what for AssistHandler: MSG_PARSED carries a ParseResult in obj,
     * MSG_SOLVED carries a List<Word>, and MSG_JPEG_WARNING carries nothing.
     */
    private static final int MSG_JPEG_WARNING = 1;
    private static final int MSG_PARSED = 2;
    private static final int MSG_SOLVED = 3;

    /** The notification preview travels in an Intent and in RemoteViews, so it is kept small. */
    private static final int BOARD_BITMAP_SIZE = 256;

    private BoardView mBoardView;
    private RackView mRackView;
    private TextView mStatusTextView;
    private ArrayAdapter<Word> mResultsAdapter;
    private Button mPlayButton;

    /**
     * The last screenshot analysed; kept so that a recreation before any board exists parses it
     * again.
     */
    private Uri mUri;
    /**
     * Null until a parse succeeds or a saved board is restored; whether it is set decides what
     * onCreate does and whether board state is saved.
     */
    private BoardSquare[][] mBoard;
    /**
     * After a parse, holds at least RackView's maximum number of squares, with empty squares after
     * the parsed letters.
     */
    private BoardSquare[] mRack;
    private BoardType mBoardType = BoardType.CLASSIC;
    private boolean mIsFastPlay;
    private boolean mUseCustomBoard;
    /** The board's x, y and side in the screenshot, from the parser. */
    private int[] mBoardPosition = new int[3];
    /**
     * Backing list of mResultsAdapter; changed only in onSolved on the UI thread, followed by
     * notifyDataSetChanged.
     */
    private final List<Word> mResults = new ArrayList<>();
    /**
     * The word previewed on the board and sent on play; when it is null, the play button stays
     * disabled after a solve.
     */
    private Word mSelectedWord;
    /**
     * Saved with the instance, because the confirmation dialog may answer after a recreation.
     */
    private String mWordToDisable;

    /**
     * A single worker thread, so parsing and each solve run one at a time in submission order, and
     * their messages reach the handler in that order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Each instance has its own handler, so results of work started by an earlier instance never
     * arrive here; onCreate solves or parses again instead.
     */
    private final AssistHandler mHandler = new AssistHandler();

    /** The outcome of a parse, handed from the worker to the UI thread. */
    private static class ParseResult {
        /**
         * Set even on failure, so the error dialog can name the screenshot.
         */
        Uri uri;
        /**
         * The first parser that succeeded, or null when none did or the bitmap could not be
         * loaded.
         */
        ScreenParser parser;
        /**
         * The largest unknown tile count among the failed parsers; stays 0 when the bitmap did not
         * load.
         */
        int unknownTileCount;
    }

    /**
     * Delivers worker results to the activity, holding them while it is paused so that no dialog
     * is shown on a stopped activity.
     */
    private static class AssistHandler extends PauseHandler {
        /**
         * Set in onResume and cleared in onDestroy; while it is null, processMessage drops every
         * message.
         */
        AssistActivity activity;

        @Override
        protected boolean storeMessage(Message msg) {
            // All three message kinds are kept while paused, so nothing the worker sends is lost
            // across a pause.
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void processMessage(Message msg) {
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_JPEG_WARNING:
                    // Arrives before MSG_PARSED from the same task, so the warning shows before
                    // the parse outcome.
                    JpegWarningDialogFragment.newInstance().show(activity.getFragmentManager(), JPEG_WARNING_DIALOG_KEY);
                    break;
                case MSG_PARSED:
                    activity.onParsed((ParseResult) msg.obj);
                    break;
                case MSG_SOLVED:
                    activity.onSolved((List<Word>) msg.obj);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist);

        mBoardView = findViewById(R.id.assist_board_view);
        mRackView = findViewById(R.id.assist_rack_view);
        mStatusTextView = findViewById(R.id.assist_status_tv);
        mPlayButton = findViewById(R.id.assist_play_button);
        ListView resultsListView = findViewById(R.id.assist_results_lv);

        // The two views number their tiles independently, so each gets its own listener. The third
        // argument is the editor's blank flag.
        mBoardView.setTileChangedCallback((index, letter, isBlank, bonus) -> {
            // The callback index is row-major over a square board: with size 15, index 17 goes to
            // mBoard[1][2].
            int size = mBoard.length;
            // A space clears the square, and an empty square is never marked blank.
            BoardSquare square = new BoardSquare(letter, letter != ' ' && isBlank);
            // The editor's bonus is taken only on a custom board; otherwise the square keeps the
            // bonus that was parsed.
            square.mBonus = mUseCustomBoard ? bonus : mBoard[index / size][index % size].mBonus;
            mBoard[index / size][index % size] = square;
            showBoardAndSolve();
        });
        mRackView.setTileChangedCallback((index, letter, isBlank, bonus) -> {
            // Unlike the board, the rack takes taps before any letters are set.
            if (mRack == null) {
                return;
            }
            // Here the blank flag comes from the letter itself: only BLANK_SQUARE makes a blank
            // tile.
            mRack[index] = new BoardSquare(letter, letter == BoardSquare.BLANK_SQUARE);
            showBoardAndSolve();
        });
        mBoardView.setEditModeEnabledListener(this);

        // simple_list_item_2 has two text views; getView fills text1 with the word and text2 with
        // its score, replacing the adapter's default toString text.
        mResultsAdapter = new ArrayAdapter<Word>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mResults) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Word word = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(word.mWord);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getString(R.string.assist_word_score, word.mScore));
                return view;
            }
        };
        resultsListView.setAdapter(mResultsAdapter);
        // A tap only previews the word; play sends whichever word was selected last.
        resultsListView.setOnItemClickListener((parent, view, position, id) -> previewWord(mResults.get(position)));
        // The definition dialog gets this activity as its DisableWordListener, and returning true
        // keeps the long press from also firing the tap.
        resultsListView.setOnItemLongClickListener((parent, view, position, id) -> {
            DefinitionDialogFragment fragment = DefinitionDialogFragment.newInstance(mResults.get(position).mWord);
            fragment.setListener(this);
            fragment.show(getFragmentManager(), DEFINITION_DIALOG_KEY);
            return true;
        });
        mPlayButton.setOnClickListener(v -> onPlay());

        if (savedInstanceState != null) {
            // The URI is stored as a string and parsed back, or left null when none was saved.
            String uri = savedInstanceState.getString(URI_STATE);
            mUri = (uri == null) ? null : Uri.parse(uri);
            mWordToDisable = savedInstanceState.getString(WORD_TO_DISABLE_STATE);
            String board = savedInstanceState.getString(BOARD_STATE);
            if (board != null) {
                try {
                    restoreBoard(Board.createFromJSONObject(new JSONObject(board)));
                    // Position and selection are read only together with a board, since they are
                    // saved only then.
                    mBoardPosition = savedInstanceState.getIntArray(BOARD_POSITION_STATE);
                    mSelectedWord = savedInstanceState.getParcelable(SELECTED_WORD_STATE);
                } catch (Exception e) {
                    // Any failure to parse the saved board drops it, so the branches below parse
                    // the saved URI again instead.
                    mBoard = null;
                }
            }
        }

        // Dialogs come back with the activity, but their listeners do not.
        reattachDialogListeners();

        // With a board, redraw and solve, unless the unknown tile dialog is still open, since its
        // completion triggers the solve. With only a URI, parse again unless the parse error
        // dialog is already showing. On a fresh start, read the URI from the intent or ask for an
        // image. A recreation with neither restores its dialogs and starts nothing.
        if (mBoard != null) {
            showBoard();
            if (getFragmentManager().findFragmentByTag(UNKNOWN_TILE_DIALOG_KEY) == null) {
                solve();
            }
        } else if (mUri != null) {
            if (getFragmentManager().findFragmentByTag(SCREEN_PARSER_ERROR_DIALOG_KEY) == null) {
                analyse(mUri);
            }
        } else if (savedInstanceState == null) {
            Uri uri = getScreenshotUri(getIntent());
            if (uri != null) {
                analyse(uri);
            } else {
                ImportScreenshotDialogFragment fragment = ImportScreenshotDialogFragment.newInstance();
                fragment.setImportScreenshotDialogListener(this);
                fragment.show(getFragmentManager(), IMPORT_SCREENSHOT_DIALOG_KEY);
            }
        }
    }

    private void reattachDialogListeners() {
        // Each tag is shown with a single dialog type, so the casts below hold.
        Fragment fragment = getFragmentManager().findFragmentByTag(IMPORT_SCREENSHOT_DIALOG_KEY);
        if (fragment != null) {
            ((ImportScreenshotDialogFragment) fragment).setImportScreenshotDialogListener(this);
        }
        fragment = getFragmentManager().findFragmentByTag(UNKNOWN_TILE_DIALOG_KEY);
        if (fragment != null) {
            ((UnknownTileDialogFragment) fragment).setResolvedTileListener(this);
        }
        fragment = getFragmentManager().findFragmentByTag(DEFINITION_DIALOG_KEY);
        if (fragment != null) {
            ((DefinitionDialogFragment) fragment).setListener(this);
        }
        // One tag serves five dialog types from onPlay, so the runtime type decides which setter
        // to call.
        fragment = getFragmentManager().findFragmentByTag(SWITCH_TO_GAME_DIALOG_KEY);
        if (fragment instanceof NotificationIntroDialogFragment) {
            ((NotificationIntroDialogFragment) fragment).setSwitchToGameListener(this);
        } else if (fragment instanceof NotificationExpirationDialogFragment) {
            ((NotificationExpirationDialogFragment) fragment).setSwitchToGameListener(this);
        } else if (fragment instanceof OverlayIntroDialogFragment) {
            ((OverlayIntroDialogFragment) fragment).setSwitchToGameListener(this);
        } else if (fragment instanceof OverlayExpirationDialogFragment) {
            ((OverlayExpirationDialogFragment) fragment).setSwitchToGameListener(this);
        } else if (fragment instanceof FeedbackDialogFragment) {
            ((FeedbackDialogFragment) fragment).setSwitchToGameListener(this);
        }
    }

    /**
     * The screenshot comes as the String "screenshot_key", on this intent or inside the forwarded
     * "share_intent", or as the EXTRA_STREAM of a forwarded ACTION_SEND.
     */
    private static Uri getScreenshotUri(Intent intent) {
        // A forwarded share intent takes precedence over this intent's own extras.
        Intent source = intent.getParcelableExtra(SHARE_INTENT_KEY);
        if (source == null) {
            source = intent;
        }
        String screenshot = source.getStringExtra(SCREENSHOT_KEY);
        if (screenshot != null) {
            return Uri.parse(screenshot);
        }
        // ACTION_SEND carries the image as a Uri in EXTRA_STREAM; any other action without the
        // string extra yields null.
        if (Intent.ACTION_SEND.equals(source.getAction())) {
            return source.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        return null;
    }

    @Override
    public void onImageSelected(String imageUri) {
        // Dismissed only if it is still attached under its tag.
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(IMPORT_SCREENSHOT_DIALOG_KEY);
        if (fragment != null) {
            fragment.dismiss();
        }
        analyse(Uri.parse(imageUri));
    }

    @Override
    public void onImportCancel() {
        // Without an image there is nothing to analyse, so the activity closes.
        finish();
    }

    private void analyse(final Uri uri) {
        mUri = uri;
        mStatusTextView.setText(R.string.assist_analysing);

        // Metrics are read on the UI thread before the task starts, and saved metrics take
        // priority over ones measured now.
        StatusBarMetrics savedMetrics = StatusBarMetrics.getSavedStatusBarMetrics();
        final StatusBarMetrics metrics = (savedMetrics != null) ? savedMetrics : StatusBarMetrics.getStatusBarMetrics(this);
        final float density = getResources().getDisplayMetrics().density;

        mExecutor.execute(() -> {
            // Posted before parsing begins, so the warning is queued ahead of the parse result.
            if (isJpeg(uri) && Preferences.getShowJpegWarningDialog(this)) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_JPEG_WARNING));
            }

            ParseResult result = new ParseResult();
            result.uri = uri;
            // A null bitmap skips parsing, and the result then reports no parser and zero unknown
            // tiles.
            Bitmap bitmap = ScreenshotTools.loadBitmap(this, uri);
            if (bitmap != null) {
                // Server OCR is the second chance, unless it is forced to go first.
                Game game = Preferences.getSelectedGame(this);
                boolean forceServerOCR = Preferences.getForceServerOCR(this);
                List<ScreenParser> parsers = new ArrayList<>();
                // Parser order: when server OCR is forced, the remote parser comes first and the
                // local one second; otherwise the local one comes first, followed by the remote
                // one only when server OCR is enabled.
                if (forceServerOCR) {
                    parsers.add(new RemoteWWFScreenParser(this, game));
                }
                parsers.add(ScreenParserFactory.getScreenParser(this, game));
                if (!forceServerOCR && Preferences.getUseServerOCR(this)) {
                    parsers.add(new RemoteWWFScreenParser(this, game));
                }

                // The first parser whose parseScreenshot returns without throwing wins, and the
                // rest are skipped.
                for (ScreenParser parser : parsers) {
                    try {
                        parser.parseScreenshot(bitmap, metrics, density);
                        result.parser = parser;
                        break;
                    } catch (Exception e) {
                        Log.e(Constants.sLogTag, "Screenshot not parsed by " + parser.getClass().getSimpleName(), e);
                        // The count of the parser that saw the most tiles goes to the error dialog.
                        result.unknownTileCount = Math.max(result.unknownTileCount, parser.getUnknownTiles().size());
                    }
                }

                // The screenshot is deleted only after a successful parse, and a failed delete
                // does not change the result.
                if (result.parser != null && Preferences.getDeleteScreenshots(this)) {
                    try {
                        FileUtils.deleteImage(this, uri);
                    } catch (Exception e) {
                        Log.e(Constants.sLogTag, "Screenshot not deleted", e);
                    }
                }
            }
            // Sent on success and failure alike, so the UI always leaves the analysing state.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_PARSED, result));
        });
    }

    private boolean isJpeg(Uri uri) {
        // Decoding bounds only reads the header and fills outMimeType without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // A URI that cannot be opened or decoded counts as not JPEG, so no warning is shown
            // for it.
            return false;
        }
        return "image/jpeg".equals(options.outMimeType);
    }

    private void onParsed(ParseResult result) {
        ScreenParser parser = result.parser;
        // Clears the analysing text whatever the outcome.
        mStatusTextView.setText(null);
        if (parser == null) {
            ScreenParserErrorDialogFragment.newInstance(result.uri, result.unknownTileCount)
                    .show(getFragmentManager(), SCREEN_PARSER_ERROR_DIALOG_KEY);
            return;
        }

        mBoard = parser.getBoard();
        // RackView shows seven slots, so a shorter rack is filled up with empty squares.
        BoardSquare[] rack = parser.getRack();
        // Example: a parsed rack of 5 with a maximum of 7 gives 7 squares, the last two empty; a
        // rack longer than the maximum keeps its own length.
        mRack = new BoardSquare[Math.max(rack.length, mRackView.getMaxRackSize())];
        for (int i = 0; i < mRack.length; i++) {
            mRack[i] = (i < rack.length) ? rack[i] : new BoardSquare();
        }
        // Some parsers report only the fast play flag, others only the board type.
        mIsFastPlay = parser.isFastPlay() || parser.getBoardType() == BoardType.FAST_PLAY;
        // Fast play overrides whatever board type the parser reported.
        mBoardType = mIsFastPlay ? BoardType.FAST_PLAY : parser.getBoardType();
        mUseCustomBoard = parser.useCustomBoard();
        // Stored in the order x, y, side, which switchToGame reads back by index.
        mBoardPosition = new int[] {parser.getBoardX(), parser.getBoardY(), parser.getBoardSize()};
        // A new board invalidates any earlier selection.
        mSelectedWord = null;
        showBoard();

        // The debug dialog lists the letters as parsed, before padding.
        if (Preferences.getDebugMode(this)) {
            StringBuilder rackLetters = new StringBuilder();
            for (BoardSquare square : rack) {
                rackLetters.append(square.mLetter);
            }
            RackDebugDialogFragment.newInstance(rackLetters.toString()).show(getFragmentManager(), RACK_DEBUG_DIALOG_KEY);
        }

        ArrayList<UnknownTile> unknownTiles = parser.getUnknownTiles();
        // With every tile known, the board is solved at once; otherwise solving waits for
        // onResolvedComplete.
        if (unknownTiles.isEmpty()) {
            solve();
        } else {
            // The dialog trains by game: Wwf3v2ScreenParser reads the features that WWF3Game trains.
            Game game = (parser instanceof Wwf3v2ScreenParser) ? Game.WWF3Game : Preferences.getSelectedGame(this);
            UnknownTileDialogFragment fragment = UnknownTileDialogFragment.newInstance(game, unknownTiles);
            fragment.setResolvedTileListener(this);
            fragment.show(getFragmentManager(), UNKNOWN_TILE_DIALOG_KEY);
        }
    }

    /**
     * Board tiles go to board[mColumn][mRow] and rack tiles to rack[mColumn], as the parsers
     * store them. For a board tile the flag marks a tile without a score, i.e. a blank.
     */
    @Override
    public void onResolvedTile(UnknownTile unknownTile, char scoreLetter, boolean isPlainLetter) {
        if (unknownTile.mIsBoardTile) {
            // The parsed square is edited in place, so its bonus is kept.
            BoardSquare square = mBoard[unknownTile.mColumn][unknownTile.mRow];
            square.mLetter = scoreLetter;
            // A space leaves the square empty, and an empty square is never blank.
            square.mIsBlank = scoreLetter != ' ' && isPlainLetter;
        } else {
            // Rack tiles are replaced, and only BLANK_SQUARE marks a blank, as in the rack editor
            // callback.
            mRack[unknownTile.mColumn] = new BoardSquare(scoreLetter, scoreLetter == BoardSquare.BLANK_SQUARE);
        }
    }

    @Override
    public void onResolvedComplete() {
        // Dismissed only if it is still attached under its tag; the completed board is then
        // redrawn and solved.
        DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(UNKNOWN_TILE_DIALOG_KEY);
        if (fragment != null) {
            fragment.dismiss();
        }
        showBoardAndSolve();
    }

    private boolean isFacebookMessenger() {
        return Preferences.getSelectedGame(this) == Game.WWFFBGame;
    }

    /**
     * Reads back what createBoard stored; position and selection are restored separately from
     * their own keys.
     */
    private void restoreBoard(Board board) {
        mBoard = board.getLetters();
        mRack = board.getRack();
        mIsFastPlay = board.isFastPlay();
        mBoardType = board.getBoardType();
        mUseCustomBoard = board.useCustomBoard();
    }

    private Board createBoard() {
        // Built fresh for each solve and each save, so it carries every edit made so far.
        return new Board("", mRack, mBoard, mIsFastPlay, isFacebookMessenger(), mUseCustomBoard, mBoardType);
    }

    private void showBoard() {
        // Any preview belongs to the old results, so it is cleared before redrawing.
        mBoardView.clearPreviewWord();
        mBoardView.setLetters(mBoard, Preferences.getUseColoredTiles(this), isFacebookMessenger(), mUseCustomBoard);
        mRackView.setLetters(mRack, Preferences.getUseColoredTiles(this));
    }

    private void showBoardAndSolve() {
        showBoard();
        solve();
    }

    private void solve() {
        // Play stays disabled until onSolved, so a word from the previous board cannot be sent.
        mStatusTextView.setText(R.string.assist_solving);
        mPlayButton.setEnabled(false);
        // Board and flag are captured on the UI thread, so the task reads no activity fields that
        // later edits could change.
        final Board board = createBoard();
        final boolean isFacebookMessenger = isFacebookMessenger();

        mExecutor.execute(() -> {
            // The solver is shared through the application, so the search and the copying of its
            // results run under its lock; the copy means a later search cannot alter the list
            // handed to the UI.
            Solver solver = ((SnapAssistWwfApplication) getApplicationContext()).getSolver();
            List<Word> results;
            synchronized (solver) {
                solver.boardSearch(board, new WwfWordScore(isFacebookMessenger));
                results = new ArrayList<>(solver.getResults());
            }
            // Counted on the worker after every search, including re-solves after edits.
            Preferences.incrementNumberOfSolves(this);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SOLVED, results));
        });
    }

    private void onSolved(List<Word> results) {
        mResults.clear();
        mResults.addAll(results);
        mResultsAdapter.notifyDataSetChanged();
        mStatusTextView.setText(results.isEmpty() ? R.string.assist_no_words : R.string.assist_tap_hint);

        // A word chosen before the re-solve stays chosen while it can still be played.
        Word selected = null;
        if (mSelectedWord != null) {
            for (Word word : results) {
                // A match needs the same word, start square and direction, while the score may
                // differ; with several matches, the last one wins.
                if (word.mWord.equals(mSelectedWord.mWord) && word.mBoardRow == mSelectedWord.mBoardRow
                        && word.mBoardCol == mSelectedWord.mBoardCol && word.mIsColumn == mSelectedWord.mIsColumn) {
                    selected = word;
                }
            }
        }
        // Otherwise the first result, the top of the list, is chosen; an empty list leaves no
        // selection.
        if (selected == null && !results.isEmpty()) {
            selected = results.get(0);
        }
        mBoardView.clearPreviewWord();
        mSelectedWord = selected;
        if (selected != null) {
            mBoardView.setPreviewWord(selected);
        }
        // Play is enabled only with a selection, which always exists when the list is not empty.
        mPlayButton.setEnabled(selected != null);
    }

    private void previewWord(Word word) {
        // Replaces the preview without re-solving; onSolved keeps this choice if it survives the
        // next solve.
        mSelectedWord = word;
        mBoardView.clearPreviewWord();
        mBoardView.setPreviewWord(word);
    }

    @Override
    public void onEditModeEnabled() {
        mBoardView.setEditMode(true);
        // The flag is cleared before the dialog is shown, so the tutorial appears at most once,
        // even if it is dismissed unread.
        if (Preferences.getShouldShowEditTileTutorialDialog(this)) {
            Preferences.setShouldShowEditTileTutorialDialog(this, false);
            EditTutorialDialogFragment.newInstance().show(getFragmentManager(), EDIT_TUTORIAL_DIALOG_KEY);
        }
    }

    /**
     * The trial dialogs come first, once each, unless the app is upgraded, then the feedback
     * request; each leads on to switchToGame.
     */
    private void onPlay() {
        // Guards against a click that arrives with no selection.
        if (mSelectedWord == null) {
            return;
        }
        AnalyticsManager.sendEvent(this, "user_action", "button_press", "play_word");

        // While feedback is enabled, every play lowers the stored counter, even when a trial
        // dialog is shown instead; example: a counter of 1 becomes 0, and the feedback dialog is
        // due.
        boolean showFeedback = false;
        if (Preferences.getShowFeedback(this)) {
            int feedbackCounter = Preferences.getFeedbackCounter(this) - 1;
            Preferences.setFeedbackCounter(this, feedbackCounter);
            showFeedback = feedbackCounter <= 0;
        }

        // Only GOOGLE gets the notification dialogs; AMAZON and GOOGLE_OVERLAY get the overlay
        // ones.
        boolean isGoogle = Constants.VERSION == AppStore.GOOGLE;
        int proCounter = Preferences.getProCounter(this);
        DialogFragment dialog = null;
        // The intro shows while pro plays remain (counter above 0) and the expiry notice once the
        // counter reaches 0. Each flag is cleared when its dialog is chosen, so each shows only
        // once. A negative counter matches neither branch.
        if (!BillingState.isAppUpgraded() && proCounter > 0 && Preferences.getShowTraceIntro(this)) {
            Preferences.setShowTraceIntro(this, false);
            if (isGoogle) {
                NotificationIntroDialogFragment fragment = NotificationIntroDialogFragment.newInstance();
                fragment.setSwitchToGameListener(this);
                dialog = fragment;
            } else {
                OverlayIntroDialogFragment fragment = OverlayIntroDialogFragment.newInstance();
                fragment.setSwitchToGameListener(this);
                dialog = fragment;
            }
        } else if (!BillingState.isAppUpgraded() && proCounter == 0 && Preferences.getShowTraceExpired(this)) {
            Preferences.setShowTraceExpired(this, false);
            if (isGoogle) {
                NotificationExpirationDialogFragment fragment = NotificationExpirationDialogFragment.newInstance();
                fragment.setSwitchToGameListener(this);
                dialog = fragment;
            } else {
                OverlayExpirationDialogFragment fragment = OverlayExpirationDialogFragment.newInstance();
                fragment.setSwitchToGameListener(this);
                dialog = fragment;
            }
        } else if (showFeedback) {
            FeedbackDialogFragment fragment = FeedbackDialogFragment.newInstance();
            fragment.setSwitchToGameListener(this);
            dialog = fragment;
        }

        // Each dialog has this activity as its listener and leads on to switchToGame; with no
        // dialog, play goes straight there.
        if (dialog != null) {
            dialog.show(getFragmentManager(), SWITCH_TO_GAME_DIALOG_KEY);
        } else {
            switchToGame();
        }
    }

    @Override
    public void switchToGame() {
        // Also reached from dialog listeners, possibly after a recreation, so the selection is
        // checked again.
        if (mSelectedWord == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(OverlayService.OVERLAY_WORD_KEY, mSelectedWord);
        bundle.putInt(OverlayService.OVERLAY_X_POSITION_KEY, mBoardPosition[0]);
        bundle.putInt(OverlayService.OVERLAY_Y_POSITION_KEY, mBoardPosition[1]);
        bundle.putInt(OverlayService.OVERLAY_SIZE_KEY, mBoardPosition[2]);
        bundle.putBoolean(OverlayService.OVERLAY_IS_FAST_PLAY, mIsFastPlay);
        bundle.putBoolean(OverlayService.OVERLAY_IS_FACEBOOK_MESSENGER, isFacebookMessenger());
        bundle.putSerializable(OverlayService.OVERLAY_BOARD_TYPE, mBoardType);
        // May be null when the board view has not been laid out yet.
        bundle.putParcelable(OverlayService.OVERLAY_BOARD_BITMAP, getBoardBitmap());
        QuickSwitch.onQuickSwitch(this, bundle, false);
    }

    /** The board as shown, with the chosen word previewed, scaled down for the notification. */
    private Bitmap getBoardBitmap() {
        // Bitmap.createBitmap throws on a zero dimension, so a view that has not been measured
        // yields no preview.
        if (mBoardView.getWidth() == 0 || mBoardView.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mBoardView.getWidth(), mBoardView.getHeight(), Bitmap.Config.ARGB_8888);
        mBoardView.draw(new Canvas(bitmap));
        // Keeps the aspect ratio at a width of 256, using integer division: a 1080 by 1200 view
        // gives 256 by 284.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, BOARD_BITMAP_SIZE, BOARD_BITMAP_SIZE * bitmap.getHeight() / bitmap.getWidth(), true);
        bitmap.recycle();
        return small;
    }

    @Override
    public void disableWord(String word) {
        // Confirmed first, as on the dictionary screen; the answer comes back in onButtonPress.
        mWordToDisable = word;
        // The answer comes back through onButtonPress under this tag, while the word waits in
        // mWordToDisable, which survives recreation.
        GenericDialogFragment.Builder builder = new GenericDialogFragment.Builder(this);
        builder.setTitle(getString(R.string.disable_word_confirm));
        builder.setMessage(String.format(getString(R.string.disable_word_confirm_msg), word));
        builder.setPositiveButton(getString(R.string.yes));
        builder.setNegativeButton(getString(R.string.no));
        builder.create().show(getFragmentManager(), DISABLE_WORD_CONFIRMATION_DIALOG_KEY);
    }

    @Override
    public void onButtonPress(String dialogTag, GenericDialogFragment.GenericDialogFragmentButton buttonId) {
        PermissionManager permissionManager = ((SnapAssistWwfApplication) getApplicationContext()).getPermissionManager();
        // Only the positive button acts; a negative answer leaves the word and the results as they
        // are.
        if (dialogTag.equals(DISABLE_WORD_CONFIRMATION_DIALOG_KEY)) {
            if (buttonId == GenericDialogFragment.GenericDialogFragmentButton.POSITIVE_BUTTON) {
                AnalyticsManager.sendEvent(this, "user_interaction", "disable_button_confirmed", mWordToDisable);
                // The word is removed from the custom dictionary, the definition dialog that
                // offered it is closed, and the board is solved again.
                CustomDictionaryManager.getInstance(this).removeWord(mWordToDisable, this);

                DialogFragment fragment = (DialogFragment) getFragmentManager().findFragmentByTag(DEFINITION_DIALOG_KEY);
                if (fragment != null) {
                    fragment.dismiss();
                }
                solve();
            }
        } else if (dialogTag.equals(PermissionManager.STORAGE_PERMISSIONS_DIALOG_KEY)) {
            // As on the title screen, these dialogs request the permission whichever button was pressed.
            permissionManager.requestImagePermission();
        } else if (dialogTag.equals(PermissionManager.STORAGE_PERMISSIONS_GALLERY_DIALOG_KEY)) {
            permissionManager.requestImagePermissionForGallery();
        } else if (dialogTag.equals(PermissionManager.NOTIFICATION_PERMISSIONS_DIALOG_KEY)) {
            permissionManager.requestNotificationPermission();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mUri != null) {
            outState.putString(URI_STATE, mUri.toString());
        }
        if (mBoard != null) {
            // Saved as the JSON of a fresh Board, so tile edits made since the parse are kept.
            outState.putString(BOARD_STATE, createBoard().getAsJSONObject().toString());
            outState.putIntArray(BOARD_POSITION_STATE, mBoardPosition);
            outState.putParcelable(SELECTED_WORD_STATE, mSelectedWord);
        }
        // Saved even when null, and it is restored as null.
        outState.putString(WORD_TO_DISABLE_STATE, mWordToDisable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with resume in onResume; results that finish in between are replayed then.
        mHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.sendScreenView(this, ANALYTICS_NAME);
        // The activity is set before resume, so the stored messages are delivered to it.
        mHandler.activity = this;
        mHandler.resume();
    }

    @Override
    public void onDestroy() {
        // Cleared first, so a message arriving after destruction is dropped.
        mHandler.activity = null;
        // shutdown lets an already queued task finish but accepts no new ones; that task's message
        // then finds no activity.
        mExecutor.shutdown();
        mBoardView.onDestroy();
        mRackView.onDestroy();
        super.onDestroy();
    }
}
