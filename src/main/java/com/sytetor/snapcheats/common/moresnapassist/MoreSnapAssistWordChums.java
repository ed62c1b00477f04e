/*
 * Describes the Word Chums companion entry, with its Play Store package id, its icon name and the
 * shared more_snap_assist_colon label.
 */
package com.sytetor.snapcheats.common.moresnapassist;

import com.sytetor.snapcheats.common.R;

public class MoreSnapAssistWordChums extends MoreSnapAssist{

	public MoreSnapAssistWordChums() {
		appName    = "Snap Assist: Wordchums"; //$NON-NLS-1$
		targetName = "Word Chums";             //$NON-NLS-1$
		googlePlayId = "com.sytetor.snapcheats.wordchums"; //$NON-NLS-1$
		appIconName = "snapassist_word_chums_icon"; //$NON-NLS-1$
		moreSnapAssistColonStringId = R.string.more_snap_assist_colon;
	}
}
