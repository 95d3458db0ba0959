/*
 * Replacement for Firebase's DatabaseError. The database replacement (see FirebaseDatabase) lives
 * in this process and never cancels a listener, so it makes none.
 */
package com.google.firebase.database;

public class DatabaseError {
}
