package com.google.firebase.firestore;

/** Stand-in for Firestore's ListenerRegistration (see FirebaseFirestore). */
public interface ListenerRegistration {
    void remove();
}
