// Stand-in for the Firebase client, for this app's tests and start: an in-memory document
// store. Objects are kept as maps of their bean properties; listeners are re-evaluated after
// every write.
package com.google.firebase.firestore;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.firebase.MainThread;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseFirestore {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseFirestore instance;
    private final Random random = new SecureRandom();
    /**
     * Documents live only in memory and no security rules apply, so any path can be read or
     * written whoever is signed in, unlike Firestore.
     */
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        return (Map<String, Object>) copy(data);
    }

    static Object copy(Object v) {
        // Numbers keep their Java type, so an Integer reads back as an Integer, whereas Firestore
        // returns whole numbers as Long.
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) return v;
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), copy(e.getValue()));
            return m;
        }
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) l.add(copy(o));
            return l;
        }
        Object plain = MAPPER.convertValue(v, Object.class);
        return plain == v ? plain : copy(plain);
    }

    String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return id.toString();
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> d = docs.get(path);
        return d == null ? null : toMap(d);
    }

    synchronized List<DocumentSnapshot> children(String collection) {
        List<DocumentSnapshot> out = new ArrayList<>();
        String prefix = collection + "/";
        for (Map.Entry<String, Map<String, Object>> e : docs.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            if (e.getKey().indexOf('/', prefix.length()) < 0)
                out.add(new DocumentSnapshot(new DocumentReference(this, e.getKey()), toMap(e.getValue())));
        }
        return out;
    }

    void write(String path, Map<String, Object> data) {
        synchronized (this) {
            if (data == null) docs.remove(path);
            else docs.put(path, data);
        }
        changed();
    }

    boolean merge(String path, Map<String, Object> fields) {
        synchronized (this) {
            Map<String, Object> d = docs.get(path);
            if (d == null) return false;
            d.putAll(fields);
        }
        changed();
        return true;
    }

    synchronized ListenerRegistration listen(Query query, DocumentReference doc, EventListener<?> listener) {
        Registration r = new Registration(query, doc, listener);
        registrations.add(r);
        r.check();
        return r;
    }

    private void changed() {
        List<Registration> all;
        synchronized (this) {
            all = new ArrayList<>(registrations);
        }
        for (Registration r : all) r.check();
    }

    private class Registration implements ListenerRegistration {
        final Query query;
        final DocumentReference doc;
        final EventListener<Object> listener;
        Object last;
        boolean removed;

        @SuppressWarnings("unchecked")
        Registration(Query query, DocumentReference doc, EventListener<?> listener) {
            this.query = query;
            this.doc = doc;
            this.listener = (EventListener<Object>) listener;
        }

        void check() {
            final Object snapshot;
            Object state;
            if (query != null) {
                QuerySnapshot s = query.snapshot();
                snapshot = s;
                state = s.state();
            } else {
                DocumentSnapshot s = doc.snapshot();
                snapshot = s;
                state = s.state();
            }
            if (state.equals(last)) return;
            last = state;
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // The error argument is always null, while Firestore can pass errors such as a
                    // denied permission.
                    if (!removed) listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }
}
