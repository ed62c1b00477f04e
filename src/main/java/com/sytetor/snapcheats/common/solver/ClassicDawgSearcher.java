/*
 * Finds dictionary words in a letter tree whose nodes link to a first child (down) and a next
 * sibling (right). searchDict turns the rack and board strings into per-letter counts.
 * privateSearch then walks the tree depth first, spending one count per letter and giving it back
 * after each branch, so one pair of count tables and one Word are shared by the whole walk.
 * findAllWordsBeginningWith instead lists the words stored below a node, with no letter limits.
 */
package com.sytetor.snapcheats.common.solver;

import java.util.ArrayList;
import java.util.List;

public class ClassicDawgSearcher {
    // Minimum Number of letter needed for a solution to be considered for display
    private int mMinLetterFilterNumber;

    // Maximum Number of letter needed for a solution to be considered for display
    private int mMaxLetterFilterNumber;

    /**
     * Scores each word that passes the length filter before it is added to the results.
     */
    private WordScore mWordScore;

    public ClassicDawgSearcher(WordScore wordScore, int minLetterFilterNumber, int maxLetterFilterNumber) {
        mWordScore = wordScore;
        mMinLetterFilterNumber = minLetterFilterNumber;
        mMaxLetterFilterNumber = maxLetterFilterNumber;
    }

    /**
     * Adds currentString for each word node reached below root, in depth-first order, and checks
     * root's own flag first, so a prefix that is itself a word comes out first. Java strings are
     * immutable, so the caller's prefix stays unchanged.
     */
    private List<String> findAllWordsFromNodePrivate(DawgNode root, String currentString, List<String> currentResults) {
        if (root.is_word)
            currentResults.add(currentString);

        if (root.down != null) {
            currentString += root.down.value;
            findAllWordsFromNodePrivate(root.down, currentString, currentResults);
            root = root.down;

            while (root.right != null) {
                // Siblings sit at the same depth, so the last letter is swapped instead of
                // appended: with prefix "ca", child 't' gives "cat", then sibling 'r' gives "car".
                currentString = currentString.substring(0, currentString.length()-1) + root.right.value;
                findAllWordsFromNodePrivate(root.right, currentString, currentResults);
                root = root.right;
            }
        }

        return currentResults;
    }

    /**
     * Counts per letter, with 'a' at index 0, plus a count of wildcard tiles; the search lowers
     * and restores these in place.
     */
    private class LetterCounts {
        public int wildCards;
        public int[] letterCounts;

        public LetterCounts() {
            wildCards = 0;
            letterCounts = new int[Solver.MAX_SUPPORT_CHARS];
        }
    }

    /**
     * Each child is handled in the same steps: spend a letter, append it, recurse, drop it, then
     * restore exactly what was spent. Both tables and currentWord therefore match their entry
     * state when the call returns. A letter with no board, rack or wildcard supply prunes its
     * whole subtree.
     */
    private ArrayList<Word> privateSearch(LetterCounts rackCounts, LetterCounts boardCounts, Word currentWord, DawgNode node, ArrayList<Word> found) {
        if (node.is_word) {
            // Both bounds are inclusive: with min 3 and max 5, words of 3, 4 and 5 letters are
            // kept.
            if (currentWord.mWord.length() >= mMinLetterFilterNumber && currentWord.mWord.length() <= mMaxLetterFilterNumber) {
                // This is a word, so add it if its length is within the filter
                Word result = new Word(currentWord);
                result.mScore = mWordScore.scoreWord(result);
                found.add(result);
            }
        }

        if (node.down != null) {
            // Subtracting 97, the code of 'a', maps 'a' to 0 and 'c' to 2; letters outside the
            // supported range skip this child.
            int ch = node.down.value - 97;
            boolean usedBoard = false;
            boolean usedWild = false;

            if (ch >= 0 && ch < Solver.MAX_SUPPORT_CHARS) {
                // Valid character to check
                if (rackCounts.letterCounts[ch] > 0 || rackCounts.wildCards > 0 || boardCounts.letterCounts[ch] > 0) {
                    // Board letters are spent first, then a matching rack tile, then a wildcard;
                    // only rack tiles and wildcards raise mNumRackChars.
                    if (boardCounts.letterCounts[ch] > 0) {
                        boardCounts.letterCounts[ch]--;
                        usedBoard = true;
                    } else if (rackCounts.letterCounts[ch] > 0) {
                        rackCounts.letterCounts[ch]--;
                        currentWord.mNumRackChars++;
                    } else if (rackCounts.wildCards > 0) {
                        rackCounts.wildCards--;
                        usedWild = true;
                        // The wildcard is marked at the index the letter is about to take: after
                        // "ca", a wildcard used for 't' is marked at 2.
                        currentWord.addWildCard((currentWord.mWord.length()));
                        currentWord.mNumRackChars++;
                    }
                    currentWord.mWord += node.down.value;
                    found = privateSearch(rackCounts, boardCounts, currentWord, node.down, found);
                    currentWord.mWord = currentWord.mWord.substring(0, currentWord.mWord.length()-1);

                    // Note: They can't all three be true
                    if (usedBoard) {
                        boardCounts.letterCounts[ch]++;
                    } else if (usedWild) {
                        rackCounts.wildCards++;
                        // mWord is already trimmed back, so its length is again the index given to
                        // addWildCard.
                        currentWord.removeWildCard(currentWord.mWord.length());
                        currentWord.mNumRackChars--;
                    } else {
                        rackCounts.letterCounts[ch]++;
                        currentWord.mNumRackChars--;
                    }
                }
            }

            // Left over from above section
            usedBoard = false;
            usedWild = false;

            // From here the node walks along the first child's siblings, trying each with the same
            // spend, recurse and restore steps.
            node = node.down;
            while (node.right != null) {
                ch = node.right.value - 97;
                if (ch >= 0 && ch < Solver.MAX_SUPPORT_CHARS) {
                    // Valid character to check
                    if (rackCounts.letterCounts[ch] > 0 || rackCounts.wildCards > 0 || boardCounts.letterCounts[ch] > 0) {
                        // Always use the board letters first
                        if (boardCounts.letterCounts[ch] > 0) {
                            boardCounts.letterCounts[ch]--;
                            usedBoard = true;
                        } else if (rackCounts.letterCounts[ch] > 0) {
                            rackCounts.letterCounts[ch]--;
                            currentWord.mNumRackChars++;
                        } else if (rackCounts.wildCards > 0) {
                            rackCounts.wildCards--;
                            usedWild = true;
                            currentWord.addWildCard(currentWord.mWord.length());
                            currentWord.mNumRackChars++;
                        }

                        currentWord.mWord += node.right.value;
                        found = privateSearch(rackCounts, boardCounts, currentWord, node.right, found);
                        currentWord.mWord = currentWord.mWord.substring(0, currentWord.mWord.length()-1);

                        // Note: They can't all three be true
                        if (usedBoard) {
                            boardCounts.letterCounts[ch]++;
                            usedBoard = false;
                        } else if (usedWild) {
                            rackCounts.wildCards++;
                            currentWord.removeWildCard(currentWord.mWord.length());
                            currentWord.mNumRackChars--;
                            usedWild = false;
                        } else {
                            rackCounts.letterCounts[ch]++;
                            currentWord.mNumRackChars--;
                        }
                    }
                }

                node = node.right;
            }
        }

        return found;
    }

    public List<String> findAllWordsBeginningWith(String string_root, DawgNode root)
    {
        return findAllWordsFromNodePrivate(root, string_root, new ArrayList<>());
    }

    /**
     * Board wildcards are dropped and rack wildcards are counted; other characters outside the
     * supported letters are ignored. For rack "ab" plus one wildcard and board "c", rackCounts
     * holds a=1, b=1 and one wildcard, and boardCounts holds c=1.
     */
    public ArrayList<Word> searchDict(String rackTiles, String boardTiles, DawgNode root)  {
        LetterCounts rackCounts = new LetterCounts();
        LetterCounts boardCounts = new LetterCounts();
        ArrayList<Word> found = new ArrayList<>();
        Word currentWord = new Word("");
        String nonWildBoardChars = "";
        int ch;

        for (int i = 0; i < boardTiles.length(); i++) {
            if (boardTiles.charAt(i) != Solver.WILD_CARD)
                nonWildBoardChars += boardTiles.charAt(i);
        }

        for (int i = 0; i < rackTiles.length(); i++) {
            char rackTile = rackTiles.charAt(i);
            ch = rackTile - 97;

            if (rackTile == Solver.WILD_CARD)
                rackCounts.wildCards++;
            else if (ch >= 0 && ch < Solver.MAX_SUPPORT_CHARS)
                rackCounts.letterCounts[ch]++;
        }

        for (int i = 0; i < nonWildBoardChars.length(); i++) {
            ch = nonWildBoardChars.charAt(i) - 97;

            if (ch >= 0 && ch < Solver.MAX_SUPPORT_CHARS)
                boardCounts.letterCounts[ch]++;
        }

        return privateSearch(rackCounts, boardCounts, currentWord, root, found);
    }
}
