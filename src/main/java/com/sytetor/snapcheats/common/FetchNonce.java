/*
 * Two helpers for the nonce handshake: getSNonce reads an integer from a URL, and createKey turns
 * that server nonce and a client nonce into a hex SHA-256 key. The key depends only on the two
 * integers, so both ends derive the same string from the same pair.
 */
package com.sytetor.snapcheats.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Nonce helpers shared by the web-service callers and the server that checks their keys. Plain
 * Java only, so the server can use the same derivation.
 */
public class FetchNonce {

	/**
	 * Fetches a server nonce: a GET whose body is a bare integer. Call it off the main thread.
	 */
	public static int getSNonce(String nonceUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(nonceUrl).openConnection();
		// Connecting and reading each wait at most three seconds, then a SocketTimeoutException,
		// which is an IOException, reaches the caller.
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(3000);
		// getInputStream throws IOException for an HTTP error status, so a failed request never
		// reaches the parse.
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined without separators, so a body of 12 and 3 on two lines reads as
			// 123.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// Surrounding whitespace is trimmed; an empty or non-numeric body throws
			// NumberFormatException, which is unchecked and not declared.
			return Integer.parseInt(sb.toString().trim());
		} finally {
			// Runs whether the parse succeeds or throws, after try-with-resources has already
			// closed the reader.
			connection.disconnect();
		}
	}

	/**
	 * The key for a server and client nonce pair: lowercase hex of SHA-256 over "sNonce:cNonce"
	 * in decimal. Hex is URL-safe, so the key can be appended to a URL without encoding.
	 */
	public static String createKey(int sNonce, int cNonce) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest((sNonce + ":" + cNonce).getBytes(StandardCharsets.UTF_8));
			StringBuilder key = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, printed as ff, and
				// %02x pads 10 to 0a, so the key is always 64 characters.
				key.append(String.format("%02x", b & 0xff));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this failure is wrapped as unchecked
			// rather than declared.
			throw new IllegalStateException(e);
		}
	}
}
