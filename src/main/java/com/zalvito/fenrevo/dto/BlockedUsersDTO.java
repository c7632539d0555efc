package com.zalvito.fenrevo.dto;

import java.io.Serializable;

import sdk.chat.core.dao.User;

/**
 * Stores the details of a blocked user. This implements <code>Comparable</code>
 * so that the list of objects of this class can be sorted based on their names.
 */
public class BlockedUsersDTO implements Serializable, Comparable<BlockedUsersDTO> {

	/**
	 * Serial Version Unique Identifier.
	 */
	private static final long serialVersionUID = 1L;
	
	private String name;
	
	private String userId;
	
	/**
	 * Serializing this DTO also serializes the User it holds.
	 */
	private User user;
	
	public BlockedUsersDTO() {}

	public String getName() {
		return name;
	}

	public User getUser() {
		return user;
	}

	public String getUserId() {
		return userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public BlockedUsersDTO(String name, String userId, User user) {
		this.name = name;
		this.userId = userId;
		this.user = user;
	}

	/**
	 * Orders by name without regard to case, so "bob" and "Bob" compare as 0. A null name on
	 * either side throws NullPointerException when sorting.
	 */
	@Override
	public int compareTo(BlockedUsersDTO another) {
		return this.name.compareToIgnoreCase(another.name);
	}
	
}
