package com.lannofen.clinicaltreatmentpro;

import android.content.Context;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;

import org.robolectric.util.ReflectionHelpers;

/** The app state the messages, board and settings tests start from. */
final class MessagesFixtures {
    private MessagesFixtures() { }

    /** Fresh singletons (they outlive a test in this JVM) over a fresh copy of the content database. */
    static void freshApp(Context context) {
        ReflectionHelpers.setStaticField(ContentDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        AppUtils.copyDatabaseFromAssets(context);
    }

    /** A signed-in user in the local account database, as registration leaves it. */
    static User localUser(Context context, String email, int countryId) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.createTables(context);
        User user = new User();
        user.userId = 1;
        user.username = "Dr Amina";
        user.password = "x";
        user.email = email;
        user.avatar = "";
        user.countryId = countryId;
        user.occupationTitle = "Physician";
        user.lockReason = "";
        user.uuid = "device-1";
        user.created = "2024-01-01";
        user.lastLogin = "2024-05-01";
        db.insertUser(user);
        return user;
    }

    /** Signs in with a phone number whose SMS code the device reads itself (the auth stand-in's flow). */
    static void signInByPhone(String phone) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.getFirebaseAuthSettings().setAutoRetrievedSmsCodeForPhoneNumber(phone, "123456");
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(auth).setPhoneNumber(phone)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override public void onVerificationCompleted(PhoneAuthCredential credential) { auth.signInWithCredential(credential); }
                    @Override public void onVerificationFailed(FirebaseException e) { }
                }).build());
        AppDriver.settleBackground();
    }

    /** The server stand-in on a free port, with the statics the splash screen sets pointed at it. */
    static ApiServer server() throws Exception {
        ApiServer server = ApiServer.start(0);
        server.store.reset();
        TestApp.pointAt(server);
        return server;
    }
}
