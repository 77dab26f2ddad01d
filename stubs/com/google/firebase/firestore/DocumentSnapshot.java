// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of one document's fields (null when missing).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
  private final String path;
  private final Map<String, Object> data;

  DocumentSnapshot(String path, Map<String, Object> data) {
    this.path = path;
    this.data = data;
  }

  public String getId() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public boolean exists() {
    return data != null;
  }

  public boolean contains(String field) {
    return data != null && data.containsKey(field);
  }

  public Object get(String field) {
    return data == null ? null : data.get(field);
  }

  public String getString(String field) {
    return (String) get(field);
  }

  /** Whole numbers are returned as doubles too, as Firestore does. */
  public Double getDouble(String field) {
    Object value = get(field);
    return value == null ? null : ((Number) value).doubleValue();
  }
}
