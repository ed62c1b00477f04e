package com.sytetor.snapcheats.common.solver;

import android.content.Context;

import com.sytetor.snapcheats.common.board.Board;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Combines a base dictionary with two overlays: user-added and user-removed words, and
 * server-added and server-removed words. Every lookup lowercases its input, and the dictionaries
 * load lazily on first use.
 */
public abstract class Solver {
    public static int MAX_SUPPORT_CHARS = 32;
    public static char WILD_CARD = '?';

    private volatile boolean mLoaded;
    private boolean mSearching;

    protected ArrayList<Word> mResults;

    protected Context mContext;

    protected Dawg mDict;
    protected Set<String> mRemovedWords;

    protected Dawg mExtraWordsDict;
    protected Dawg mServerWordsDict;
    protected Set<String> mServerRemovedWords;

    public Solver(Context context) {
        mLoaded = false;
        mContext = context;
        mSearching = false;

        mDict = new Dawg();
        mExtraWordsDict = new Dawg();
        mRemovedWords = new HashSet<String>();

        mServerWordsDict = new Dawg();
        mServerRemovedWords = new HashSet<String>();

        mResults = new ArrayList<Word>();
    }

    /**
     * The subclass fills the base dictionary first, then the overlays are loaded. mLoaded is set
     * only after all of them, so a caller that sees it true has every overlay in place. One load
     * runs at a time; a caller that waited for another load finds it done and returns.
     */
    private synchronized void loadDictionaryPrivate() {
        if (mLoaded) {
            return;
        }

        loadDictionary();

        CustomDictionaryManager.getInstance(mContext).reload(mContext);

        Set<String> addedWords = CustomDictionaryManager.getInstance(mContext).getAddedWords();
        Iterator<String> it = addedWords.iterator();

        while(it.hasNext()) {
            mExtraWordsDict.addWord(it.next());
        }

        mRemovedWords.addAll(CustomDictionaryManager.getInstance(mContext).getRemovedWords());

        Set<String> serverAddedWords = CustomDictionaryManager.getInstance(mContext).getServerAddedWords();
        it = serverAddedWords.iterator();

        while (it.hasNext()) {
            mServerWordsDict.addWord(it.next());
        }

        mServerRemovedWords.addAll(CustomDictionaryManager.getInstance(mContext).getServerRemovedWords());

        mLoaded = true;
    }

    /**
     * An added word cancels an earlier server removal instead of entering the server dictionary,
     * so add-then-remove or remove-then-add leaves no trace. A load still running is waited for.
     */
    public synchronized void addServerAddedWords(List<String> words) {
        Iterator<String> it = words.iterator();

        // Add to our internal dict
        while (it.hasNext()) {
            String nextWord = it.next().toLowerCase();

            if (mServerRemovedWords.contains(nextWord)) {
                // The word was removed earlier, so just remove it from the removed set
                mServerRemovedWords.remove(nextWord);
            } else {
                mServerWordsDict.addWord(nextWord);
            }
        }
    }

    /**
     * Mirror of addServerAddedWords: a removal first cancels an earlier server addition.
     */
    public synchronized void addServerRemovedWords(List<String> words) {
        Iterator<String> it = words.iterator();

        // Remove from our internal dict
        while (it.hasNext()) {
            String nextWord = it.next().toLowerCase();

            if (mServerWordsDict.isValidWord(nextWord)) {
                // The word was added earlier, so just drop it from the server dict
                mServerWordsDict.removeWord(nextWord);
            } else {
                mServerRemovedWords.add(nextWord);
            }
        }
    }

    /**
     * Un-removing takes precedence: a word the user removed is only dropped from the removed set,
     * not added to the extras.
     */
    public void addWord(String word) {
        word = word.toLowerCase();

        if (mRemovedWords.contains(word)) {
            // The word was removed earlier, so just remove it from the removed set
            mRemovedWords.remove(word);
        } else if ((mDict.isValidWord(word) && mServerWordsDict.isValidWord(word)) ||
                mExtraWordsDict.isValidWord(word)) {
            // Already known, nothing to add
        } else {
            mExtraWordsDict.addWord(word);
        }
    }

    /**
     * Results are left in mResults, upper-cased and sorted best score first.
     */
    public void boardSearch(Board board, WordScore scorer) {
        mSearching = true;
        mResults.clear();

        if (!mLoaded) {
            loadDictionaryPrivate();
        }

        // All three searches below run on this one copy, never on the caller's board.
        Board b = new Board(board);
        List<Word> words = new BoardDawgSearcher(mDict, scorer, this).boardSearch(b);

        List<Word> serverWords = new BoardDawgSearcher(mServerWordsDict, scorer, this).boardSearch(b);
        // Nothing here merges a word returned by both the base and server searches.
        words.addAll(serverWords);

        for (Word word : words) {
            if (mServerRemovedWords.contains(word.mWord)) {
               continue;
            } else if (mRemovedWords.contains(word.mWord)) {
                continue;
            } else if (mExtraWordsDict.isValidWord(word.mWord)) {
                continue;
            } else {
                word.mWord = word.mWord.toUpperCase();
                mResults.add(word);
            }
        }

        // Add the 'extra' words we found
        words = new BoardDawgSearcher(mExtraWordsDict, scorer, this).boardSearch(b);
        // Extra words bypass both removed sets, so a user-added word shows even if the server
        // removed it, matching isWord.
        for (Word word : words) {
            word.mWord = word.mWord.toUpperCase();
            mResults.add(word);
        }

        // Word.compareTo orders by score descending, with ties in alphabetical order.
        Collections.sort(mResults);

        mSearching = false;
    }

    protected abstract void loadDictionary();
    public abstract String getCurrentDictionaryLanguageCode();

    /**
     * Returns lowercase words, unlike boardSearch, filtered by both removed sets and sorted
     * alphabetically. A dictionary without the prefix contributes nothing.
     */
    public List<String> findWordsBeginningWith(String word, WordScore scorer) {
        mSearching = true;

        if (!mLoaded) {
            loadDictionaryPrivate();
        }

        word = word.toLowerCase();

        List<String> found = new ArrayList<String>();
        DawgNode dawgNode = mDict.getNodeForPath(word);
        DawgNode extraNode = mExtraWordsDict.getNodeForPath(word);
        DawgNode serverNode = mServerWordsDict.getNodeForPath(word);
        ClassicDawgSearcher searcher = new ClassicDawgSearcher(scorer, 1, 15);

        if (dawgNode != null) {
            found.addAll(searcher.findAllWordsBeginningWith(word, dawgNode));
        }

        if (serverNode != null) {
            found.addAll(searcher.findAllWordsBeginningWith(word, serverNode));
        }

        // Filter removed words
        List<String> resultWords = new ArrayList<String>();
        for (String foundWord : found) {
            if (mRemovedWords.contains(foundWord)) {
                continue;
            } else if (mServerRemovedWords.contains(foundWord)) {
                continue;
            }else if (mExtraWordsDict.isValidWord(foundWord)) {
                continue;
            } else {
                resultWords.add(foundWord);
            }
        }

        // Add the 'extra' words
        if (extraNode != null) {
            // Extras are added after filtering, so removals never hide them.
            found = searcher.findAllWordsBeginningWith(word, extraNode);
            resultWords.addAll(found);
        }

        Collections.sort(resultWords);

        mSearching = false;
        return resultWords;
    }

    /**
     * Returns the first node found, checking base, then extras, then server; its subtree holds
     * only that dictionary's words. Removed sets are not consulted.
     */
    public DawgNode getNodeForPath(String word) {
        if (!mLoaded) {
            loadDictionaryPrivate();
        }

        word = word.toLowerCase();

        DawgNode dawgNode = mDict.getNodeForPath(word);
        if (dawgNode == null)
            dawgNode = mExtraWordsDict.getNodeForPath(word);

        if (dawgNode == null)
            dawgNode = mServerWordsDict.getNodeForPath(word);

        return dawgNode;
    }

    public List<Word> getResults() {
        return mResults;
    }

    public boolean isSearching() { return mSearching; }

    /**
     * True if any dictionary has the prefix; removed sets are ignored.
     */
    public boolean isValidPath(String word) {
        if (!mLoaded) {
            loadDictionaryPrivate();
        }

        word = word.toLowerCase();
        return mDict.isValidPath(word) || mExtraWordsDict.isValidPath(word) || mServerWordsDict.isValidPath(word);
    }

    /**
     * Precedence: a user removal always wins; a server removal wins unless the user added the
     * word; otherwise any dictionary may accept it.
     */
    public boolean isWord(String word) {
        if (!mLoaded) {
            loadDictionaryPrivate();
        }

        boolean returnVal;

        word = word.toLowerCase();

        if (mRemovedWords.contains(word)) {
            returnVal = false;
        } else if (mServerRemovedWords.contains(word) && !mExtraWordsDict.isValidWord(word)) {
            returnVal = false;
        } else {
            returnVal = mDict.isValidWord(word) || mExtraWordsDict.isValidWord(word) ||
                    mServerWordsDict.isValidWord(word);
        }
        return returnVal;
    }

    /**
     * Loads in the background; the thread does nothing if loading has already finished when it
     * runs.
     */
    public void loadInThread() {
        Thread t = new Thread() {
            @Override
            public void run() {
                if (!mLoaded) {
                    loadDictionaryPrivate();
                }
            }
        };

        t.start();
    }

    /**
     * mLoaded is cleared first so lazy callers load again. The overlays are replaced with fresh
     * objects, while the base dictionary is emptied in place for loadDictionary to refill. A load
     * still running is waited for, so it cannot mix into the new one.
     */
    public synchronized void reloadDictionary() {
        mLoaded = false;

        mDict.clear();

        mExtraWordsDict = new Dawg();
        mRemovedWords = new HashSet<String>();

        mServerWordsDict = new Dawg();
        mServerRemovedWords = new HashSet<String>();

        loadInThread();
    }

    /**
     * Removing a user-added word only drops it from the extras, so it stays valid if the base or
     * server dictionary has it.
     */
    public void removeWord(String word) {
        word = word.toLowerCase();

        if (mExtraWordsDict.isValidWord(word)) {
            mExtraWordsDict.removeWord(word);
        } else {
            mRemovedWords.add(word);
        }
    }
}
