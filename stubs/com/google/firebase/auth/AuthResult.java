// Stand-in for Firebase Authentication's AuthResult: what a completed sign-in answers.
package com.google.firebase.auth;

public class AuthResult {
}
