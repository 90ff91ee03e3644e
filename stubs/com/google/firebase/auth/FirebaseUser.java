// Stand-in for firebase-auth's FirebaseUser, which no registry serves: a user signed in by phone
// number. Its ID token is that E.164 number, which the backend stand-in (stubs/backend) accepts as
// a verification token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(phoneNumber));
    }
}
