/*
 * Calls UpgradableDictionaryManager against the local server that ReplacementServerRule starts for
 * each test from its default data directory. The expected versions and word lists are therefore
 * whatever that directory holds. One test asks for the latest version and for the net changes
 * since version 3. The other asks for a game the server has no dictionary for.
 */
package com.sytetor.snapcheats.common.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytetor.snapcheats.server.ReplacementServerRule;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradableDictionaryManagerTest {
    /**
     * JUnit applies a rule only from a public field. Besides starting the server, this rule points
     * snapcheats.api.base at it for the length of the test.
     */
    @Rule
    public final ReplacementServerRule mServer = new ReplacementServerRule();



    @Test
    public void bringsTheLatestVersionAndTheChangesSinceTheInstalledOne() {
        assertEquals(5, UpgradableDictionaryManager.fetchLatestVersion(WordGame.WORDS_WITH_FRIENDS, Language.ENGLISH));

        // The shipped lists count as version 3; "jeux" is added in 4 and removed in 5, so it nets out.
        DictionaryUpgradeDTO changes = UpgradableDictionaryManager.getLatestDictionaryChanges(3, WordGame.WORDS_WITH_FRIENDS, Language.ENGLISH);
        assertTrue(changes.didSucceed());
        // The lists are compared with equals, so both the words and their order must match what
        // the server returns.
        assertEquals(Arrays.asList("qi", "za", "vlog", "bae", "selfie"), changes.getAddedWords());
        assertEquals(Arrays.asList("zeds", "oxen"), changes.getRemovedWords());
    }

    @Test
    public void aGameTheServiceHasNoDictionaryForGivesMinusOneAndAFailedUpgrade() {
        assertEquals(-1, UpgradableDictionaryManager.fetchLatestVersion(WordGame.WORDFEUD, Language.ENGLISH));
        DictionaryUpgradeDTO changes = UpgradableDictionaryManager.getLatestDictionaryChanges(3, WordGame.WORDFEUD, Language.ENGLISH);
        // On failure the added words come back as null, not as an empty list, so a caller has to
        // check didSucceed before reading them.
        assertFalse(changes.didSucceed());
        assertNull(changes.getAddedWords());
    }
}
