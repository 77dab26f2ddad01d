// Stand-in for Firebase Storage: keeps the stored files in a local folder (firebase-storage under the temp dir).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
  private static FirebaseStorage instance;
  private final File root;

  private FirebaseStorage(File root) {
    this.root = root;
  }

  public static synchronized FirebaseStorage getInstance() {
    if (instance == null) {
      instance = new FirebaseStorage(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));
    }
    return instance;
  }

  public StorageReference getReference() {
    return new StorageReference(root, "");
  }

  public StorageReference getReference(String location) {
    return getReference().child(location);
  }
}
