// Stand-in for Firebase Authentication: nobody is signed in until a sign-in with a credential (a test's own); the
// credential's id token stands for the account, and its uid is that token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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

  public String getUid() {
    return currentUser == null ? null : currentUser.getUid();
  }

  public Task<AuthResult> signInWithCredential(AuthCredential credential) {
    // Any non-empty token succeeds; Firebase checks it with its server.
    if (credential.idToken == null || credential.idToken.isEmpty()) {
      return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The credential has no id token."));
    }
    currentUser = new FirebaseUser(credential.idToken);
    return Tasks.forResult(new AuthResult());
  }

  public void signOut() {
    currentUser = null;
  }

  /** Called by FirebaseUser.delete: the deleted user is signed out. */
  void userDeleted(FirebaseUser user) {
    if (currentUser == user) {
      currentUser = null;
    }
  }
}
