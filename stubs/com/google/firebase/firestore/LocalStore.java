package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Firestore stand-in's data (see FirebaseFirestore): collections by path, each document a
 * JSON object of its fields (a Date kept as milliseconds), in memory for the whole process and
 * saved to firestore.json in the app's files dir after each write. Snapshot listeners are told of
 * the changes to their query's results on the main thread.
 */
final class LocalStore {
    private static final String TAG = "FirestoreStandIn";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<Watch> watches = new ArrayList<>();
    private static File loadedFrom;
    private static JSONObject collections;

    private LocalStore() { }

    /** A snapshot listener: the query, and the results it was last told of (id to JSON text). */
    static final class Watch implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        Map<String, String> last;
        volatile boolean removed;

        Watch(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (LocalStore.class) {
                watches.remove(this);
            }
        }
    }

    /** The data of the app's current files dir, read from its file the first time. */
    private static JSONObject data() {
        File file = new File(ActivityThread.currentApplication().getFilesDir(), "firestore.json");
        if (!file.equals(loadedFrom)) {
            loadedFrom = file;
            watches.clear();
            collections = new JSONObject();
            try {
                if (file.isFile()) collections = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.e(TAG, "cannot read " + file + ": " + e);
            }
        }
        return collections;
    }

    static String autoId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(chars.charAt(random.nextInt(chars.length())));
        return id.toString();
    }

    static synchronized void put(String path, String id, JSONObject document) {
        try {
            JSONObject collection = data().optJSONObject(path);
            if (collection == null) data().put(path, collection = new JSONObject());
            collection.put(id, document);
            Files.write(loadedFrom.toPath(), collections.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "cannot write " + loadedFrom + ": " + e);
        }
        for (Watch watch : new ArrayList<>(watches)) if (watch.query.path.equals(path)) tell(watch);
    }

    static synchronized Watch watch(Query query, EventListener<QuerySnapshot> listener) {
        data();
        Watch watch = new Watch(query, listener);
        watches.add(watch);
        tell(watch);
        return watch;
    }

    /** Posts the changes since the watch's last results (the first time: all of them, ADDED). */
    private static void tell(Watch watch) {
        List<QueryDocumentSnapshot> documents = run(watch.query);
        Map<String, String> now = new LinkedHashMap<>();
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot d : documents) {
            String json = d.data.toString();
            now.put(d.getId(), json);
            if (watch.last == null || !watch.last.containsKey(d.getId())) changes.add(new DocumentChange(DocumentChange.Type.ADDED, d));
            else if (!watch.last.get(d.getId()).equals(json)) changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, d));
        }
        if (watch.last != null) {
            for (Map.Entry<String, String> old : watch.last.entrySet()) {
                if (now.containsKey(old.getKey())) continue;
                try {
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, new QueryDocumentSnapshot(old.getKey(), new JSONObject(old.getValue()))));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        boolean first = watch.last == null;
        watch.last = now;
        if (!first && changes.isEmpty()) return;
        QuerySnapshot snapshot = new QuerySnapshot(documents, changes);
        main.post(() -> {
            if (!watch.removed) watch.listener.onEvent(snapshot, null);
        });
    }

    /** The query's documents: those having every order-by field and passing its filters, ordered and limited. */
    static synchronized List<QueryDocumentSnapshot> run(Query query) {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        JSONObject collection = data().optJSONObject(query.path);
        if (collection != null) {
            documents:
            for (Iterator<String> ids = collection.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject fields = collection.optJSONObject(id);
                for (String field : query.orderFields) if (!fields.has(field)) continue documents;
                for (int i = 0; i < query.lessThanFields.size(); i++) {
                    Object value = fields.opt(query.lessThanFields.get(i));
                    // A field of another type passes when its type ranks lower, so a stored null
                    // (kept as JSONObject.NULL, rank 0) matches any numeric bound; Firestore's
                    // range filters only match values of the bound's own type.
                    if (value == null || compare(value, query.lessThanValues.get(i)) >= 0) continue documents;
                }
                try {
                    found.add(new QueryDocumentSnapshot(id, new JSONObject(fields.toString())));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Comparator<QueryDocumentSnapshot> order = (a, b) -> 0;
        for (int i = 0; i < query.orderFields.size(); i++) {
            String field = query.orderFields.get(i);
            Comparator<QueryDocumentSnapshot> byField = (a, b) -> compare(a.data.opt(field), b.data.opt(field));
            order = order.thenComparing(query.directions.get(i) == Query.Direction.DESCENDING ? byField.reversed() : byField);
        }
        // Firestore instead breaks ties by document id.
        found.sort(order);   // stable: equal values keep the order of writing
        return query.limit >= 0 && found.size() > query.limit ? found.subList(0, (int) query.limit) : found;
    }

    /** Firestore's order within a type: null first, then numbers, then strings. */
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String && b instanceof String) return ((String) a).compareTo((String) b);
        // Two booleans tie here, where Firestore puts false before true; and a Date, kept as
        // milliseconds, sorts as a number, not as Firestore's timestamp type, which ranks after
        // numbers.
        return Integer.compare(rank(a), rank(b));
    }

    private static int rank(Object value) {
        return value == null || value == JSONObject.NULL ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : 3;
    }

    /** A value as kept in the store: a Date as its milliseconds. */
    static Object normalize(Object value) {
        if (value == null) return JSONObject.NULL;
        return value instanceof Date ? ((Date) value).getTime() : value;
    }

    /** The bean's properties by its getters; a null @ServerTimestamp property becomes now. */
    static JSONObject toMap(Object bean) {
        JSONObject fields = new JSONObject();
        try {
            for (Method m : bean.getClass().getMethods()) {
                String name = m.getName();
                // Only getX methods count; Firestore also maps isX getters and public fields.
                if (m.getParameterCount() != 0 || !name.startsWith("get") || name.length() < 4 || name.equals("getClass")) continue;
                String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                Object value = m.invoke(bean);
                // Filled from this device's clock at write time, where Firestore has its server
                // stamp the field.
                if (value == null && serverTimestamp(bean.getClass(), m, property)) value = new Date();
                fields.put(property, normalize(value));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot map " + bean.getClass().getName() + ": " + e, e);
        }
        return fields;
    }

    private static boolean serverTimestamp(Class<?> type, Method getter, String property) {
        if (getter.isAnnotationPresent(ServerTimestamp.class)) return true;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) if (f.getName().equals(property)) return f.isAnnotationPresent(ServerTimestamp.class);
        }
        return false;
    }

    /** A new bean filled through its setters. */
    static <T> T toObject(JSONObject fields, Class<T> type) {
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Method m : type.getMethods()) {
                String name = m.getName();
                // Only setters are filled; Firestore also writes public fields.
                if (m.getParameterCount() != 1 || !name.startsWith("set") || name.length() < 4) continue;
                String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                Object value = fields.opt(property);
                if (value == null || value == JSONObject.NULL) continue;
                Class<?> p = m.getParameterTypes()[0];
                if (p == Date.class) value = new Date(((Number) value).longValue());
                else if (p == int.class || p == Integer.class) value = ((Number) value).intValue();
                else if (p == long.class || p == Long.class) value = ((Number) value).longValue();
                else if (p == double.class || p == Double.class) value = ((Number) value).doubleValue();
                else if (p == String.class) value = String.valueOf(value);
                m.invoke(bean, value);
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot map to " + type.getName() + ": " + e, e);
        }
    }
}
