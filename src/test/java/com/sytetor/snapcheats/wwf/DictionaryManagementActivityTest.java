/*
 * Drives the dictionary editor screen under Robolectric against the application's real Solver. It
 * checks that a prefix search fills the results list, that an unknown word can be added and then
 * removed through the changed-words list, that stored words survive a reload, and that a late
 * search result is dropped once the field is cleared. Setup waits for the solver's background work
 * to end before the activity starts. Each step idles the main looper so posted work runs before
 * the assertions read any views.
 */
package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.snapcheats.common.solver.CustomDictionaryManager;
import com.sytetor.snapcheats.common.solver.Solver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryManagementActivityTest {
    private DictionaryManagementActivity mActivity;
    private Solver mSolver;

    @Before
    public void openEditor() throws InterruptedException {
        SnapAssistWwfApplication app = (SnapAssistWwfApplication) RuntimeEnvironment.getApplication();
        mSolver = app.getSolver();
        // Let the dictionary the application started loading finish first.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // The prefix also matches classes nested in Solver. A thread running any such code
                // is joined for at most 20 seconds, and the break stops scanning that thread's
                // frames after the first match.
                if (frame.getClassName().startsWith(Solver.class.getName())) {
                    thread.join(20000);
                    break;
                }
            }
        }
        // The activity is set up only after those joins, so it starts against whatever the solver
        // finished loading.
        mActivity = Robolectric.setupActivity(DictionaryManagementActivity.class);
    }

    /** Types into the word field and waits for the background prefix search to reach the list. */
    private ListView search(String text) throws InterruptedException {
        ((EditText) mActivity.findViewById(R.id.word_entry_et)).setText(text);
        ListView results = mActivity.findViewById(R.id.search_results_lv);
        // Polls at most 250 rounds of 20 ms, about 5 seconds, and idles the main looper each round
        // so a posted result can reach the adapter. On timeout the list is returned still empty
        // and the caller's count check fails.
        for (int i = 0; i < 250 && results.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    /** Visibility of a view after a layout pass, which applies the visibility of its group. */
    private int visibility(int id) {
        View content = mActivity.findViewById(android.R.id.content);
        // Measures and lays out at a fixed 1080 by 1920 size; the specs only need to be EXACTLY so
        // the pass runs at all.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        return mActivity.findViewById(id).getVisibility();
    }

    private static void pressLatestDialogButton(int id) {
        // Takes the most recently shown dialog, so call this right after the action that opened
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Lets the click's posted work finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsAWordRemovesItAndFindsWordsByPrefix() throws InterruptedException {
        // Prefix search: every result starts with the typed letters.
        ListView results = search("QUIT");
        // More than one match shows the list holds a prefix search, not an exact lookup.
        assertTrue(results.getAdapter().getCount() > 1);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            // Items are lowercased before the check, so the list may show words in either case.
            words.add(((String) results.getAdapter().getItem(i)).toLowerCase());
            assertTrue(words.get(i).startsWith("quit"));
        }
        assertTrue(words.contains("quit") && words.contains("quite"));
        assertEquals(View.VISIBLE, visibility(R.id.search_results_lv));
        // While the typed text is a known word, the add button stays hidden.
        assertEquals(View.GONE, visibility(R.id.add_word_btn));

        // An unknown word can be added; then the solver accepts it and the add button goes away.
        ((EditText) mActivity.findViewById(R.id.word_entry_et)).setText("ZQXV");
        assertEquals(View.VISIBLE, visibility(R.id.add_word_btn));
        // word_tv echoes the typed text with its case unchanged.
        assertEquals("ZQXV", ((TextView) mActivity.findViewById(R.id.word_tv)).getText().toString());
        mActivity.findViewById(R.id.add_word_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The solver is queried with the lowercase form of the typed ZQXV.
        assertTrue(mSolver.isWord("zqxv"));
        assertEquals(View.GONE, visibility(R.id.add_word_btn));
        // Presses the neutral button of the dialog left on screen after the add, before the field
        // is typed into again.
        pressLatestDialogButton(R.id.btn_neutral);

        // Cleared, the field shows the changed words; tapping one and confirming removes it.
        ((EditText) mActivity.findViewById(R.id.word_entry_et)).setText("");
        ListView changed = mActivity.findViewById(R.id.managed_words_lv);
        // Only the one added word is listed as changed.
        assertEquals(1, changed.getAdapter().getCount());
        assertEquals("zqxv", changed.getAdapter().getItem(0));
        // Only the position matters here; the view is null and the id is 0.
        changed.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        pressLatestDialogButton(R.id.btn_positive);
        assertFalse(mSolver.isWord("zqxv"));
        // An added word, once removed, is simply gone from the changes.
        assertFalse(CustomDictionaryManager.getInstance(mActivity).isWordRemoved("zqxv"));
        assertEquals(0, changed.getAdapter().getCount());
        // With no changes left, the empty-state text takes the list's place.
        assertEquals(View.VISIBLE, visibility(R.id.no_modifications_tv));
    }

    @Test
    public void aWordAddedAfterTheStoredWordsWereReadIsWrittenToo() throws Exception {
        ((EditText) mActivity.findViewById(R.id.word_entry_et)).setText("ZQXV");
        mActivity.findViewById(R.id.add_word_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // As on a new start, the stored words are read back before the next one is added.
        CustomDictionaryManager.getInstance(mActivity).reload(mActivity);
        ((EditText) mActivity.findViewById(R.id.word_entry_et)).setText("QXZV");
        // The second add follows the reload, and the file must then hold both words. So the set
        // read back has to carry the first word forward.
        mActivity.findViewById(R.id.add_word_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The default SharedPreferences file, named after the package, in shared_prefs under the
        // app's data directory.
        File stored = new File(new File(mActivity.getDataDir(), "shared_prefs"), mActivity.getPackageName() + "_preferences.xml");
        String xml = new String(Files.readAllBytes(stored.toPath()), "UTF-8");
        // A string set is stored as one <string> element per word, lowercased. The whole XML is
        // passed as the failure message.
        assertTrue(xml, xml.contains("<string>zqxv</string>") && xml.contains("<string>qxzv</string>"));
    }

    @Test
    public void aSearchThatEndsAfterTheTextWasClearedShowsNothing() throws InterruptedException {
        ((EditText) mActivity.findViewById(R.id.word_entry_et)).setText("QUIT");
        // The search ends in the background before the text is cleared and its result is shown.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Thread subclasses declared inside the activity have class names starting with its
            // name. Joining them leaves the search finished but its result not yet delivered.
            if (thread.getClass().getName().startsWith(DictionaryManagementActivity.class.getName())) {
                thread.join(20000);
            }
        }
        ((EditText) mActivity.findViewById(R.id.word_entry_et)).setText("");
        // This is the first idle after the clear, so queued main-thread work runs only once the
        // field is empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, visibility(R.id.search_results_lv));
        // The stale result must not refill the adapter either.
        assertEquals(0, mActivity.<ListView>findViewById(R.id.search_results_lv).getAdapter().getCount());
    }
}
