// Stand-in for Cloud Firestore's Query: filters (equality, ranges, whereIn, whereArrayContainsAny), ordering, cursors
// (startAt, startAfter, endAt on the ordered field, a later start cursor replacing an earlier one, as in Firestore)
// and limit, applied for real to the documents of one collection kept in memory by FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query {
  public enum Direction { ASCENDING, DESCENDING }

  final FirebaseFirestore db;
  final String path;
  private final List<Predicate<Map<String, Object>>> filters = new ArrayList<>();
  private final List<String> orderFields = new ArrayList<>();
  private final List<Direction> orderDirections = new ArrayList<>();
  private Object[] start;
  private boolean startInclusive;
  private Object[] end;
  private long limit = -1;

  Query(FirebaseFirestore db, String path) {
    this.db = db;
    this.path = path;
  }

  private Query copy() {
    Query q = new Query(db, path);
    q.filters.addAll(filters);
    q.orderFields.addAll(orderFields);
    q.orderDirections.addAll(orderDirections);
    q.start = start;
    q.startInclusive = startInclusive;
    q.end = end;
    q.limit = limit;
    return q;
  }

  private Query where(Predicate<Map<String, Object>> filter) {
    Query q = copy();
    q.filters.add(filter);
    return q;
  }

  public Query whereEqualTo(String field, Object value) {
    return where(d -> d.containsKey(field) && compare(d.get(field), value) == 0);
  }

  public Query whereGreaterThanOrEqualTo(String field, Object value) {
    // Values of another type may pass here; Firestore range filters match only values of the
    // filter value's type.
    return where(d -> d.get(field) != null && compare(d.get(field), value) >= 0);
  }

  public Query whereLessThanOrEqualTo(String field, Object value) {
    return where(d -> d.get(field) != null && compare(d.get(field), value) <= 0);
  }

  public Query whereIn(String field, List<?> values) {
    // An empty list matches nothing here; Firestore throws on an empty 'in' list.
    return where(d -> d.containsKey(field) && values.stream().anyMatch(v -> compare(d.get(field), v) == 0));
  }

  public Query whereArrayContainsAny(String field, List<?> values) {
    return where(d -> d.get(field) instanceof Collection
        && ((Collection<?>) d.get(field)).stream().anyMatch(e -> values.stream().anyMatch(v -> compare(e, v) == 0)));
  }

  public Query orderBy(String field) {
    return orderBy(field, Direction.ASCENDING);
  }

  /** Documents without the field are left out, as Firestore does. */
  public Query orderBy(String field, Direction direction) {
    Query q = where(d -> d.containsKey(field));
    q.orderFields.add(field);
    q.orderDirections.add(direction);
    return q;
  }

  public Query startAt(Object... values) {
    Query q = copy();
    q.start = values;
    q.startInclusive = true;
    return q;
  }

  /** The cursor is the document's values of the ordered fields. */
  public Query startAfter(DocumentSnapshot document) {
    Query q = copy();
    q.start = orderFields.stream().map(document::get).toArray();
    q.startInclusive = false;
    return q;
  }

  public Query endAt(Object... values) {
    Query q = copy();
    q.end = values;
    return q;
  }

  public Query limit(long limit) {
    Query q = copy();
    q.limit = limit;
    return q;
  }

  public Task<QuerySnapshot> get() {
    List<QueryDocumentSnapshot> found = new ArrayList<>();
    synchronized (db) {
      for (Map.Entry<String, Map<String, Object>> doc : db.documents.entrySet()) {
        String key = doc.getKey();
        if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0
            && filters.stream().allMatch(f -> f.test(doc.getValue()))) {
          found.add(new QueryDocumentSnapshot(key, new HashMap<>(doc.getValue())));
        }
      }
    }
    Comparator<QueryDocumentSnapshot> order = Comparator.comparing(DocumentSnapshot::getId);
    for (int i = orderFields.size() - 1; i >= 0; i--) {
      String field = orderFields.get(i);
      Comparator<QueryDocumentSnapshot> byField = (a, b) -> compare(a.get(field), b.get(field));
      order = (orderDirections.get(i) == Direction.DESCENDING ? byField.reversed() : byField).thenComparing(order);
    }
    found.sort(order);
    List<QueryDocumentSnapshot> result = new ArrayList<>();
    for (QueryDocumentSnapshot doc : found) {
      if (start != null) {
        int c = compareCursor(doc, start);
        if (c < 0 || (c == 0 && !startInclusive)) {
          continue;
        }
      }
      if (end != null && compareCursor(doc, end) > 0) {
        continue;
      }
      if (limit >= 0 && result.size() >= limit) {
        break;
      }
      result.add(doc);
    }
    return Tasks.forResult(new QuerySnapshot(result));
  }

  /** Answers at once with the current result, then again after each write to the database (FirebaseFirestore.changed). */
  public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
    Runnable answer = () -> listener.onEvent(get().getResult(), null);
    synchronized (db) {
      // Answered after every write, changed result or not; Firestore sends snapshots only when the
      // result changes.
      db.listeners.add(answer);
    }
    answer.run();
    return new ListenerRegistration() { };
  }

  /** The document's place against a cursor, in the query's order (negative: before it). */
  private int compareCursor(DocumentSnapshot doc, Object[] cursor) {
    for (int i = 0; i < cursor.length && i < orderFields.size(); i++) {
      int c = compare(doc.get(orderFields.get(i)), cursor[i]);
      if (c != 0) {
        return orderDirections.get(i) == Direction.DESCENDING ? -c : c;
      }
    }
    return 0;
  }

  @SuppressWarnings("unchecked")
  static int compare(Object a, Object b) {
    if (a == null || b == null) {
      return a == b ? 0 : (a == null ? -1 : 1);
    }
    if (a instanceof Number && b instanceof Number) {
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    // Mixed types order by class name here, not by Firestore's type order.
    if (a.getClass() != b.getClass()) {
      return a.getClass().getName().compareTo(b.getClass().getName());
    }
    return a instanceof Comparable ? ((Comparable<Object>) a).compareTo(b) : (a.equals(b) ? 0 : 1);
  }
}
