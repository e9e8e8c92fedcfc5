package com.lannofen.clinicaltreatmentpro.purchases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.CryptoHelper;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.SmartKeyStore;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** Test plumbing for the purchase screens: the server stand-in, a signed-in user, the local user rows. */
final class Purchases {
    /** Starts the API server stand-in and sets what the splash screen's InitConfigTask sets; drops cached singletons. */
    static void start() throws IOException {
        // The server's url() is read after it starts, so no test fixes an address.
        ApiServer server = ApiServer.start(0);
        com.lannofen.clinicaltreatmentpro.TestApp.pointAt(server);
        System.setProperty("ctp.smartkey.server", server.url());
        // Nulling each instance makes the next getInstance build a new helper for this test
        // instead of reusing one cached by an earlier test; the field must be named exactly
        // "instance" or ReflectionHelpers throws.
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, SmartKeyStore.class, CryptoHelper.class})
            ReflectionHelpers.setStaticField(c, "instance", null);
        // A test that never calls signIn starts signed out, which the login redirect in
        // HowToBuyTest relies on.
        FirebaseAuth.getInstance().signOut();
        // These statics are what the purchase screens read and set; clearing them keeps an
        // accepted purchase or key from one test out of the next.
        AppUtils.lastValue = null;
        AppUtils.isDateChecked = false;
        Context ctx = ApplicationProvider.getApplicationContext();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");   // every device has one
    }

    static void stop() {
        // Clearing the property as well keeps a later test from reaching the address of a stopped
        // server.
        ApiServer.stop();
        System.clearProperty("ctp.smartkey.server");
    }

    /** Signs in by phone as the login screen does, the SMS code read automatically. */
    static void signIn(String phone) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The auto-retrieved code lets verification complete without waiting for an SMS, which
        // calls onVerificationCompleted below.
        auth.getFirebaseAuthSettings().setAutoRetrievedSmsCodeForPhoneNumber(phone, "123456");
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(auth).setPhoneNumber(phone)
                .setTimeout(60L, TimeUnit.SECONDS).setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        auth.signInWithCredential(credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }
                }).build());
        // Lets the sign-in task finish before the caller opens a screen.
        AppDriver.settleBackground();
    }

    /** The local user and the app details, as the login and splash screens store them. */
    static void storeUser() {
        Context ctx = ApplicationProvider.getApplicationContext();
        // Tables are created through the helper first, then filled through a separate connection
        // that is closed right away.
        DatabaseHelper.getInstance(ctx).createTables(ctx);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("appdatav4.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Sixteen positional values; a column added to the user table would make this INSERT fail.
        db.execSQL("INSERT INTO user VALUES (7, 'Ayesha', '', 'ayesha@example.com', '', 167, 0, 0, 0, '', 0, '', 'id', '2024-01-01', 0, '')");
        db.execSQL("INSERT INTO appdetails VALUES (1, '', 1, 1, '', 7, '923001234567', '<b>Bank Alfalah</b> account 0011', '', '', '', '')");
        db.close();
    }
}
