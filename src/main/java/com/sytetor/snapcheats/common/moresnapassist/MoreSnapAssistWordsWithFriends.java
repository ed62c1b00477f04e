/*
 * Describes the Words With Friends entry; its app name is plain "Snap Assist", and it uses the
 * shared label string.
 */
package com.sytetor.snapcheats.common.moresnapassist;

import com.sytetor.snapcheats.common.R;

public class MoreSnapAssistWordsWithFriends extends MoreSnapAssist{

	public MoreSnapAssistWordsWithFriends() {
		appName    = "Snap Assist"; //$NON-NLS-1$
		targetName = "Words w/ Friends"; //$NON-NLS-1$
		googlePlayId = "com.sytetor.snapcheats.wwf"; //$NON-NLS-1$
		appIconName = "snapassist_wwf_icon"; //$NON-NLS-1$
		moreSnapAssistColonStringId = R.string.more_snap_assist_colon;
	}
	
}
