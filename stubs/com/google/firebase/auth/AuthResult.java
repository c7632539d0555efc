/*
 * Stand-in for Firebase Authentication's AuthResult (the auth SDK is not served on Maven Central):
 * the outcome of a successful sign-in or account creation. The app reads nothing from it.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
