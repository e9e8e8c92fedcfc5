// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not served.
// A sign-in service that is not rebuilt here: no network. Phone sign-in accepts only the code
// PhoneAuthProvider "sent" (to the device's log); Google sign-in takes the account from the Google
// ID token (a JWT whose payload is read, not verified). Tasks are the real play-services-tasks.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = null;
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            String[] sent = PhoneAuthProvider.sent.get(phone.verificationId);   // {phone number, code}
            if (sent != null && sent[1].equals(phone.getSmsCode())) user = new FirebaseUser(sent[0], null, null, null);
        } else if (credential instanceof GoogleAuthCredential) {
            try {
                String payload = ((GoogleAuthCredential) credential).idToken.split("\\.")[1];
                JSONObject claims = new JSONObject(new String(Base64.decode(payload, Base64.URL_SAFE), "UTF-8"));
                user = new FirebaseUser(null, claims.getString("email"), claims.optString("name", null),
                        claims.has("picture") ? Uri.parse(claims.getString("picture")) : null);
            } catch (Exception e) {
                user = null;
            }
        }
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or the verification code is invalid."));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() { });
    }
}
