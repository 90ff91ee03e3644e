// Stand-in for firebase-auth's FirebaseAuth (com.google.firebase:firebase-auth), which no registry
// serves: a plain local sign-in. Signing in with a phone credential makes a user for that number;
// nothing talks to Firebase. Tasks are the real play-services-tasks ones, already complete.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Null until signInWithCredential succeeds. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (credential == null || credential.phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_CREDENTIAL: the phone credential is missing"));
        }
        final FirebaseUser user = new FirebaseUser(credential.phoneNumber);
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }
}
