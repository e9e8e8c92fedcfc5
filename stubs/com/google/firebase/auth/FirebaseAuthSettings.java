// Stand-in for Firebase Authentication's FirebaseAuthSettings (see FirebaseAuth): the testing hook
// that makes phone verification of one number complete at once with a given code.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuthSettings {
    final Map<String, String> autoRetrievedCodes = new HashMap<>();

    public void setAutoRetrievedSmsCodeForPhoneNumber(String phoneNumber, String smsCode) {
        autoRetrievedCodes.put(phoneNumber, smsCode);
    }
}
