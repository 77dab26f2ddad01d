// Stand-in for Cloud Firestore: keeps the documents in this process's memory, by path.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
  private static FirebaseFirestore instance;
  final Map<String, Map<String, Object>> documents = new HashMap<>();
  /** The snapshot listeners (Query.addSnapshotListener), answered again after each write. */
  final List<Runnable> listeners = new ArrayList<>();

  public static synchronized FirebaseFirestore getInstance() {
    if (instance == null) {
      instance = new FirebaseFirestore();
    }
    return instance;
  }

  public CollectionReference collection(String collectionPath) {
    return new CollectionReference(this, collectionPath);
  }

  void changed() {
    List<Runnable> now;
    synchronized (this) {
      now = new ArrayList<>(listeners);
    }
    // Runs listeners on the writing thread; Firestore calls them on the main thread.
    for (Runnable listener : now) {
      listener.run();
    }
  }
}
