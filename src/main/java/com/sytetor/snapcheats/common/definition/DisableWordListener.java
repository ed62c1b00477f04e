package com.sytetor.snapcheats.common.definition;

/**
 * A listener for disabling a word.
 */
public interface DisableWordListener {
    /**
     * Disables the given word.
     *
     * @param word The word to disable.
     */
    void disableWord(String word);
}
