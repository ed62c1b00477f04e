/*
 * Describes the Wordfeud companion entry, with its Play Store package id, its icon name and the
 * shared more_snap_assist_colon label.
 */
package com.sytetor.snapcheats.common.moresnapassist;

import com.sytetor.snapcheats.common.R;

public class MoreSnapAssistWordfeud extends MoreSnapAssist{

	public MoreSnapAssistWordfeud() {
		appName    = "Snap Assist: Wordfeud"; //$NON-NLS-1$
		targetName = "Wordfeud";             //$NON-NLS-1$
		googlePlayId = "com.sytetor.snapcheats.wordfeud"; //$NON-NLS-1$
		appIconName = "snapassist_wordfeud_icon"; //$NON-NLS-1$
		moreSnapAssistColonStringId = R.string.more_snap_assist_colon;
	}
}
