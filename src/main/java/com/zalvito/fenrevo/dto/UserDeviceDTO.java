package com.zalvito.fenrevo.dto;

import java.io.Serializable;

/**
 * This class holds the data of the user's installation on their device.
 */
public class UserDeviceDTO implements Serializable {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	private String deviceType;
	
	private String deviceVersion;
	
	private String notificationToken;
	
	//This can have one of the three values: true, false or null
	private Boolean facebookLogin;
	
	public UserDeviceDTO() {}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	/**
	 * Returns the boxed value. Unboxing it while it is null throws NullPointerException.
	 */
	public Boolean getFacebookLogin() {
		return facebookLogin;
	}

	public String getNotificationToken() {
		return notificationToken;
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
	 * Three of the four arguments are Strings. Passing them in the wrong order still compiles and
	 * stores them in the wrong fields.
	 */
	public UserDeviceDTO(String deviceType, String deviceVersion,
			String notificationToken, Boolean facebookLogin) {
		
		this.deviceType = deviceType;
		this.deviceVersion = deviceVersion;
		this.notificationToken = notificationToken;
		this.facebookLogin = facebookLogin;
	}
}
