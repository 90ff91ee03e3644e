// Stand-in for firebase-auth's PhoneAuthCredential, which no registry serves: a verified phone
// number. This stand-in never verifies automatically, so none is handed to the app.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String phoneNumber;

    PhoneAuthCredential(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
