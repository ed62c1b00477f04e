/*
 * Drives AssistActivity with native graphics on images it draws itself, on a bundled screenshot
 * and on a plain white image. It follows each image through parsing, the unknown-tile dialog,
 * solving, edits and the dialogs that follow. A screen is opened either directly with a
 * screenshot_key extra or by sharing the image to TitleActivity and building the activity it
 * forwards to. waitFor then advances the main looper until a condition on dialogs or results
 * holds. Preferences, StatusBarMetrics and BillingState are static state, which each test sets
 * before it opens a screen.
 */
package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.Word;
import com.sytetor.snapcheats.wwf.billing.BillingState;
import com.sytetor.snapcheats.wwf.billing.Feature;
import com.sytetor.snapcheats.wwf.screenshot.ScreenParserErrorDialogFragment;
import com.sytetor.snapcheats.wwf.screenshot.StatusBarMetrics;
import com.sytetor.snapcheats.wwf.screenshot.UnknownTileDialogFragment;
import com.sytetor.snapcheats.wwf.solver.Game;
import com.sytetor.snapcheats.wwf.ui.BoardView;
import com.sytetor.snapcheats.wwf.ui.FeedbackDialogFragment;
import com.sytetor.snapcheats.wwf.ui.JpegWarningDialogFragment;
import com.sytetor.snapcheats.wwf.ui.NotificationExpirationDialogFragment;
import com.sytetor.snapcheats.wwf.ui.NotificationIntroDialogFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The screenshot screen end to end: a screenshot drawn in the form the Messenger parser reads, and
 * a stored one in the form the default game's parser reads (no letter ratios are bundled, so every
 * letter tile comes back unknown and is answered through the unknown-tile dialog; a tile without
 * letter or score is read as a blank).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssistActivityTest {
    /**
     * All values are pixels. The 11-cell board of 30-pixel cells starts 15 from the left and spans
     * x 15 to 345 (WIDTH minus MARGIN), and y 200 to 530. The rack strip runs from y 580 to 640,
     * and its seven 51-pixel slots cover 357 of the 360 pixels of width.
     */
    private static final int WIDTH = 360, HEIGHT = 640, MARGIN = 15, CELL = 30, BOARD_TOP = 200, RACK_TOP = 580, SLOT = 51;
    /**
     * Each region of the drawn image is a single flat colour, with tiles lighter than the board
     * and rack behind them.
     */
    private static final int BACKGROUND = Color.rgb(210, 230, 240), BOARD = Color.rgb(120, 140, 160),
            RACK = Color.rgb(150, 100, 60), TILE = Color.rgb(240, 200, 100);

    /**
     * This is the application context. Preferences written through it last for the rest of the
     * test.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Selects the game whose parser reads the drawn layout, and turns server OCR off so that
        // parsing stays local unless a test turns it back on.
        Preferences.setSelectedGame(mContext, Game.WWFFBGame);
        Preferences.setUseServerOCR(mContext, false);
        // The screen's frame when the screenshot was taken, as the title screen saves it.
        StatusBarMetrics metrics = new StatusBarMetrics();
        metrics.setRight(WIDTH);
        metrics.setBottom(HEIGHT);
        // The metrics are saved statically and stay in place until a test replaces them or sets
        // them to null, as the tests on the bundled screenshot do.
        StatusBarMetrics.setSavedStatusBarMetrics(metrics);
    }

    /** Letter tiles get a dark letter mark and a score mark; '.' is a tile with neither. */
    private static void drawTile(Canvas canvas, Paint paint, int x, int y, int size, char letter) {
        // The tile is inset by a fifteenth of its size on every side. For example, a 30-pixel cell
        // at x gets a tile from x + 2 to x + 28.
        paint.setColor(TILE);
        canvas.drawRect(x + size / 15f, y + size / 15f, x + size * 14 / 15f, y + size * 14 / 15f, paint);
        if (letter != '.') {
            paint.setColor(Color.BLACK);
            // The letter mark sits left of centre, from 27% to 54% across and 30% to 80% down. The
            // score mark is a small bar near the top right, from 63% to 84% across and 10% to 20%
            // down.
            canvas.drawRect(x + size * 0.27f, y + size * 0.3f, x + size * 0.54f, y + size * 0.8f, paint);
            canvas.drawRect(x + size * 0.63f, y + size * 0.1f, x + size * 0.84f, y + size * 0.2f, paint);
        }
    }

    /** boardRow goes across the middle row of the 11x11 board from its middle; rack has seven slots. */
    private File screenshot(String boardRow, String rack, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(BACKGROUND);
        paint.setColor(BOARD);
        canvas.drawRect(MARGIN, BOARD_TOP, WIDTH - MARGIN, BOARD_TOP + 11 * CELL, paint);
        for (int i = 0; i < boardRow.length(); i++) {
            // Character i goes in column 5 + i of row 5. For example, "AT" draws A at x 165 and T
            // at x 195, both at y 350, and these are read back as letters[5][5] and letters[5][6].
            drawTile(canvas, paint, MARGIN + (5 + i) * CELL, BOARD_TOP + 5 * CELL, CELL, boardRow.charAt(i));
        }
        paint.setColor(RACK);
        canvas.drawRect(0, RACK_TOP, WIDTH, HEIGHT, paint);
        for (int i = 0; i < rack.length(); i++) {
            // A space leaves its slot empty. For example, "CSE    " draws tiles only in slots 0, 1
            // and 2, at x 0, 51 and 102.
            if (rack.charAt(i) != ' ') {
                // Rack tiles start 3 pixels below the top of the rack strip and use the 51-pixel
                // slot as their size.
                drawTile(canvas, paint, i * SLOT, RACK_TOP + 3, SLOT, rack.charAt(i));
            }
        }
        // Adding nanoTime keeps names distinct, so several screenshots in one test do not
        // overwrite each other. The extension matches the chosen format.
        File file = new File(mContext.getCacheDir(), "shot" + System.nanoTime() + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality setting. JPEG still loses detail even at 100.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** No parser finds a board or rack in a plain white image. */
    private File whiteScreenshot() throws Exception {
        Bitmap blank = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // The name is fixed, so each call rewrites the same file.
        File file = new File(mContext.getCacheDir(), "white.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waiting is limited to 120 seconds of wall time, not looper time.
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round advances the main looper's clock by 200 ms and runs whatever falls due.
            // The 20 ms sleep then gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * A fragment counts only while its dialog is showing. A non-dialog fragment, or a dismissed
     * one the manager still holds, gives null.
     */
    private static Fragment dialog(AssistActivity activity, String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing()) ? fragment : null;
    }

    /**
     * The words are read from the list's adapter rather than from its laid-out rows, so they come
     * in the adapter's order and include rows off screen.
     */
    private static List<Word> results(AssistActivity activity) {
        ListView listView = activity.findViewById(R.id.assist_results_lv);
        List<Word> words = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            words.add((Word) listView.getAdapter().getItem(i));
        }
        return words;
    }

    private static boolean contains(List<Word> words, String text) {
        for (Word word : words) {
            // The comparison is exact and case-sensitive, so the tests name words in upper case.
            if (word.mWord.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the button showing the given text under root. */
    public static boolean click(View root, String text) {
        // Only a shown view whose text equals the given text exactly is clicked. The search runs
        // depth first and stops at the first click that performClick reports as handled.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private ActivityController<AssistActivity> start(File screenshot) {
        // The screenshot is passed as a Uri string under screenshot_key, not as EXTRA_STREAM.
        Intent intent = new Intent(mContext, AssistActivity.class).putExtra("screenshot_key", Uri.fromFile(screenshot).toString());
        return Robolectric.buildActivity(AssistActivity.class, intent).setup();
    }

    private AssistActivity startWith(File screenshot) {
        return start(screenshot).get();
    }

    /** Shares the image to the title screen, as another app would, and opens the screen it forwards to. */
    private static AssistActivity share(File screenshot) {
        return shared(screenshot).get();
    }

    private static ActivityController<AssistActivity> shared(File screenshot) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(screenshot));
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class, share).setup().get();
        Intent forwarded;
        do {
            forwarded = shadowOf(title).getNextStartedActivity();
            // Started intents are taken in order and skipped until one names AssistActivity. The
            // assertion fails if they run out first.
            assertNotNull("nothing forwarded to AssistActivity", forwarded);
        } while (!AssistActivity.class.getName().equals(forwarded.getComponent().getClassName()));
        // The forwarded intent is used as it is, so any extras TitleActivity put on it reach
        // AssistActivity.
        return Robolectric.buildActivity(AssistActivity.class, forwarded).setup();
    }

    /** Answers the unknown tiles in the dialog, in order, and waits for the results. */
    private static void answer(AssistActivity activity, String... letters) throws InterruptedException {
        // All letters are clicked on one dialog view that is fetched once, so they must be given
        // in the same order the dialog asks for the tiles.
        waitFor(() -> dialog(activity, AssistActivity.UNKNOWN_TILE_DIALOG_KEY) != null);
        View keyboard = ((UnknownTileDialogFragment) dialog(activity, AssistActivity.UNKNOWN_TILE_DIALOG_KEY)).getView();
        for (String letter : letters) {
            assertTrue(click(keyboard, letter));
        }
        // Results appear only once every tile is named and solving has ended.
        waitFor(() -> !results(activity).isEmpty());
    }

    @Test
    public void sharedScreenshotIsParsedResolvedSolvedAndReSolvedAfterARackEdit() throws Exception {
        // A returning user who picked the Messenger game.
        Preferences.setIsFirstStart(mContext, false);
        Preferences.setHasSelectedAGame(mContext, true);
        // The board row "AT" runs across the middle from the centre square. The rack holds C, S
        // and E, then four empty slots.
        AssistActivity activity = share(screenshot("AT", "CSE    ", Bitmap.CompressFormat.PNG));

        // Two board tiles, then three rack tiles, each answered in the dialog.
        answer(activity, "A", "T", "C", "S", "E");

        List<Word> words = results(activity);
        assertTrue(contains(words, "CATS"));
        // Every score is compared with the first one. This proves the first word is the best, but
        // not that the whole list is sorted.
        for (Word word : words) {
            assertTrue(words.get(0).mScore >= word.mScore);
        }
        assertNull(dialog(activity, AssistActivity.UNKNOWN_TILE_DIALOG_KEY));
        // CRATES needs an R, which is not yet anywhere on the rack or board, so it must be missing
        // before the edit.
        assertFalse(contains(words, "CRATES"));
        // The answers went to the squares the tiles came from.
        BoardSquare[][] letters = ((BoardView) activity.findViewById(R.id.assist_board_view)).getLetters();
        // The letter grid is indexed by row first. Row 5, columns 5 and 6, are where the
        // screenshot drew A and T.
        assertEquals('A', letters[5][5].mLetter);
        assertEquals('T', letters[5][6].mLetter);

        // An R in the fourth rack slot: the results follow.
        ((ViewGroup) activity.findViewById(R.id.assist_rack_view)).getChildAt(3).performClick();
        // Child index 3 is the fourth slot, the first empty one after C, S and E.
        waitFor(() -> dialog(activity, "edit_tile_dialog_key") != null);
        assertTrue(click(dialog(activity, "edit_tile_dialog_key").getView(), "R"));
        // With R added, the rack letters C, R, E and S plus A and T on the board can spell CRATES.
        waitFor(() -> contains(results(activity), "CRATES"));
        // The edit dialog closes after a single letter is picked.
        assertNull(dialog(activity, "edit_tile_dialog_key"));
    }

    @Test
    public void freshInstallReadsTheDefaultGamesScreenshot() throws Exception {
        // Fresh install, no game installed: the title screen picks WWF2, whose parser reads this
        // screenshot of the 320x470 mdpi screen (resources/screenshots/wwf3v2.png: CAT across the
        // centre, SHED in the rack), measured by the screen itself.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
        // Clearing all preferences also removed the server OCR setting made in setUp, so it is set
        // again. setUp's 360x640 metrics are dropped because they do not describe this image.
        Preferences.setUseServerOCR(mContext, false);
        StatusBarMetrics.setSavedStatusBarMetrics(null);
        AssistActivity activity = share(new File(getClass().getResource("/screenshots/wwf3v2.png").toURI()));
        // Sharing the image alone is enough to make the title screen choose WWF2Game.
        assertEquals(Game.WWF2Game, Preferences.getSelectedGame(mContext));

        // The board's three tiles, then the rack's four.
        answer(activity, "C", "A", "T", "S", "H", "E", "D");
        BoardSquare[][] letters = ((BoardView) activity.findViewById(R.id.assist_board_view)).getLetters();
        // Row 7 holds C at column 6 and T at column 8, with A between them at column 7.
        assertEquals('C', letters[7][6].mLetter);
        assertEquals('T', letters[7][8].mLetter);
        // Best: HES down from a triple letter, its S making CATS (or SCAT): 3 * 3 + 1 + 1 + 7 = 18.
        List<Word> words = results(activity);
        assertEquals("HES", words.get(0).mWord);
        assertEquals(18, words.get(0).mScore);
        // Unlike the first test, this checks every neighbouring pair, so the whole list must be in
        // descending score order.
        for (int i = 1; i < words.size(); i++) {
            assertTrue(words.get(i - 1).mScore >= words.get(i).mScore);
        }

        // The dialog trained the parser that read the screenshot: the same screenshot again is
        // read as the tiles were named, with no tile asked.
        AssistActivity again = share(new File(getClass().getResource("/screenshots/wwf3v2.png").toURI()));
        waitFor(() -> !results(again).isEmpty());
        // This uses findFragmentByTag rather than dialog(), so not even a hidden unknown-tile
        // fragment may exist.
        assertNull(again.getFragmentManager().findFragmentByTag(AssistActivity.UNKNOWN_TILE_DIALOG_KEY));
        assertEquals(words.get(0).mWord, results(again).get(0).mWord);
        assertEquals(18, results(again).get(0).mScore);
    }

    @Test
    public void unknownTileDialogAcrossRecreationGoesOnFromTheNextTile() throws Exception {
        // The setup is the same fresh install as in the previous test, so seven tiles are asked,
        // starting with C and A.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().commit();
        Preferences.setUseServerOCR(mContext, false);
        StatusBarMetrics.setSavedStatusBarMetrics(null);
        ActivityController<AssistActivity> controller = shared(new File(getClass().getResource("/screenshots/wwf3v2.png").toURI()));
        waitFor(() -> dialog(controller.get(), AssistActivity.UNKNOWN_TILE_DIALOG_KEY) != null);
        View keyboard = dialog(controller.get(), AssistActivity.UNKNOWN_TILE_DIALOG_KEY).getView();
        assertTrue(click(keyboard, "C"));
        assertTrue(click(keyboard, "A"));
        // The two answers get one second of looper time to be handled before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Rotated with two of the seven tiles answered: the dialog asks the third.
        controller.recreate();
        AssistActivity activity = controller.get();
        waitFor(() -> dialog(activity, AssistActivity.UNKNOWN_TILE_DIALOG_KEY) != null);
        TextView counter = dialog(activity, AssistActivity.UNKNOWN_TILE_DIALOG_KEY).getView().findViewById(R.id.textview_unknown_tile_counter);
        // The counter shows the 1-based number of the tile being asked over the total. After two
        // answers out of seven it reads 3/7.
        assertEquals("3/7", counter.getText().toString());
        // Only the five remaining letters are given here. The first two answers must have been
        // kept.
        answer(activity, "T", "S", "H", "E", "D");
        BoardSquare[][] letters = ((BoardView) activity.findViewById(R.id.assist_board_view)).getLetters();
        assertEquals('C', letters[7][6].mLetter);
        assertEquals('T', letters[7][8].mLetter);
        assertEquals("HES", results(activity).get(0).mWord);
    }

    @Test
    public void boardTileEditorOpenAcrossRecreationStillEditsItsTile() throws Exception {
        // The board is empty and the rack holds two tiles with no letter or score, which are read
        // as blanks.
        ActivityController<AssistActivity> controller = start(screenshot("", "..     ", Bitmap.CompressFormat.PNG));
        waitFor(() -> !results(controller.get()).isEmpty());
        ((BoardView) controller.get().findViewById(R.id.assist_board_view)).getChildAt(5 * 11 + 4).performClick();
        // The click on board child 5 * 11 + 4 = 59, which is row 5, column 4, posts work to open
        // the editor. Idling the looper runs that work, so the editor is open before recreate.
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        AssistActivity activity = controller.get();
        waitFor(() -> dialog(activity, "edit_tile_dialog_key") != null);
        assertTrue(click(dialog(activity, "edit_tile_dialog_key").getView(), "Q"));
        // The Q must land on the same square as before, which shows the restored editor kept its
        // target.
        waitFor(() -> ((BoardView) activity.findViewById(R.id.assist_board_view)).getLetters()[5][4].mLetter == 'Q');
        assertNull(dialog(activity, "edit_tile_dialog_key"));
    }

    @Test
    public void withoutAnImageTheImportDialogAsksAndItsCloseEndsTheScreen() throws Exception {
        // Without a screenshot_key extra, the screen offers to import an image instead.
        AssistActivity activity = Robolectric.buildActivity(AssistActivity.class, new Intent(mContext, AssistActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment importDialog = dialog(activity, AssistActivity.IMPORT_SCREENSHOT_DIALOG_KEY);
        assertNotNull(importDialog);
        // Closing the import dialog finishes the activity rather than leaving it open and empty.
        importDialog.getView().findViewById(R.id.text_view_close_import).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unrecognisedScreenshotEndsInTheParseErrorDialog() throws Exception {
        // In a white image no parser finds a board. Server OCR is off from setUp, so the parse
        // error dialog is where the run ends.
        AssistActivity activity = startWith(whiteScreenshot());
        waitFor(() -> dialog(activity, AssistActivity.SCREEN_PARSER_ERROR_DIALOG_KEY) != null);
        assertTrue(dialog(activity, AssistActivity.SCREEN_PARSER_ERROR_DIALOG_KEY) instanceof ScreenParserErrorDialogFragment);
        // A failed parse leaves the results list empty.
        assertTrue(results(activity).isEmpty());
    }

    @Test
    public void jpegScreenshotWarnsUntilTheWarningIsTurnedOff() throws Exception {
        // This layout is the same as the PNG case below, encoded as JPEG instead, so only the
        // encoding differs between the two cases.
        File jpeg = screenshot("", "..     ", Bitmap.CompressFormat.JPEG);
        AssistActivity activity = startWith(jpeg);
        waitFor(() -> dialog(activity, AssistActivity.JPEG_WARNING_DIALOG_KEY) != null);
        assertTrue(dialog(activity, AssistActivity.JPEG_WARNING_DIALOG_KEY) instanceof JpegWarningDialogFragment);

        // With the warning turned off, the run may end in results or in a parse error, since the
        // JPEG encoding may stop the parser. Only the absence of the warning is checked.
        Preferences.setShowJpegWarningDialog(mContext, false);
        AssistActivity again = startWith(jpeg);
        waitFor(() -> !results(again).isEmpty() || dialog(again, AssistActivity.SCREEN_PARSER_ERROR_DIALOG_KEY) != null);
        assertNull(dialog(again, AssistActivity.JPEG_WARNING_DIALOG_KEY));

        // A PNG never warns.
        Preferences.setShowJpegWarningDialog(mContext, true);
        AssistActivity png = startWith(screenshot("", "..     ", Bitmap.CompressFormat.PNG));
        waitFor(() -> !results(png).isEmpty());
        assertNull(dialog(png, AssistActivity.JPEG_WARNING_DIALOG_KEY));
    }

    @Test
    public void serverOCRIsTheSecondChanceUnlessForcedFirst() throws Exception {
        List<String> requests = new ArrayList<>();
        // This server on the loopback address and a free port records each request path and
        // answers 500 with no body. Every server OCR attempt is therefore counted and fails.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's own thread, so adds to the list are synchronised on
            // it.
            synchronized (requests) {
                requests.add(exchange.getRequestURI().getPath());
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // The app reads the server address from this property. The previous value is kept so that
        // finally can restore it even when an assertion fails.
        String oldBase = System.setProperty("snapcheats.api.base", "http://localhost:" + server.getAddress().getPort());
        try {
            File good = screenshot("", "..     ", Bitmap.CompressFormat.PNG);
            File white = whiteScreenshot();

            // Local parse succeeds: the server is never asked.
            Preferences.setUseServerOCR(mContext, true);
            AssistActivity first = startWith(good);
            waitFor(() -> !results(first).isEmpty());
            assertTrue(requests.isEmpty());

            // Local parse fails: the server is asked, then the error dialog shows.
            AssistActivity second = startWith(white);
            waitFor(() -> dialog(second, AssistActivity.SCREEN_PARSER_ERROR_DIALOG_KEY) != null);
            // The server is asked at least once. Its 500 answer makes that path fail as well, so
            // the error dialog follows.
            assertFalse(requests.isEmpty());

            // Server OCR off: not asked.
            requests.clear();
            Preferences.setUseServerOCR(mContext, false);
            AssistActivity third = startWith(white);
            waitFor(() -> dialog(third, AssistActivity.SCREEN_PARSER_ERROR_DIALOG_KEY) != null);
            assertTrue(requests.isEmpty());

            // Forced: asked first even though the local parse would succeed, which it still does.
            Preferences.setForceServerOCR(mContext, true);
            AssistActivity fourth = startWith(good);
            waitFor(() -> !results(fourth).isEmpty());
            assertFalse(requests.isEmpty());
        } finally {
            server.stop(0);
            if (oldBase == null) {
                System.clearProperty("snapcheats.api.base");
            } else {
                System.setProperty("snapcheats.api.base", oldBase);
            }
        }
    }

    /** Plays the chosen word and returns the dialog shown before the switch to the game, if any. */
    private Fragment play(File screenshot) throws Exception {
        AssistActivity activity = startWith(screenshot);
        waitFor(() -> !results(activity).isEmpty());
        // Playing leads to the switch-to-game dialog, or straight to the game if there is no
        // dialog to show.
        activity.findViewById(R.id.assist_play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no dialog is showing under that tag.
        return dialog(activity, AssistActivity.SWITCH_TO_GAME_DIALOG_KEY);
    }

    @Test
    public void trialDialogsShowOnceEachUnlessUpgradedThenTheFeedbackRequestComes() throws Exception {
        File screenshot = screenshot("", "..     ", Bitmap.CompressFormat.PNG);

        // Upgraded: no trial dialog, straight to the game.
        BillingState.setFeaturePurchased(Feature.AD_FREE, true);
        assertNull(play(screenshot));
        // The game is not installed here, so the switch ends in the not-found toast, which shows
        // that the switch was tried.
        assertEquals(mContext.getString(R.string.switch_error_not_found), ShadowToast.getTextOfLatestToast());
        BillingState.setFeaturePurchased(Feature.AD_FREE, false);

        // The intro notice shows on the first play only, and the next play shows no dialog.
        assertTrue(play(screenshot) instanceof NotificationIntroDialogFragment);
        assertNull(play(screenshot));
        // Setting the pro counter to 0 brings up the expiration notice on the next play.
        Preferences.setProCounter(mContext, 0);
        assertTrue(play(screenshot) instanceof NotificationExpirationDialogFragment);

        // Past both notices, the feedback request comes when its counter runs out.
        Preferences.setFeedbackCounter(mContext, 2);
        // With the feedback counter at 2, one play passes with no dialog and the second brings the
        // feedback request.
        assertNull(play(screenshot));
        assertTrue(play(screenshot) instanceof FeedbackDialogFragment);
    }
}
