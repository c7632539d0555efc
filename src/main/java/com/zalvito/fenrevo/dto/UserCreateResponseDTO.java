/*
 * Carries the server's reply to a new account as a plain bean with a getter and setter for each
 * field, which lets a JSON mapper fill it. The fields are the user's id, username, email, country
 * and password, and each stays null until set.
 */
package com.zalvito.fenrevo.dto;

import java.io.Serializable;

/**
 * The server's answer to a new account: the user's id and the stored account details.
 */
public class UserCreateResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userID;

	private String username;

	private String email;

	private String country;

	private String password;

	public UserCreateResponseDTO() {}

	public String getUserID() {
		return userID;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getCountry() {
		return country;
	}

	public String getPassword() {
		return password;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
