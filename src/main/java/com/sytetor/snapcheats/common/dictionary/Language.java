/*
 * Dictionary languages; UpgradableDictionaryManager sends DUTCH as server id 2 and ENGLISH as 0.
 */
package com.sytetor.snapcheats.common.dictionary;

public enum Language {
	ENGLISH,
	DUTCH
}
