// Stand-in for Firebase Authentication's FirebaseAuthException: an error code with its message.
package com.google.firebase.auth;

/**
 * Unchecked here; Firebase's is checked.
 */
public class FirebaseAuthException extends RuntimeException {
  private final String errorCode;

  public FirebaseAuthException(String errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public String getErrorCode() {
    return errorCode;
  }
}
