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
                if (frame.getClassName().startsWith(Solver.class.getName())) {
                    thread.join(20000);
                    break;
                }
            }
        }
        mActivity = Robolectric.setupActivity(DictionaryManagementActivity.class);
    }

    /** Types into the word field and waits for the background prefix search to reach the list. */
    private ListView search(String text) throws InterruptedException {
        ((EditText) mActivity.findViewById(R.id.word_entry_et)).setText(text);
        ListView results = mActivity.findViewById(R.id.search_results_lv);
        for (int i = 0; i < 250 && results.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    private static void pressLatestDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsAWordRemovesItAndFindsWordsByPrefix() throws InterruptedException {
        // Prefix search: every result starts with the typed letters, the word itself first.
        ListView results = search("QUIZ");
        assertTrue(results.getAdapter().getCount() > 1);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            words.add(((String) results.getAdapter().getItem(i)).toLowerCase());
            assertTrue(words.get(i).startsWith("quiz"));
        }
        assertTrue(words.contains("quizzes"));
        assertEquals(View.GONE, mActivity.findViewById(R.id.add_word_btn).getVisibility());

        // An unknown word can be added; then the solver accepts it and the add button goes away.
        ((EditText) mActivity.findViewById(R.id.word_entry_et)).setText("ZQXV");
        View add = mActivity.findViewById(R.id.add_word_btn);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals("ZQXV", ((TextView) mActivity.findViewById(R.id.word_tv)).getText().toString());
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mSolver.isWord("zqxv"));
        assertEquals(View.GONE, add.getVisibility());
        pressLatestDialogButton(R.id.btn_neutral);

        // Cleared, the field shows the changed words; tapping one and confirming removes it.
        ((EditText) mActivity.findViewById(R.id.word_entry_et)).setText("");
        ListView changed = mActivity.findViewById(R.id.managed_words_lv);
        assertEquals(1, changed.getAdapter().getCount());
        assertEquals("zqxv", changed.getAdapter().getItem(0));
        changed.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        pressLatestDialogButton(R.id.btn_positive);
        assertFalse(mSolver.isWord("zqxv"));
        assertTrue(CustomDictionaryManager.getInstance(mActivity).isWordRemoved("zqxv"));
    }
}
