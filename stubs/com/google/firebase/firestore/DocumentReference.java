package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Firestore's DocumentReference (see FirebaseFirestore). */
public class DocumentReference {
    private final String collectionPath;
    private final String id;

    DocumentReference(String collectionPath, String id) {
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this.collectionPath + "/" + id + "/" + collectionPath);
    }

    /** Writes the bean's properties (by its getters) as this document, replacing it. */
    public Task<Void> set(Object data) {
        LocalStore.put(collectionPath, id, LocalStore.toMap(data));
        return Tasks.forResult(null);
    }
}
