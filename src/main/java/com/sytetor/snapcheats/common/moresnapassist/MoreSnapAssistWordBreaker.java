/*
 * Describes the Word Breaker entry; it is the only entry whose app name equals its target name and
 * whose label is wordbreaker_colon.
 */
package com.sytetor.snapcheats.common.moresnapassist;

import com.sytetor.snapcheats.common.R;

public class MoreSnapAssistWordBreaker extends MoreSnapAssist{
	public MoreSnapAssistWordBreaker() {
		appName    = "Word Breaker";
		targetName = "Word Breaker";
		googlePlayId = "com.sytetor.wordbreaker";
		appIconName = "wordbreaker_icon";
		moreSnapAssistColonStringId = R.string.wordbreaker_colon;
	}
}
