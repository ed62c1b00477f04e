/*
 * Holds the display and store details of one companion app for a cross-promotion listing; each
 * subclass fills these protected fields in its constructor, and the getters expose them.
 */
package com.sytetor.snapcheats.common.moresnapassist;

public class MoreSnapAssist {
	protected String appName;
	protected String targetName;
	protected String googlePlayId;
	protected String appIconName;
	/**
	 * An Android string resource id for the label text, set by each subclass.
	 */
	protected int    moreSnapAssistColonStringId;

	public String getAppName() {
		return appName;
	}
	
	public String getTargetName() {
		return targetName;
	}
	
	public String getGooglePlayId() {
		return googlePlayId;
	}
	
	public String getAppIconName() {
		return appIconName;
	}
	
	public int getMoreSnapAssistColonStringId() {
		return moreSnapAssistColonStringId;
	}
	
}
