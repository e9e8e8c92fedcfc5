package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firestore's Query (see FirebaseFirestore): a collection's documents filtered,
 * ordered and limited as Firestore does (a document lacking an order-by field is left out).
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String path;
    final List<String> orderFields = new ArrayList<>();
    final List<Direction> directions = new ArrayList<>();
    final List<String> lessThanFields = new ArrayList<>();
    final List<Object> lessThanValues = new ArrayList<>();
    long limit = -1;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderFields.addAll(orderFields);
        q.directions.addAll(directions);
        q.lessThanFields.addAll(lessThanFields);
        q.lessThanValues.addAll(lessThanValues);
        q.limit = limit;
        return q;
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orderFields.add(field);
        q.directions.add(direction);
        return q;
    }

    public Query whereLessThan(String field, Object value) {
        Query q = copy();
        q.lessThanFields.add(field);
        q.lessThanValues.add(LocalStore.normalize(value));
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = LocalStore.run(this);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot d : documents) changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
        return Tasks.forResult(new QuerySnapshot(documents, changes));
    }

    /** Calls the listener on the main thread with the current results (all ADDED), then with each change, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return LocalStore.watch(this, listener);
    }
}
