// Stand-in for firebase-auth's AuthResult, which no registry serves: the result type of a
// sign-in; the app only uses it as a type argument.
package com.google.firebase.auth;

public interface AuthResult {
}
