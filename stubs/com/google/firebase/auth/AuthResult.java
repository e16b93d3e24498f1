// Stand-in for the Firebase client, for this app's tests and start: the result of a sign-in.
package com.google.firebase.auth;

public class AuthResult {
}
