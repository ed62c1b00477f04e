/*
 * Checks that starting the title screen brings a dictionary update into the application's shared
 * solver while that solver is already in use. The test first waits for the solver's own background
 * load and reads the starting answers for two words. It then builds the activity and polls until
 * the update shows. Last, it checks the stored dictionary version and the custom dictionary's
 * server-added words.
 */
package com.sytetor.snapcheats.wwf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sytetor.snapcheats.common.SnapAssistApplication;
import com.sytetor.snapcheats.common.solver.CustomDictionaryManager;
import com.sytetor.snapcheats.common.solver.Solver;
import com.sytetor.snapcheats.server.ReplacementServerRule;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityDictionaryCheckTest {
    /**
     * A JUnit rule, so it is set up before and torn down after every test method in this class.
     */
    @Rule
    public final ReplacementServerRule mServer = new ReplacementServerRule();



    /** Waits for the solver's background load, so that no lookup here starts a second one. */
    private static void waitForLoad(Solver solver) throws Exception {
        Field loaded = Solver.class.getDeclaredField("mLoaded");
        loaded.setAccessible(true);
        // Polls every 20 ms for up to 1500 tries, about 30 s, reading the private flag through
        // reflection each time, and stops as soon as the flag is true.
        for (int i = 0; i < 1500 && !loaded.getBoolean(solver); i++) Thread.sleep(20);
        // Fails here if the 30 s ran out, so the lookups below never run on a solver that is still
        // loading.
        assertTrue(loaded.getBoolean(solver));
    }

    @Test
    public void theDailyCheckUpdatesTheLiveSolverFromTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Solver solver = ((SnapAssistApplication) app).getSolver();
        waitForLoad(solver);
        // Starting state before the update; the update has to flip both answers, so each one is
        // checked first.
        assertFalse(solver.isWord("qi"));
        assertTrue(solver.isWord("zeds"));

        // setup() runs create, start and resume; the update arrives after that on its own thread,
        // which is why the loop below polls instead of asserting at once.
        Robolectric.buildActivity(TitleActivity.class).setup();
        // Removals are applied last, so once "zeds" is rejected the whole update is in.
        for (int i = 0; i < 500 && solver.isWord("zeds"); i++) Thread.sleep(20);

        assertTrue(solver.isWord("qi"));
        assertFalse(solver.isWord("zeds"));
        assertEquals(5, Preferences.getCurrentlyInstalledDictionaryVersion(app));
        assertTrue(CustomDictionaryManager.getInstance(app).getServerAddedWords().contains("selfie"));
    }
}
