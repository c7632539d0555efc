package com.zalvito.fenrevo.dto;

import com.zalvito.fenrevo.data.model.Logon;

import java.io.Serializable;

/**
 * The body of a login: the device and app the user signs in from. The password is not part of
 * it; it travels in the request's credentials.
 */
public class LoginDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appID;

	private String deviceType;

	private String deviceVersion;

	private String notificationToken;

	private String username;

	public LoginDTO() {}

	public LoginDTO(Logon logon) {
		this.appID = logon.appID;
		this.deviceType = logon.deviceType;
		this.deviceVersion = logon.deviceVersion;
		this.notificationToken = logon.notificationToken;
		this.username = logon.username;
	}

	public String getAppID() {
		return appID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public String getNotificationToken() {
		return notificationToken;
	}

	public String getUsername() {
		return username;
	}
}
