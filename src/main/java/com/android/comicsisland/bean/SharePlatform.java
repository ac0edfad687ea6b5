package com.android.comicsisland.bean;

/**
 * A platform to share to: its icon, the name shown and the name the share service knows it by.
 */
public class SharePlatform {
	private int platformIcon;
	private String platformName;
	private String platformIdent;

	public SharePlatform(int platformIcon, String platformName, String platformIdent) {
		this.platformIcon = platformIcon;
		this.platformName = platformName;
		this.platformIdent = platformIdent;
	}

	public int getPlatformIcon() {
		return platformIcon;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformIdent() {
		return platformIdent;
	}
}
