package com.sytetor.snapcheats.common.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sytetor.snapcheats.server.ReplacementServer;

import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradableDictionaryManagerTest {
    private HttpServer mServer;
    private String mOldBase;

    @Before
    public void startReplacementServer() throws Exception {
        mServer = ReplacementServer.start(0, Paths.get(ReplacementServer.DEFAULT_DATA_DIR));
        mOldBase = System.setProperty("snapcheats.api.base", "http://localhost:" + mServer.getAddress().getPort());
    }

    @After
    public void stopReplacementServer() {
        if (mOldBase == null) System.clearProperty("snapcheats.api.base");
        else System.setProperty("snapcheats.api.base", mOldBase);
        mServer.stop(0);
    }

    @Test
    public void bringsTheLatestVersionAndTheChangesSinceTheInstalledOne() {
        assertEquals(5, UpgradableDictionaryManager.fetchLatestVersion(WordGame.WORDS_WITH_FRIENDS, Language.ENGLISH));

        // The shipped lists count as version 3; "jeux" is added in 4 and removed in 5, so it nets out.
        DictionaryUpgradeDTO changes = UpgradableDictionaryManager.getLatestDictionaryChanges(3, WordGame.WORDS_WITH_FRIENDS, Language.ENGLISH);
        assertTrue(changes.didSucceed());
        assertEquals(Arrays.asList("qi", "za", "vlog", "bae", "selfie"), changes.getAddedWords());
        assertEquals(Arrays.asList("zeds", "oxen"), changes.getRemovedWords());
    }

    @Test
    public void aGameTheServiceHasNoDictionaryForGivesMinusOneAndAFailedUpgrade() {
        assertEquals(-1, UpgradableDictionaryManager.fetchLatestVersion(WordGame.WORDFEUD, Language.ENGLISH));
        DictionaryUpgradeDTO changes = UpgradableDictionaryManager.getLatestDictionaryChanges(3, WordGame.WORDFEUD, Language.ENGLISH);
        assertFalse(changes.didSucceed());
        assertNull(changes.getAddedWords());
    }
}
