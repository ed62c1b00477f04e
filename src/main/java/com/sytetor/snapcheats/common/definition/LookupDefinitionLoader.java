/*
 * Fetches one word's definitions from the dictionary API on a loader worker thread.
 * loadInBackground calls definition, which first gets a server nonce from the nonce endpoint
 * through FetchNonce. It builds a key from that nonce and a random client nonce, then requests the
 * definition URL with all three values as query parameters. Each entry of the JSON "definitions"
 * array becomes a WordDefinition. The open connection is kept in a field so the finally block can
 * disconnect it.
 */
package com.sytetor.snapcheats.common.definition;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.sytetor.snapcheats.common.FetchNonce;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the definitions of one word on a background thread. The result is null when the request
 * fails, and empty when the word has no definition.
 */
public class LookupDefinitionLoader extends AsyncTaskLoader<ArrayList<WordDefinition>> {
	
	/**
	 * Both base URLs read the snapcheats.api.base system property, falling back to the built-in
	 * host; the word is appended to this path as is, with no URL encoding here.
	 */
	private final String mBaseUrl         = System.getProperty("snapcheats.api.base", "https://api.snapcheats.com") + "/dictionary/definition/"; //$NON-NLS-1$
	private final String mBaseNonceUrl    = System.getProperty("snapcheats.api.base", "https://api.snapcheats.com") + "/dictionary/nonce/get"; //$NON-NLS-1$
	
	public LookupDefinitionLoader(Context context, String word) {
		super(context);
		mWord = word;
	}

	private String mWord;
	private HttpURLConnection urlConnection;
	
	/**
	 * Reads line by line and appends a newline after each line; a read error is printed and
	 * whatever text was read so far is returned, and the stream is closed in every case.
	 */
	private static String convertStreamToString(java.io.InputStream is) {
		java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n"); //$NON-NLS-1$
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
	 * Fetches a fresh server nonce, pairs it with a random client nonce and key, then parses the
	 * reply. Any exception stops parsing and gives null.
	 */
	private ArrayList<WordDefinition> definition(String word) {
		ArrayList<WordDefinition> wordDefinitionList = new ArrayList<WordDefinition>();
		try {
			String dUrl;
			InputStream in;
			JSONObject json;
			String responseWord;
			JSONArray jsonArray;
			JSONObject jsonObject;
			int sNonce;
			int cNonce;
			String key;

			sNonce = FetchNonce.getSNonce(mBaseNonceUrl);

			Random random = new Random();
			cNonce = random.nextInt();
			key = FetchNonce.createKey(sNonce, cNonce);

			// Example: word "cat", sNonce 5 and cNonce -12 give
			// ".../definition/cat?sNonce=5&cNonce=-12&key=" plus the key; cNonce can be negative
			// because nextInt() spans the whole int range.
			dUrl = mBaseUrl + word + "?sNonce=" + sNonce + "&cNonce=" + cNonce + "&key=" + key; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			HttpURLConnection connection = (HttpURLConnection) new URL(dUrl).openConnection();
			urlConnection = connection;
			// A 3000 ms connect or read timeout throws, which lands in the catch and makes the
			// whole result null.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			in = new BufferedInputStream(connection.getInputStream());
			json = new JSONObject(convertStreamToString(in));
			// getString and getJSONArray throw when a key is missing, so one definition lacking
			// any of the four fields turns the entire result into null instead of skipping that
			// entry.
			responseWord = json.getString("word"); //$NON-NLS-1$
			jsonArray = json.getJSONArray("definitions"); //$NON-NLS-1$
			// An empty "definitions" array leaves the list empty, which is how "no definition" is
			// told apart from a failed request.
			for (int i = 0 ; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				WordDefinition wordDefinition = new WordDefinition(responseWord, 
						jsonObject.getString("text"),         //$NON-NLS-1$
						jsonObject.getString("partOfSpeech"), //$NON-NLS-1$
						jsonObject.getString("attributionText"),  //$NON-NLS-1$
						jsonObject.getString("crossReference"));  //$NON-NLS-1$
				wordDefinitionList.add(wordDefinition);	
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			wordDefinitionList = null;
		} finally {
			// The field is only assigned once a connection has been opened, so a failure while
			// fetching the nonce can reach here before any connection exists.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return wordDefinitionList;
	}
	
    /**
     * Called by AsyncTaskLoader off the main thread; each load repeats the full nonce and
     * definition round trip, and nothing is cached here.
     */
    @Override public ArrayList<WordDefinition> loadInBackground() {
        return definition(mWord);
    }

}
