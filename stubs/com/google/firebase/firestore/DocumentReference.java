// Stand-in for the Firebase client, for this app's tests and start.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThread;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<Void> set(Object data) {
        db.write(path, FirebaseFirestore.toMap(data));
        return MainThread.result(null);
    }

    /**
     * Field names are used literally, so a dotted name becomes one top-level key instead of a
     * nested field path as in Firestore.
     */
    public Task<Void> update(String field, Object value, Object... more) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, FirebaseFirestore.copy(value));
        for (int i = 0; i + 1 < more.length; i += 2) fields.put((String) more[i], FirebaseFirestore.copy(more[i + 1]));
        if (!db.merge(path, fields))
            return MainThread.failure(new FirebaseFirestoreException("No document to update: " + path));
        return MainThread.result(null);
    }

    public Task<Void> delete() {
        db.write(path, null);
        return MainThread.result(null);
    }

    public Task<DocumentSnapshot> get() {
        return MainThread.result(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(null, this, listener);
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, db.read(path));
    }
}
