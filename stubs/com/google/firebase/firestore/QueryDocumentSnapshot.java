package com.google.firebase.firestore;

import org.json.JSONObject;

/** Stand-in for Firestore's QueryDocumentSnapshot (see FirebaseFirestore). */
public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, JSONObject data) {
        super(id, data);
    }
}
