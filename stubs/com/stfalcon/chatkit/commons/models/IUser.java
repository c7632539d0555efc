// Stand-in for ChatKit's user model (com.stfalcon.chatkit.commons.models.IUser).
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    /** Avatar URL, or null. */
    String getAvatar();
}
