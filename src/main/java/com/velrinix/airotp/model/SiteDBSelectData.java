/*
 * Carries one site's settings as six plain strings: its name, server URL, activation key, secret
 * key, OTP length and delete URL. The constructor sets them together, and the getters and setters
 * read or replace them one at a time.
 */
package com.velrinix.airotp.model;

public class SiteDBSelectData {
	String siteName;
	String serverURL;
	String activationKey;
	String secretKey;
	String otpLength;
	String deleteURL;

	//constructor
	public SiteDBSelectData(String siteName, String serverURL, String activationKey,
			String secretKey, String otpLength, String deleteURL) {
		// Each argument is kept exactly as passed, with no null, empty or format check. otpLength
		// stays text, so any numeric parsing is left to whoever reads it.
		this.siteName = siteName;
		this.serverURL = serverURL;
		this.activationKey = activationKey;
		this.secretKey = secretKey;
		this.otpLength = otpLength;
		this.deleteURL = deleteURL;
	}
	
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public String getServerURL() {
		return serverURL;
	}
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}
	public String getActivationKey() {
		return activationKey;
	}
	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}
	public String getSecretKey() {
		return secretKey;
	}
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	public String getOtpLength() {
		return otpLength;
	}
	public void setOtpLength(String otpLength) {
		this.otpLength = otpLength;
	}
	public String getDeleteURL() {
		return deleteURL;
	}
	public void setDeleteURL(String deleteURL) {
		this.deleteURL = deleteURL;
	}
	
	public String getData(){
		StringBuilder mStringBuilder = new StringBuilder();
		
		return mStringBuilder.toString();
	}
}
