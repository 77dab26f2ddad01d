// Stand-in for Google Sign-In (play-services-auth's GoogleSignIn): the Google sign-in screen is not here, so no Google
// account signs in unless a test answers the sign-in request itself, with the chosen account's "idToken" and
// "displayName" as extras; that account is then the last signed-in one until the client signs out. Any other answer
// is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public class GoogleSignIn {
  private static GoogleSignInAccount lastAccount;

  public static GoogleSignInAccount getLastSignedInAccount(Context context) {
    return lastAccount;
  }

  /**
   * The options are ignored here; the real client uses them.
   */
  public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
    return new GoogleSignInClient();
  }

  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    String idToken = data == null ? null : data.getStringExtra("idToken");
    if (idToken == null) {
      return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
    }
    // play-services-base's factory: id, id token, email, display name, given and family name, photo, expiry,
    // obfuscated id, scopes.
    lastAccount = GoogleSignInAccount.zaa(idToken, idToken, null, data.getStringExtra("displayName"), null, null, null,
        Long.MAX_VALUE / 1000, idToken, new HashSet<>());
    return Tasks.forResult(lastAccount);
  }

  static void signedOut() {
    lastAccount = null;
  }
}
