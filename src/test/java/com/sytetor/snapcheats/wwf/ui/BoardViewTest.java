/*
 * Checks under Robolectric that an 11x11 BoardView gives each cell the bonus of the board its
 * setLetters flags select. A helper fills every square from the fast-play bonus table. One test
 * opens the first cell's tile editor and reads the bonus that the change callback reports. The
 * other flips the third flag and reads the bonus that cell (2,2) shows.
 */
package com.sytetor.snapcheats.wwf.ui;

import static com.sytetor.snapcheats.wwf.AssistActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;

import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.wwf.solver.WwfWordScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 11x11 board: each cell shows, and hands its tile editor, the bonus of the board it is on. */
@RunWith(RobolectricTestRunner.class)
public class BoardViewTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh, fully set-up activity.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    private static BoardSquare[][] fastPlayLetters() {
        BoardSquare[][] letters = new BoardSquare[11][11];
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 11; x++) {
                letters[y][x] = new BoardSquare();
                // Each square takes the fast-play table's bonus at the same [y][x] position.
                letters[y][x].mBonus = WwfWordScore.mFastPlayGameBoard[y][x];
            }
        }
        return letters;
    }

    @Test
    public void customFastPlayCellEditorKeepsTheCellsBonus() {
        BoardView boardView = new BoardView(mActivity, true, false);
        // A one-slot array lets the lambda store the bonus, since captured locals must be
        // effectively final; it stays null if the callback never fires.
        BonusValue[] reported = new BonusValue[1];
        boardView.setTileChangedCallback((index, letter, isBlank, bonus) -> reported[0] = bonus);
        boardView.setLetters(fastPlayLetters(), false, false, true);

        // The corner is a triple letter on this board (the 15x15 board has none there); an A is
        // put on it with the editor's bonus left as it opened.
        boardView.getChildAt(0).performClick();
        // Runs pending main-thread work so the editor dialog's fragment is committed before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment editor = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag("edit_tile_dialog_key");
        assertTrue(click(editor.getView(), "A"));
        assertEquals(BonusValue.TL_BONUS, reported[0]);
    }

    @Test
    public void messengerBoardOfTheSameSizeShowsTheMessengerBonuses() {
        BoardView boardView = new BoardView(mActivity, true, false);
        boardView.setLetters(fastPlayLetters(), false, false, false);
        // Child index y*11+x, here 2*11+2 = 24, reaches cell (2,2) when the children are added row
        // by row.
        assertEquals(BonusValue.DL_BONUS, ((BoardLetterView) boardView.getChildAt(2 * 11 + 2)).getBonusValue());

        // Messenger's 11x11 board has a triple letter at (2,2).
        boardView.setLetters(fastPlayLetters(), false, true, false);
        assertEquals(BonusValue.TL_BONUS, ((BoardLetterView) boardView.getChildAt(2 * 11 + 2)).getBonusValue());
    }
}
