/*
 * Stand-in for Firebase Realtime Database's DatabaseException: thrown for a bad path or a value
 * that cannot be stored or read as the asked-for type.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
