package com.zalvito.fenrevo.dto;

import com.zalvito.fenrevo.data.model.Game;

import java.io.Serializable;

/**
 * This class is a set of core attributes that make a game object. Notice that 
 * this class does not contain any game type attribute.
 */
public class BaseGameDTO implements Serializable {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The IDs are boxed Longs, so they stay null until set, unlike a primitive that would read as
	 * 0.
	 */
	protected Long userIDStarted;
	
	protected Long userIDInvited;
	
	protected String usernameStarted;
	
	protected String usernameInvited;
	
	/**
	 * Facebook user IDs are held as strings, not numbers, and are null when the player has no
	 * linked Facebook account value.
	 */
	protected String userStartedFacebook;
	
	protected String userInvitedFacebook;

	/**
	 * Default constructor.
	 */
	public BaseGameDTO() {}

	/**
	 * Gets the invited user's ID.
	 */
	public Long getUserIDInvited() {
		return userIDInvited;
	}

	/**
	 * Gets the UserID of the user who started the game.
	 */
	public Long getUserIDStarted() {
		return userIDStarted;
	}

	/**
	 * Gets the Facebook User ID of the invited user.
	 */
	public String getUserInvitedFacebook() {
		return userInvitedFacebook;
	}

	/**
	 * Gets the Facebook User ID of the user who started the
	 * game.
	 */
	public String getUserStartedFacebook() {
		return userStartedFacebook;
	}

	/**
	 * Gets the invited user's username.
	 */
	public String getUsernameInvited() {
		return usernameInvited;
	}

	/**
	 * Gets the started user's username.
	 */
	public String getUsernameStarted() {
		return usernameStarted;
	}

	/**
	 * Sets the invited user's unique id.
	 * 
	 * @param userIDInvited
	 */
	public void setUserIDInvited(Long userIDInvited) {
		this.userIDInvited = userIDInvited;
	}

	/**
	 * Sets the user who started the game's unique id.
	 * 
	 * @param userIDStarted
	 */
	public void setUserIDStarted(Long userIDStarted) {
		this.userIDStarted = userIDStarted;
	}

	/**
	 * Sets the invitee's Facebook unique id. 
	 * 
	 * @param userInvitedFacebook
	 */
	public void setUserInvitedFacebook(String userInvitedFacebook) {
		this.userInvitedFacebook = userInvitedFacebook;
	}

	/**
	 * Sets the user who started the game's facebook unique id 
	 * 
	 * @param userStartedFacebook
	 */
	public void setUserStartedFacebook(String userStartedFacebook) {
		this.userStartedFacebook = userStartedFacebook;
	}

	/**
	 * Sets the user invited's username.
	 * 
	 * @param usernameInvited
	 */
	public void setUsernameInvited(String usernameInvited) {
		this.usernameInvited = usernameInvited;
	}

	/**
	 * Sets the user who started the game's username.
	 * 
	 * @param usernameStarted
	 */
	public void setUsernameStarted(String usernameStarted) {
		this.usernameStarted = usernameStarted;
	}
	
	/**
	 * Constructor that initializes all members from an existing Game object.
	 * 
	 * @param g
	 */
	public BaseGameDTO(Game g) {
		
		// Only references are assigned. Long and String are immutable, so later changes to the
		// game's fields do not reach this DTO.
		this.userIDStarted = g.myUserID;
		this.userIDInvited = g.theirUserID;
		this.usernameStarted = g.myUsername;
		this.usernameInvited = g.theirUsername;
		this.userStartedFacebook = g.myFacebookUser;
		this.userInvitedFacebook = g.theirFacebookUser;
	}
}
