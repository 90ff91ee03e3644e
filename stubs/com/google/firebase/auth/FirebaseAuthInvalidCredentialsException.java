// Stand-in for firebase-auth's FirebaseAuthInvalidCredentialsException, which no registry serves:
// thrown (or passed to onVerificationFailed) for a malformed phone number or a missing credential.
// FirebaseException itself is the real one from play-services-basement.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
