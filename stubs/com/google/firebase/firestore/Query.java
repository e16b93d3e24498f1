// Stand-in for the Firebase client, for this app's tests and start.
// Filters, then sorts (orderBy fields, then document id), then applies startAfter and limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters = new ArrayList<>();
    private final List<Object[]> orders = new ArrayList<>();
    private long limit = -1;
    private DocumentSnapshot after;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.limit = limit;
        q.after = after;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, FirebaseFirestore.copy(value)});
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.after = snapshot;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return MainThread.result(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this, null, listener);
    }

    /**
     * Any mix of filters and orders is served, whereas Firestore rejects some combinations or
     * needs a composite index.
     */
    QuerySnapshot snapshot() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (DocumentSnapshot s : db.children(path)) if (matches(s)) found.add(s);
        Comparator<DocumentSnapshot> order = new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                return compareDocs(a, b);
            }
        };
        Collections.sort(found, order);
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot s : found) {
            if (limit >= 0 && result.size() >= limit) break;
            if (after == null || compareDocs(s, after) > 0) result.add(s);
        }
        return new QuerySnapshot(result);
    }

    private boolean matches(DocumentSnapshot s) {
        // A missing field reads as null, so whereEqualTo(field, null) also matches documents that
        // lack the field, unlike Firestore.
        for (Object[] f : filters) if (compareValues(s.get((String) f[0]), f[1]) != 0) return false;
        for (Object[] o : orders) if (s.get((String) o[0]) == null) return false;
        return true;
    }

    private int compareDocs(DocumentSnapshot a, DocumentSnapshot b) {
        boolean descending = false;
        for (Object[] o : orders) {
            descending = o[1] == Direction.DESCENDING;
            int c = compareValues(a.get((String) o[0]), b.get((String) o[0]));
            if (c != 0) return descending ? -c : c;
        }
        int c = a.getId().compareTo(b.getId());
        return descending ? -c : c;
    }

    static int compareValues(Object a, Object b) {
        // Dates become millisecond numbers and rank with numbers, whereas Firestore sorts
        // timestamps after all numbers. Lists and maps fall back to toString order, not element by
        // element.
        if (a instanceof Date) a = ((Date) a).getTime();
        if (b instanceof Date) b = ((Date) b).getTime();
        int ranks = rank(a) - rank(b);
        if (ranks != 0) return ranks;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return a == null || a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        return v instanceof String ? 3 : 4;
    }
}
