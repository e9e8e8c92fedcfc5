// Stand-in for Firebase Authentication's AuthCredential (see FirebaseAuth): what a sign-in presents.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }
}
