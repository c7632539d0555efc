/*
 * Holds the identifiers, display name and avatar link for one dialog with another player as a
 * plain serializable bean. It is filled either field by field through setters or all at once
 * through the four-argument constructor.
 */
package com.zalvito.fenrevo.dto;

import java.io.Serializable;

/**
 * Stores the details of a dialog with another player.
 */
public class DialogDTO implements Serializable {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	private String objectId;
	
	private String player2Name;
	
	private String avatarUrl;
	
	private String player2ID;
	
	public DialogDTO() {}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getPlayer2ID() {
		return player2ID;
	}

	public String getPlayer2Name() {
		return player2Name;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setPlayer2ID(String player2ID) {
		this.player2ID = player2ID;
	}

	public void setPlayer2Name(String player2Name) {
		this.player2Name = player2Name;
	}
	
	/**
	 * Arguments go in the order object id, name, avatar link, player id, so the two ids sit at
	 * opposite ends; swapping these same-typed strings still compiles.
	 */
	public DialogDTO(String objectId, String player2Name, String avatarUrl,
			String player2ID) {
		this.objectId = objectId;
		this.player2Name = player2Name;
		this.avatarUrl = avatarUrl;
		this.player2ID = player2ID;
	}
}
