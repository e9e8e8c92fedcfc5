package com.google.firebase.firestore;

/** Stand-in for Firestore's CollectionReference (see FirebaseFirestore). */
public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path);
    }

    /** A new document with an automatic 20-character id. */
    public DocumentReference document() {
        return document(LocalStore.autoId());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path, documentPath);
    }
}
