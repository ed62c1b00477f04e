/*
 * Tests the word game solver from end to end: board search ordering and scoring, dictionary choice
 * and reload, a reload racing the first load, override lists, the Dawg word graph, word scoring
 * and square bonuses. The board helper builds a classic 15x15 board with CAT across the centre row
 * and a seven-slot rack padded with empty squares. The reload tests have no handle to wait on. So
 * they take a snapshot of the live threads first and join every new one, for up to 10 s each,
 * before asserting.
 */
package com.sytetor.snapcheats.wwf.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sytetor.snapcheats.common.board.Board;
import com.sytetor.snapcheats.common.board.BoardSquare;
import com.sytetor.snapcheats.common.solver.BoardType;
import com.sytetor.snapcheats.common.solver.BonusValue;
import com.sytetor.snapcheats.common.solver.Dawg;
import com.sytetor.snapcheats.common.solver.Solver;
import com.sytetor.snapcheats.common.solver.Word;
import com.sytetor.snapcheats.wwf.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class WwfSolverTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** CAT across the centre of a classic board, and the given rack. */
    private static Board board(String rack) {
        // A new BoardSquare[15][15] holds nulls, so each slot is first filled with an empty
        // square.
        BoardSquare[][] letters = new BoardSquare[15][15];
        for (BoardSquare[] row : letters) {
            for (int col = 0; col < row.length; col++) {
                row[col] = new BoardSquare();
            }
        }
        // Row 7, columns 6 to 8, with the a on (7, 7), the centre of the 15x15 board.
        letters[7][6] = new BoardSquare('c', false);
        letters[7][7] = new BoardSquare('a', false);
        letters[7][8] = new BoardSquare('t', false);
        BoardSquare[] rackSquares = new BoardSquare[7];
        for (int i = 0; i < rackSquares.length; i++) {
            // Rack slots past the string's length become empty squares, so "sxe" fills slots 0 to
            // 2 and leaves 3 to 6 empty.
            rackSquares[i] = new BoardSquare(i < rack.length() ? rack.charAt(i) : BoardSquare.EMPTY_SQUARE, false);
        }
        return new Board("test", rackSquares, letters, false, false, false, BoardType.CLASSIC);
    }

    /**
     * A linear scan for an exact match on mWord, which holds upper-case text here; it returns null
     * when the word is absent, and the override test checks for that.
     */
    private static Word find(List<Word> results, String text) {
        for (Word word : results) {
            if (word.mWord.equals(text)) {
                return word;
            }
        }
        return null;
    }

    @Test
    public void boardSearchGivesTheBestScoringWordFirst() {
        Preferences.setSelectedDictionary(mContext, Dictionary.EnableDictionary);
        // Made after the preference is set, so the chosen list is the one it loads.
        WwfSolver solver = new WwfSolver(mContext);

        // The rack's s, x and e can extend CAT or cross it.
        solver.boardSearch(board("sxe"), new WwfWordScore(false));
        List<Word> results = solver.getResults();

        assertFalse(results.isEmpty());
        // Each result must score at least as much as the next one, so the scores never rise down
        // the list.
        for (int i = 1; i < results.size(); i++) {
            assertTrue(results.get(i - 1).mScore >= results.get(i).mScore);
        }
        assertTrue(solver.isWord(results.get(0).mWord));
        // CATS: the s goes on a plain square, c4 + a1 + t1 + s1.
        assertEquals(7, find(results, "CATS").mScore);
        // Strictly above 7, so the top result scores more than CATS.
        assertTrue(results.get(0).mScore > 7);
    }

    @Test
    public void reloadDictionaryLoadsTheListChosenInPreferences() throws InterruptedException {
        Preferences.setSelectedDictionary(mContext, Dictionary.EnableDictionary);
        WwfSolver solver = new WwfSolver(mContext);
        // color and colour separate the two lists, since each list accepts only one spelling.
        assertTrue(solver.isWord("color"));
        assertFalse(solver.isWord("colour"));

        Preferences.setSelectedDictionary(mContext, Dictionary.WWFBritishDictionary);
        // Threads alive before the reload; any thread missing from this set afterwards was started
        // by the reload, and it is joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        solver.reloadDictionary();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                // Waits for up to 10 s on each new thread.
                thread.join(10000);
            }
        }

        assertTrue(solver.isWord("colour"));
        assertFalse(solver.isWord("color"));
    }

    @Test
    public void aReloadWhileTheFirstLoadRunsKeepsOnlyTheNewList() throws InterruptedException {
        // An array holder, so the anonymous class reads the current list and the test can swap it
        // while loading runs.
        final String[][] chosen = {{"cat", "dog"}};
        final CountDownLatch started = new CountDownLatch(1);
        // A Solver whose load adds one word from chosen[0], then sleeps 300 ms, so the test has
        // time to act between words.
        Solver solver = new Solver(mContext) {
            @Override
            protected void loadDictionary() {
                for (String word : chosen[0]) {
                    mDict.addWord(word);
                    // Counts down after each word; only the first one matters, because the latch
                    // starts at 1.
                    started.countDown();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public String getCurrentDictionaryLanguageCode() { return "en"; }
        };
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // loadInThread starts the first load on a new thread; await then blocks until cat has been
        // added.
        solver.loadInThread();
        started.await();
        // Swaps the list while the first load is asleep after cat, so the reload reads the new
        // list.
        chosen[0] = new String[] {"emu"};
        solver.reloadDictionary();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }

        // Only emu may remain: cat, which the first load added, and dog, which it would have added
        // next, must both be gone.
        assertTrue(solver.isWord("emu"));
        assertFalse(solver.isWord("cat"));
        assertFalse(solver.isWord("dog"));
    }

    @Test
    public void removedAndAddedWordsOverrideTheDictionary() {
        Preferences.setSelectedDictionary(mContext, Dictionary.EnableDictionary);
        WwfSolver solver = new WwfSolver(mContext);
        // Baseline: with only s in the rack, CATS is among the results.
        solver.boardSearch(board("s"), new WwfWordScore(false));
        assertTrue(find(solver.getResults(), "CATS") != null);

        // The removal is given in upper case, yet the lower-case lookup below fails too, so the
        // lists match words regardless of case.
        solver.addServerRemovedWords(Arrays.asList("CATS"));
        solver.boardSearch(board("s"), new WwfWordScore(false));
        assertTrue(find(solver.getResults(), "CATS") == null);
        assertFalse(solver.isWord("cats"));

        // A user addition wins over the server removal; a server addition cancels nothing the user removed.
        solver.addWord("cats");
        assertTrue(solver.isWord("cats"));
        solver.boardSearch(board("s"), new WwfWordScore(false));
        assertTrue(find(solver.getResults(), "CATS") != null);

        solver.removeWord("at");
        solver.addServerAddedWords(Arrays.asList("at"));
        assertFalse(solver.isWord("at"));

        // A server removal after a server addition just takes the addition back.
        solver.addServerAddedWords(Arrays.asList("zzxq"));
        assertTrue(solver.isWord("zzxq"));
        solver.addServerRemovedWords(Arrays.asList("zzxq"));
        assertFalse(solver.isWord("zzxq"));
    }

    @Test
    public void dawgTellsWordsFromPaths() {
        // cat and cats share the path c-a-t, so ca is a path but not a word, and removing cat must
        // leave cats intact.
        Dawg dawg = new Dawg();
        dawg.addWord("cat");
        dawg.addWord("cats");
        assertTrue(dawg.isValidWord("cat"));
        assertTrue(dawg.isValidPath("ca"));
        assertFalse(dawg.isValidWord("ca"));
        dawg.removeWord("cat");
        assertFalse(dawg.isValidWord("cat"));
        assertTrue(dawg.isValidWord("cats"));
    }

    @Test
    public void scoreWordAppliesLetterThenWordBonusesThenBingo() {
        // Bonuses and wild cards are keyed by letter index: 0 is c, 1 is a and 2 is t.
        Word word = new Word("cat");
        word.addBonus(BonusValue.DL_BONUS, 0);
        word.addBonus(BonusValue.DW_BONUS, 2);
        WwfWordScore scorer = new WwfWordScore(false);
        // c4 on a double letter gives 8, plus a1 and t1 makes 10, and the word bonus doubles it to
        // 20.
        assertEquals(20, scorer.scoreWord(word));

        word.addWildCard(0);
        // With the c a blank it scores 0 even on the double letter: 0 + 1 + 1 = 2, doubled to 4.
        assertEquals(4, scorer.scoreWord(word));

        word.mNumRackChars = 7;
        // Seven rack letters add a bingo of 35 after the word bonus: 4 + 35 = 39.
        assertEquals(39, scorer.scoreWord(word));

        word.addBonus(BonusValue.TW_BONUS, 1);
        // The triple word on the a multiplies with the double: 2 × 2 × 3 = 12, plus 35 is 47.
        assertEquals(47, scorer.scoreWord(word));
    }

    @Test
    public void squareBonusFollowsTheBoardTypeUnlessMessenger() {
        // The first two arguments are a square's coordinates; classic has TW at (0, 3), fast play
        // at (0, 2), and super score has QW at (0, 0).
        assertEquals(BonusValue.TW_BONUS, new WwfWordScore(false).squareBonusValue(0, 3, BoardType.CLASSIC));
        assertEquals(BonusValue.TW_BONUS, new WwfWordScore(false).squareBonusValue(0, 2, BoardType.FAST_PLAY));
        assertEquals(BonusValue.QW_BONUS, new WwfWordScore(false).squareBonusValue(0, 0, BoardType.SUPER_SCORE));
        // With true passed to the constructor, the same fast play square (2, 2) gives TL instead
        // of DL, so the board type alone does not decide the bonus.
        assertEquals(BonusValue.TL_BONUS, new WwfWordScore(true).squareBonusValue(2, 2, BoardType.FAST_PLAY));
        assertEquals(BonusValue.DL_BONUS, new WwfWordScore(false).squareBonusValue(2, 2, BoardType.FAST_PLAY));
    }
}
