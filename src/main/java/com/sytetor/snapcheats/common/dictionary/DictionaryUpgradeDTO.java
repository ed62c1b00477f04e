package com.sytetor.snapcheats.common.dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * Dictionary Upgrade Data Transfer Object
 */
public class DictionaryUpgradeDTO {

	private boolean      mSuccess;         // overall success or failure
	private List<String> mAddedWords;      // list of added words (null if error)
	private List<String> mRemovedWords;    // list of removed words (null if error)

	/**
	 * Constructor
	 * @param success overall success
	 * @param addedWords list of added words if success (can be empty)
	 * @param removedWords list of removed words if success (can be empty)
	 */
	public DictionaryUpgradeDTO(boolean success, List<String> addedWords, List<String> removedWords) {
		// Success alone does not mean the lists are non-null; only the null checks below decide
		// that.
		mSuccess = success;
		
		if (addedWords != null) {
			// copy to another list so we are sure we aren't dealing with what changes on the calling method
			mAddedWords = new ArrayList<>();
			mAddedWords.addAll(addedWords);
		}

		if (removedWords != null) {
			// copy to another list so we are sure we aren't dealing with what changes on the calling method
			mRemovedWords = new ArrayList<>();
			mRemovedWords.addAll(removedWords);
		}
	}
	
	public boolean didSucceed() {
		return mSuccess;
	}
	
	/**
	 * Null when the DTO was built with a null list, as on failure. Otherwise it is a copy that
	 * later changes to the caller's list do not reach.
	 */
	public List<String> getAddedWords() {
		return mAddedWords;
	}
	
	public List<String> getRemovedWords() {
		return mRemovedWords;
	}

}
