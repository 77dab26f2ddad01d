// Stand-in for Firebase Authentication: nobody is signed in here.
package com.google.firebase.auth;

public class FirebaseAuth {
  private static FirebaseAuth instance;
  private FirebaseUser currentUser;

  public static synchronized FirebaseAuth getInstance() {
    if (instance == null) {
      instance = new FirebaseAuth();
    }
    return instance;
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }
}
