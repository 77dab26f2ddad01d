// Stand-in for Google Sign-In (play-services-auth's GoogleSignIn): no Google account is ever signed in here, so there
// is no last account and every sign-in result is a cancelled one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
  public static GoogleSignInAccount getLastSignedInAccount(Context context) {
    return null;
  }

  public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
    return new GoogleSignInClient();
  }

  public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
    return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
  }
}
