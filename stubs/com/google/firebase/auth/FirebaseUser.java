// Stand-in for Firebase Authentication's FirebaseUser: a signed-in user's id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
  private final String uid;

  /**
   * Public here; Firebase's is abstract.
   */
  public FirebaseUser(String uid) {
    this.uid = uid;
  }

  public String getUid() {
    return uid;
  }

  /** Deletes the account, which signs it out. */
  public Task<Void> delete() {
    FirebaseAuth.getInstance().userDeleted(this);
    return Tasks.forResult(null);
  }
}
