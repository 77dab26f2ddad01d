// Stand-in for Firebase Authentication's FirebaseUser: a signed-in user's id.
package com.google.firebase.auth;

public class FirebaseUser {
  private final String uid;

  public FirebaseUser(String uid) {
    this.uid = uid;
  }

  public String getUid() {
    return uid;
  }
}
