// Stand-in for the Firebase client, for this app's tests and start.
// The text message is written to the log (tag FirebaseAuthStub) instead of being sent.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseException;
import com.google.firebase.MainThread;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static PhoneAuthProvider instance;
    private final SecureRandom random = new SecureRandom();

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) instance = new PhoneAuthProvider();
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        if (verificationId == null || verificationId.isEmpty())
            throw new IllegalArgumentException("A verification id is needed.");
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * The number is not checked, and neither onVerificationCompleted nor onVerificationFailed is
     * ever called. Firebase, by contrast, can verify instantly or fail on a bad number.
     */
    public void verifyPhoneNumber(final String number, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        final String verificationId = FirebaseAuth.getInstance().addVerification(number, code);
        Log.i("FirebaseAuthStub", "SMS to " + number + ": " + code);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeAutoRetrievalTimeOut(verificationId);
            }
        }, unit.toMillis(timeout));
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
