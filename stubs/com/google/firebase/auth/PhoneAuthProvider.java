// Stand-in for firebase-auth's PhoneAuthProvider, which no registry serves. No SMS is sent and the
// number is never verified automatically: verifyPhoneNumber answers on the main looper with
// onCodeSent(verificationId, token), where verificationId is the number in E.164 form. The user
// then types the SMS code, and the app sends both to its backend, which (stubs/backend) takes the
// verification_id as the phone number and checks the code itself. A number that is not E.164
// gets onVerificationFailed(FirebaseAuthInvalidCredentialsException) instead.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, final Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        final String e164 = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s().-]", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Like the real provider, callbacks tied to an activity stop once it is gone.
                if (activity != null && activity.isDestroyed()) {
                    return;
                }
                if (e164.matches("\\+[1-9]\\d{1,14}")) {
                    callbacks.onCodeSent(e164, new ForceResendingToken());
                } else {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "ERROR_INVALID_PHONE_NUMBER: not an E.164 phone number: " + e164));
                }
            }
        });
    }

    /** Handed out with onCodeSent and passed back to ask for the code again. */
    public static class ForceResendingToken {
        private ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public OnVerificationStateChangedCallbacks() {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
