package com.google.firebase.firestore;

import org.json.JSONObject;

/** Stand-in for Firestore's DocumentSnapshot (see FirebaseFirestore). */
public class DocumentSnapshot {
    private final String id;
    final JSONObject data;

    DocumentSnapshot(String id, JSONObject data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** A new bean filled through its setters from the document's fields. */
    public <T> T toObject(Class<T> valueType) {
        return LocalStore.toObject(data, valueType);
    }
}
