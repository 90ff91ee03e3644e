// Stand-in for firebase-auth's GetTokenResult, which no registry serves: holds the ID token that
// FirebaseUser.getIdToken gives.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
