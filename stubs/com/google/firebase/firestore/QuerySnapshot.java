/*
 * Holds query results for iteration and getDocumentChanges only; Firestore's QuerySnapshot also
 * offers size, isEmpty and getDocuments, which this stub lacks.
 */
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Firestore's QuerySnapshot (see FirebaseFirestore): the documents in query order. */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> changes;

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> changes) {
        this.documents = documents;
        this.changes = changes;
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
