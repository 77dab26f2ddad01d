// Stand-in for Cloud Firestore's DocumentReference: reads and writes the in-memory document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
  private final FirebaseFirestore db;
  private final String path;

  DocumentReference(FirebaseFirestore db, String path) {
    this.db = db;
    this.path = path;
  }

  public Task<DocumentSnapshot> get() {
    synchronized (db) {
      Map<String, Object> data = db.documents.get(path);
      return Tasks.forResult(new DocumentSnapshot(path, data == null ? null : new HashMap<>(data)));
    }
  }

  public Task<Void> set(Map<String, Object> data) {
    synchronized (db) {
      db.documents.put(path, new HashMap<>(data));
    }
    db.changed();
    return Tasks.forResult(null);
  }

  /** Fails when the document does not exist, as Firestore's update does. */
  public Task<Void> update(String field, Object value) {
    synchronized (db) {
      Map<String, Object> data = db.documents.get(path);
      if (data == null) {
        return Tasks.forException(new IllegalStateException("No document to update: " + path));
      }
      // Every FieldValue is taken as an array union, unlike Firestore's delete or increment.
      if (value instanceof FieldValue) {
        Object old = data.get(field);
        List<Object> list = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
        for (Object element : ((FieldValue) value).unionElements) {
          if (!list.contains(element)) {
            list.add(element);
          }
        }
        data.put(field, list);
      } else {
        data.put(field, value);
      }
    }
    db.changed();
    return Tasks.forResult(null);
  }
}
