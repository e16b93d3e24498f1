// Stand-in for the Firebase client, for this app's tests and start.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Double getDouble(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.doubleValue();
    }

    /**
     * Converted by Jackson, so Firestore annotations such as PropertyName and Exclude are not
     * honoured.
     */
    public <T> T toObject(Class<T> type) {
        return data == null ? null : FirebaseFirestore.MAPPER.convertValue(data, type);
    }

    Object state() {
        return Arrays.asList(reference.getPath(), data);
    }
}
