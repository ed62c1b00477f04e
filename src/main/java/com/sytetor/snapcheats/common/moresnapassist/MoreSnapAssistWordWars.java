/*
 * Describes the Word Wars companion entry, with its Play Store package id, its icon name and the
 * shared more_snap_assist_colon label.
 */
package com.sytetor.snapcheats.common.moresnapassist;

import com.sytetor.snapcheats.common.R;

public class MoreSnapAssistWordWars extends MoreSnapAssist{

	public MoreSnapAssistWordWars() {
		appName    = "Snap Assist: WordWars"; //$NON-NLS-1$
		targetName = "Word Wars";             //$NON-NLS-1$
		googlePlayId = "com.sytetor.snapcheats.wordwars"; //$NON-NLS-1$
		appIconName = "snapassist_word_wars_icon"; //$NON-NLS-1$
		moreSnapAssistColonStringId = R.string.more_snap_assist_colon;
	}
	
}
