/*
 * Describes the Scrabble Go companion entry: app name, target game, Play Store package id, icon
 * name and the shared label string.
 */
package com.sytetor.snapcheats.common.moresnapassist;

import com.sytetor.snapcheats.common.R;

public class MoreSnapAssistScrabbleGo extends MoreSnapAssist{

	public MoreSnapAssistScrabbleGo() {
		appName    = "Snap Assist for Scrabble"; //$NON-NLS-1$
		targetName = "Scrabble Go";              //$NON-NLS-1$
		googlePlayId = "com.sytetor.snapcheats.scrabblego"; //$NON-NLS-1$
		appIconName = "snapassist_scrabble_go_icon"; //$NON-NLS-1$
		moreSnapAssistColonStringId = R.string.more_snap_assist_colon;
	}
	
}
