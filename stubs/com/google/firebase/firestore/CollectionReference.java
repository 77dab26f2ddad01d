// Stand-in for Cloud Firestore's CollectionReference (see FirebaseFirestore): a query over the whole collection.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
  CollectionReference(FirebaseFirestore db, String path) {
    super(db, path);
  }

  public DocumentReference document(String documentPath) {
    return new DocumentReference(db, path + "/" + documentPath);
  }
}
