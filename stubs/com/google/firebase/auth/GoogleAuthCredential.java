// Stand-in for Firebase Authentication's GoogleAuthCredential (see FirebaseAuth): a Google ID token.
package com.google.firebase.auth;

public class GoogleAuthCredential extends AuthCredential {
    final String idToken;

    GoogleAuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
