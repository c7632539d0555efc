/*
 * Carries a device's type, version, notification tokens and login flag as a serializable bean with
 * getters and setters only, and no checks on any value.
 */
package com.zalvito.fenrevo.dto;

import java.io.Serializable;

/**
 * This class holds the data of the user's installation on their device.
 */
public class RegisterUserDeviceDTO implements Serializable {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	private String deviceType;
	
	private String deviceVersion;
	
	private String notificationToken;
	
	//This can have one of the three values: true, false or null
	private Boolean facebookLogin;
	
	/**
	 * Not taken by the four-argument constructor, so it stays null until
	 * setCurrentNotificationToken is called, independent of notificationToken.
	 */
	private String currentNotificationToken;
	
	/**
	 * Leaves every field null, including facebookLogin, which therefore starts in its null state.
	 */
	public RegisterUserDeviceDTO() {}

	public String getCurrentNotificationToken() {
		return currentNotificationToken;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public Boolean getFacebookLogin() {
		return facebookLogin;
	}

	public String getNotificationToken() {
		return notificationToken;
	}

	public void setCurrentNotificationToken(String currentNotificationToken) {
		this.currentNotificationToken = currentNotificationToken;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public void setFacebookLogin(Boolean facebookLogin) {
		this.facebookLogin = facebookLogin;
	}

	public void setNotificationToken(String notificationToken) {
		this.notificationToken = notificationToken;
	}

	/**
	 * Sets four of the five fields; facebookLogin is boxed, so callers may pass null for it.
	 */
	public RegisterUserDeviceDTO(String deviceType, String deviceVersion,
			String notificationToken, Boolean facebookLogin) {
		
		this.deviceType = deviceType;
		this.deviceVersion = deviceVersion;
		this.notificationToken = notificationToken;
		this.facebookLogin = facebookLogin;
	}
	
}
