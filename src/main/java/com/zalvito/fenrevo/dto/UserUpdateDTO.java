package com.zalvito.fenrevo.dto;

import java.io.Serializable;

/**
 * The body of an account update sent to the server: the new username, email and password.
 */
public class UserUpdateDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;

	private String email;

	private String password;

	public UserUpdateDTO() {}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
