/*
 * Holds one action's string fields as plain setter and getter state with no validation, and
 * derives a numeric ad unit from the banner width and height strings. AppEngageWebView reads the
 * action type and the two ping URLs from it.
 */
package com.inmobi.ltvp.container;

public class IMAppEngageActionPrivate {
    private String cdataBlock;
    private String iUrl;
	private String cUrl;
	private String gsUrl;
	private String gfUrl;
	private String actionType;
	private String networkId;
	/**
	 * Width and height have setters only, and getBannerAdUnit is the only code that reads them.
	 */
	private String bannerWidth;
	private String bannerHeight;
	
    public String getCdataBlock() {
		return cdataBlock;
	}

	public void setCdataBlock(String cdataBlock) {
		this.cdataBlock = cdataBlock;
	}

	public String getGsUrl() {
		return gsUrl;
	}

	public void setGsUrl(String gsUrl) {
		this.gsUrl = gsUrl;
	}

	public String getGfUrl() {
		return gfUrl;
	}

	public void setGfUrl(String gfUrl) {
		this.gfUrl = gfUrl;
	}

	public String getIUrl() {
		return iUrl;
	}

	public void setIUrl(String iUrl) {
		this.iUrl = iUrl;
	}

	public String getCUrl() {
		return cUrl;
	}

	public void setCUrl(String cUrl) {
		this.cUrl = cUrl;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getNetworkId() {
		return networkId;
	}

	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}
	
	public void setBannerWidth(String bannerWidth) {
		this.bannerWidth = bannerWidth;
	}

	public void setBannerHeight(String bannerHeight) {
		this.bannerHeight = bannerHeight;
	}
	
	// maps the banner size to its ad unit id, 15 when the size is unknown
	public int getBannerAdUnit() {
		// Matching is exact string equality on both values. For example, "320" and "48" give 9,
		// while "320" with "50", a null width, or a padded " 320" all fall through to 15.
		int adUnit = 15;
		if (bannerWidth != null && bannerHeight != null) {
			if (bannerWidth.equals("320") && bannerHeight.equals("48")) {
				adUnit = 9;
			} else if (bannerWidth.equals("300") && bannerHeight.equals("250")) {
				adUnit = 10;
			} else if (bannerWidth.equals("728") && bannerHeight.equals("90")) {
				adUnit = 11;
			} else if (bannerWidth.equals("468") && bannerHeight.equals("60")) {
				adUnit = 12;
			} else if (bannerWidth.equals("120") && bannerHeight.equals("600")) {
				adUnit = 13;
			}
		}
		return adUnit;
	}
}
