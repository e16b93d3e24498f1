// Stand-in for the Firebase client, for this app's tests and start.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
