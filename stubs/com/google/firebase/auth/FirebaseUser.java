// Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth): the signed-in account.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * Firebase's FirebaseUser is abstract and has a uid; this has neither.
 */
public class FirebaseUser {
    private final String phoneNumber, email, displayName;
    private final Uri photoUrl;

    FirebaseUser(String phoneNumber, String email, String displayName, Uri photoUrl) {
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getPhoneNumber() { return phoneNumber; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }

    public Uri getPhotoUrl() { return photoUrl; }
}
