package com.sytetor.snapcheats.common.solver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sytetor.snapcheats.common.SnapAssistApplication;
import com.sytetor.snapcheats.common.util.AnalyticsManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps four persisted word sets: user adds, user removes, server adds and server removes. Every
 * change is also pushed into the solver's live dictionaries.
 */
public class CustomDictionaryManager {
    private static final String sAddedWordsKey = "added_words_key";
    private static final String sRemovedWordsKey = "removed_words_key";
    private static final String sServerAddedWordsKey = "server_added_words_key";
    private static final String sServerRemovedWordsKey = "server_removed_words_key";
    /**
     * Built once, by the first getInstance call. Later calls ignore their context.
     */
    private static CustomDictionaryManager mCustomDictionaryManager = null;
    private Set<String> mUserAdditionalWords;
    private Set<String> mUserRemovedWords;
    private Set<String> mServerAdditionalWords;
    private Set<String> mServerRemovedWords;

    private CustomDictionaryManager(Context context) {
        load(context);
    }

    public static CustomDictionaryManager getInstance(Context context) {
        if (mCustomDictionaryManager == null)
            mCustomDictionaryManager = new CustomDictionaryManager(context);
        return mCustomDictionaryManager;
    }

    private String getKeyForLanguage(Context context, String origKey) {
        String currentLang = ((SnapAssistApplication)context.getApplicationContext()).getSolver().getCurrentDictionaryLanguageCode();
        // English uses the bare key and other languages add a suffix, so "fr" gives
        // "added_words_key_fr". The language is read at each call, so save writes to whatever
        // language is current at that moment.
        return (!currentLang.equals("en")) ? origKey + "_" + currentLang : origKey;
    }

    private void load(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields an empty set. Each set is a copy, because the one preferences
        // return must not be changed: save would then find nothing new to write.
        mUserAdditionalWords = new HashSet<String>(sp.getStringSet(getKeyForLanguage(context, sAddedWordsKey), new HashSet<String>()));
        mUserRemovedWords = new HashSet<String>(sp.getStringSet(getKeyForLanguage(context, sRemovedWordsKey), new HashSet<String>()));
        mServerAdditionalWords = new HashSet<String>(sp.getStringSet(getKeyForLanguage(context, sServerAddedWordsKey), new HashSet<String>()));
        mServerRemovedWords = new HashSet<String>(sp.getStringSet(getKeyForLanguage(context, sServerRemovedWordsKey), new HashSet<String>()));
    }

    private void save(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor e = sp.edit();
        e.putStringSet(getKeyForLanguage(context, sAddedWordsKey), mUserAdditionalWords);
        e.putStringSet(getKeyForLanguage(context, sRemovedWordsKey), mUserRemovedWords);
        e.putStringSet(getKeyForLanguage(context, sServerAddedWordsKey), mServerAdditionalWords);
        e.putStringSet(getKeyForLanguage(context, sServerRemovedWordsKey), mServerRemovedWords);
        // commit writes synchronously before returning.
        e.commit();
    }

    public void resetServerWords(Context context) {
        mServerAdditionalWords.clear();
        mServerRemovedWords.clear();
        save(context);
    }

    /**
     * A server add cancels a pending server removal of the same word, so the two server sets never
     * both hold it. The sets store lowercase, but the solver receives the list as passed.
     */
    public void addServerWords(List<String> wordsAdded, Context ctx) {
        for(String s : wordsAdded) {
            s = s.toLowerCase();
            AnalyticsManager.sendEvent(ctx, "custom_dictionary_management", "server_word_added", s);

            if (mServerRemovedWords.contains(s)) {
                // The word was removed from the server, but now re-added, so restore it
                mServerRemovedWords.remove(s);
            } else {
                mServerAdditionalWords.add(s);
            }
        }

        save(ctx);

        //Add to current dictionaries
        ((SnapAssistApplication)ctx.getApplicationContext()).getSolver().addServerAddedWords(wordsAdded);
    }

    /**
     * A server removal cancels a pending server add of the same word, so the two server sets never
     * both hold it. The sets store lowercase, but the solver receives the list as passed.
     */
    public void addServerRemovedWords(List<String> wordsRemoved, Context ctx) {
        for(String s : wordsRemoved) {
            s = s.toLowerCase();
            AnalyticsManager.sendEvent(ctx, "custom_dictionary_management", "server_word_removed", s);

            if (mServerAdditionalWords.contains(s)) {
                // The word was added from the server, but now removed, so get rid of it
                mServerAdditionalWords.remove(s);
            } else {
                mServerRemovedWords.add(s);
            }
        }

        save(ctx);

        //Add to current dictionaries
        ((SnapAssistApplication)ctx.getApplicationContext()).getSolver().addServerRemovedWords(wordsRemoved);
    }

    /**
     * Re-adding a word the user removed first drops that removal. If the server list still removes
     * the word, it is also recorded as a user add so that isWordRemoved returns false. Adding a
     * word twice does nothing.
     */
    public void addWord(String word, Context ctx) {
        word = word.toLowerCase();
        AnalyticsManager.sendEvent(ctx, "custom_dictionary_management", "word_added", word);

        if (mUserRemovedWords.contains(word)) {
            mUserRemovedWords.remove(word);

            if (mServerRemovedWords.contains(word)) {
                // Add this to the additional user preferences too, since the server list still removes it
                mUserAdditionalWords.add(word);
                //Add to current dictionaries
                ((SnapAssistApplication)ctx.getApplicationContext()).getSolver().addWord(word);
            }

            save(ctx);
            //Add to current dictionaries
            ((SnapAssistApplication)ctx.getApplicationContext()).getSolver().addWord(word);
        } else if (!mUserAdditionalWords.contains(word)) {
            mUserAdditionalWords.add(word);
            save(ctx);

            //Add to current dictionaries
            ((SnapAssistApplication)ctx.getApplicationContext()).getSolver().addWord(word);
        }
        // Else the user is trying to add a word that they previously added. Can't do!
    }


    /**
     * Mirrors addWord. Removing a word the user added also records a user removal when the server
     * list still adds it. Removing a word twice does nothing.
     */
    public void removeWord(String word, Context ctx) {
        word = word.toLowerCase();
        AnalyticsManager.sendEvent(ctx, "custom_dictionary_management", "word_removed", word);

        if (mUserAdditionalWords.contains(word)) {
            mUserAdditionalWords.remove(word);

            if (mServerAdditionalWords.contains(word)) {
                // Add this to the removed user preferences too, since the server list still adds it
                mUserRemovedWords.add(word);
                //Remove from current dictionaries
                ((SnapAssistApplication)ctx.getApplicationContext()).getSolver().removeWord(word);
            }

            save(ctx);
            //Remove from current dictionaries
            ((SnapAssistApplication)ctx.getApplicationContext()).getSolver().removeWord(word);
        } else if (!mUserRemovedWords.contains(word)) {
            mUserRemovedWords.add(word);
            save(ctx);
            //Remove from current dictionaries
            ((SnapAssistApplication)ctx.getApplicationContext()).getSolver().removeWord(word);
        }
        // Else the user is trying to remove a word that they previously removed. Can't do!
    }

    /**
     * A user removal always wins, and a server removal counts unless the user added the word back.
     * The sets hold lowercase words, so the argument must already be lowercase to match.
     */
    public boolean isWordRemoved(String word) {
        if (mUserRemovedWords.contains(word)) {
            return true;
        } else if (mServerRemovedWords.contains(word) && !mUserAdditionalWords.contains(word)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Re-reads the sets under the keys for the current dictionary language.
     */
    public void reload(Context context) {
        load(context);
    }

    public void clear(Context context) {
        mUserAdditionalWords.clear();
        mUserRemovedWords.clear();
        mServerAdditionalWords.clear();
        mServerRemovedWords.clear();
        save(context);
    }

    /**
     * These getters return the stored sets themselves, and save writes whatever they hold.
     */
    public Set<String> getAddedWords() {
        return mUserAdditionalWords;
    }

    public Set<String> getRemovedWords() {
        return mUserRemovedWords;
    }

    public Set<String> getServerAddedWords() {
        return mServerAdditionalWords;
    }

    public Set<String> getServerRemovedWords() {
        return mServerRemovedWords;
    }
}
