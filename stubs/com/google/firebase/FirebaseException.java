// Stand-in for the Firebase client, for this app's tests and start.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
