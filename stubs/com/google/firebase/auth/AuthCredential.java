// Stand-in for Firebase Authentication's AuthCredential: the provider's id token.
package com.google.firebase.auth;

public class AuthCredential {
  final String idToken;

  AuthCredential(String idToken) {
    this.idToken = idToken;
  }
}
