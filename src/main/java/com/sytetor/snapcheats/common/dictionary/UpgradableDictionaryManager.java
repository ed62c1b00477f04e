/*
 * Queries the upgradable-dictionary server for one game and language pair. Both public methods map
 * the local WordGame and Language to numeric server ids and build a GET URL under the configurable
 * API base. Neither method lets an exception escape. fetchLatestVersion returns the latest version
 * number, read as plain text, or -1. getLatestDictionaryChanges returns the words added and
 * removed since a given version, or a failed DTO whose lists are null. Each call opens and
 * disconnects its own connection, so no state is shared between calls.
 */
package com.sytetor.snapcheats.common.dictionary;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradableDictionaryManager {

	private static final String UPGRADABLE_DICTIONARY_PATH     = "/upgradabledictionary/";                         //$NON-NLS-1$
	private static final String LATEST_VERSION_ENDPOINT        = "version";                                        //$NON-NLS-1$
	private static final String GET_DICTIONARY_ENDPOINT        = "get-dictionary";                                 //$NON-NLS-1$
	
	/**
	 * Convert the input stream to a string.
	 * @param is The InputStream
	 * @return The converted String
	 */
	private static String convertStreamToString(java.io.InputStream is) {
		java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");  //$NON-NLS-1$
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Get the server game id from the local game
	 * @param localGame word game (local)
	 * @return the server system id
	 */
	private static int getServerGameFromLocalGame(WordGame localGame) {
		// WORDFEUD maps to 1 and SCRABBLE_GO to 3; WORDS_WITH_FRIENDS and any unlisted constant
		// fall through to 0.
		int serverSystemId = 0;
		
		switch (localGame) {
		case WORDFEUD:
			serverSystemId = 1;
			break;
		case SCRABBLE_GO:
			serverSystemId = 3;
			break;
		case WORDS_WITH_FRIENDS:
		default:
			break;
		}
		
		return serverSystemId;
	}
	
	/**
	 * Get the server language id from the local dictionary language
	 * @param language local dictionary language
	 * @return the server language id
	 */
	private static int getServerLanguageFromLocalDictionary(Language language) {
		// DUTCH maps to 2; ENGLISH and any unlisted constant fall through to 0.
		int serverLanguageId = 0;

		switch (language) {
		case DUTCH:
			serverLanguageId = 2;
			break;
		case ENGLISH:
		default:
			break;
		}
		return serverLanguageId;
	}
	
	/**
	 * Fetch the latest dictionary version from the server, or -1 if the server is unavailable
	 * @param localGame local word game
	 * @param languageDictionary dictionary language
	 * @return latest dictionary version or -1
	 */
	public static int fetchLatestVersion(WordGame localGame, Language languageDictionary) {
		InputStream in = null;
		// -1 is the failure sentinel, and every error path ends with this value.
		int latestVersion = -1;
		HttpURLConnection urlConnection = null;
		
		int serverGameId = getServerGameFromLocalGame(localGame);
		int serverLanguageId = getServerLanguageFromLocalDictionary(languageDictionary);
		
	    try {
	    	// Example: WORDFEUD with DUTCH gives the base plus
	    	// "/upgradabledictionary/version?game=1&language=2".
	    	String url = String.format("%s%s?game=%d&language=%d",  //$NON-NLS-1$
	    			System.getProperty("snapcheats.api.base", "https://api.snapcheats.com") + UPGRADABLE_DICTIONARY_PATH, 
	    			LATEST_VERSION_ENDPOINT,
	    			serverGameId,
	    			serverLanguageId);
	        urlConnection = (HttpURLConnection) new URL(url).openConnection();
	        urlConnection.connect();
	        int responseCode = urlConnection.getResponseCode();
	        if (responseCode == 200) {
	        	in = urlConnection.getInputStream();
	        	String result  = convertStreamToString(in);
	        	// A body such as "42\n" is trimmed and parsed to 42; a non-numeric body throws
	        	// NumberFormatException, which the catch turns into -1.
	        	latestVersion = Integer.parseInt(result.trim());
	        } else {
	        	Log.w("UpgradableDictionary", "Error fetching latest version"); //$NON-NLS-1$ //$NON-NLS-2$
	        	// Thrown only to jump to the catch, so any non-200 status also yields -1.
	        	throw new Exception();
	        }
	    } catch (Exception e) {
	    	latestVersion = -1;
	    } finally {
	    	// convertStreamToString has already closed the stream, so this second close is wrapped
	    	// and its exception ignored.
	    	if (urlConnection != null) urlConnection.disconnect();
	        if (in != null) {
	        	try {
	        		in.close();
	        	} catch (Exception ce) {}
	        }
	    }
		
		return latestVersion;
	}
	
	/**
	 * Returns the words added and removed since myVersion; for example, version 5 with WORDFEUD
	 * and DUTCH requests "get-dictionary?game=1&language=2&version=5".
	 */
	public static DictionaryUpgradeDTO getLatestDictionaryChanges(int myVersion, WordGame localGame, Language language) {
		DictionaryUpgradeDTO dto = null;
		HttpURLConnection urlConnection = null;

		int serverGameId = getServerGameFromLocalGame(localGame);
		int serverLanguageId = getServerLanguageFromLocalDictionary(language);

		try {
			String url = String.format("%s%s?game=%d&language=%d&version=%d",  //$NON-NLS-1$
					System.getProperty("snapcheats.api.base", "https://api.snapcheats.com") + UPGRADABLE_DICTIONARY_PATH, 
					GET_DICTIONARY_ENDPOINT,
					serverGameId,
					serverLanguageId,
					myVersion);

			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setConnectTimeout(3000);
			urlConnection.setReadTimeout(3000);
			// HttpURLConnection throws here on an HTTP error status, so a server error ends in the
			// failed DTO rather than in parsing.
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			JSONObject json = new JSONObject(convertStreamToString(in));

			// Both "added_words" and "removed_words" must be present; if either is missing,
			// getJSONArray throws and the result is a failed DTO.
			JSONArray jsonArray = json.getJSONArray("added_words");     //$NON-NLS-1$
			List<String> addedWords = new ArrayList<String>();
			for (int i = 0 ; i < jsonArray.length(); i++) {
				addedWords.add( jsonArray.getString(i) );
			}

			jsonArray = json.getJSONArray("removed_words");            //$NON-NLS-1$
			List<String> removedWords = new ArrayList<String>();
			for (int i = 0 ; i < jsonArray.length(); i++) {
				removedWords.add( jsonArray.getString(i) );
			}
			in.close();
			
			dto = new DictionaryUpgradeDTO(true, addedWords, removedWords);
		} catch (Exception e) {
			// A failed DTO carries null lists, so callers must check didSucceed before reading the
			// word lists.
			dto = new DictionaryUpgradeDTO(false, null, null);
		} finally {
			if (urlConnection != null) urlConnection.disconnect();
		}
		
		return dto;
	}

}
