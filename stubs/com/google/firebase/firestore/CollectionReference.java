// Stand-in for the Firebase client, for this app's tests and start.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThread;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document() {
        return document(db.newId());
    }

    public DocumentReference document(String id) {
        if (id == null) throw new NullPointerException("document id is null in " + path);
        return new DocumentReference(db, path + "/" + id);
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        // Written at once; real Firestore completes this task only after server acknowledgement.
        db.write(ref.getPath(), FirebaseFirestore.toMap(data));
        return MainThread.result(ref);
    }
}
