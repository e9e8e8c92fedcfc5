// Stand-in for Firebase Authentication's PhoneAuthProvider (see FirebaseAuth). "Sending" a code
// writes it to the device's log (tag FirebaseAuth) and answers onCodeSent. This device has no SMS
// retriever, so auto-retrieval gives up at once (onCodeAutoRetrievalTimeOut), unless
// FirebaseAuthSettings holds a code for the number (then onVerificationCompleted). Callbacks run on
// the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    /** verification id -> {phone number, code} */
    static final Map<String, String[]> sent = new HashMap<>();
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /**
     * Timeout, unit and activity are ignored, unlike Firebase, which waits up to the timeout for
     * auto-retrieval.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        send(phoneNumber, callbacks);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        // The resending token is ignored too, so a resend is a fresh send with a new id and code.
        send(phoneNumber, callbacks);
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        send(options.phoneNumber, options.callbacks);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    private static void send(String phoneNumber, OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9]\\d{6,14}")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String autoCode = FirebaseAuth.getInstance().getFirebaseAuthSettings().autoRetrievedCodes.get(phoneNumber);
        String code = autoCode != null ? autoCode : String.format("%06d", random.nextInt(1000000));
        String verificationId;
        synchronized (sent) {
            // Ids are sequential (the first send gets verification-1), where Firebase's are opaque
            // strings.
            verificationId = "verification-" + (sent.size() + 1);
            sent.put(verificationId, new String[]{phoneNumber, code});
        }
        Log.i("FirebaseAuth", "SMS to " + phoneNumber + ": " + code + " is your verification code");
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        if (autoCode != null) main.post(() -> callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code)));
        else main.post(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId));
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static class ForceResendingToken {
    }
}
