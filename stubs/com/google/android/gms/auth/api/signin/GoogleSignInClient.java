// Stand-in for play-services-auth's GoogleSignInClient: its sign-in intent names the Google sign-in screen, which is
// not here; signing out completes at once and forgets the last account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
  public Intent getSignInIntent() {
    return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
  }

  public Task<Void> signOut() {
    GoogleSignIn.signedOut();
    return Tasks.forResult(null);
  }
}
