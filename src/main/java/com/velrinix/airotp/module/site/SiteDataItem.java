package com.velrinix.airotp.module.site;

/**
 * One row of the site list: the site's name and the row type.
 */
public class SiteDataItem {
	private String siteName;
	private int itemType;

	public SiteDataItem(String siteName, int itemType) {
		this.siteName = siteName;
		this.itemType = itemType;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public int getItemType() {
		return itemType;
	}
}
