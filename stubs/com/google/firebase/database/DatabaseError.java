// Stand-in for Firebase Realtime Database (not served): a failed read (never raised here).
package com.google.firebase.database;

/**
 * Empty here, while the Firebase class carries an error code and a message.
 */
public class DatabaseError {
}
