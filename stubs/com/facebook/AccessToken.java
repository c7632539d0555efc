/*
 * Stand-in for the Facebook SDK's AccessToken (sign-in is not rebuilt): nobody is ever signed in,
 * so there is no current token.
 */
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
