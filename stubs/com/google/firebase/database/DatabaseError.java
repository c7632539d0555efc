/*
 * Stand-in for Firebase Realtime Database's DatabaseError: the error a listener or a write gets.
 * The in-memory database has no rules and no network, so none of its operations fails this way.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
