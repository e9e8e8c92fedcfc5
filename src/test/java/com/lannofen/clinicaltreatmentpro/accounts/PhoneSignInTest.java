/*
 * Robolectric tests of phone sign-in and the registration that follows it. sendCode drives
 * LoginActivity until the code has been requested, and smsCode reads that code back from the last
 * FirebaseAuth log line. The verified number and country are passed to RegisterUserActivity
 * through AppPreferences2, which is state shared between the two screens. Further tests cover a
 * wrong code, an unreachable server, a rejected number, and an email already on the server. They
 * also cover VerifiCodeActivity both without and with an auto-retrieved code.
 */
package com.lannofen.clinicaltreatmentpro.accounts;

import static com.lannofen.clinicaltreatmentpro.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.LoginActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.RegisterUserActivity;
import com.lannofen.clinicaltreatmentpro.VerifiCodeActivity;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {
    @After
    public void stop() {
        ApiServer.stop();
    }

    /** Countries loaded, number typed, the warning accepted: the code is "sent". */
    private static LoginActivity sendCode(String number) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Lets the country list load, so the spinner shows the default country before the number
        // is typed.
        AppDriver.settleBackground();
        assertEquals("Pakistan", ((TextView) a.findViewById(R.id.nicespinner_countries)).getText().toString());
        type(a, R.id.edit_phone, number);
        click(a, R.id.btn_sendcode);
        // Sending first shows a warning dialog; only its positive button actually requests the
        // code.
        assertEquals(a.getString(R.string.warning_login), dialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the verification callback that follows the request.
        AppDriver.settleBackground();
        return a;
    }

    /**
     * Takes the six characters after the first ": " in the latest FirebaseAuth log message; for a
     * message ending ": 123456" it returns "123456". It throws if no such log line exists yet.
     */
    private static String smsCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("FirebaseAuth");
        String text = sms.get(sms.size() - 1).msg;
        return text.substring(text.indexOf(": ") + 2, text.indexOf(": ") + 8);
    }

    @Test
    public void signsInWithTheTypedCodeThenRegistersWithAGoogleEmail() throws Exception {
        start("{}");
        LoginActivity a = sendCode("3001234567");
        // The submit button is shown only once the code has been sent.
        assertTrue(shown(a, R.id.btn_submit));
        type(a, R.id.edit_code, smsCode());
        click(a, R.id.btn_submit);
        // A verified number with no account goes to registration, with the full number and country
        // id 167 kept in the preferences.
        assertEquals(".RegisterUserActivity", next(a));
        assertEquals("+923001234567", new AppPreferences2(a).getPhoneNumber());
        assertEquals(167, new AppPreferences2(a).getCountryId());

        // A new RegisterUserActivity reads those preferences after its lists load; the occupation
        // spinner is expected to show the seeded title.
        RegisterUserActivity r = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        AppDriver.settleBackground();
        assertTrue(shown(r, R.id.ll_register));
        assertEquals("Doctor", ((TextView) r.findViewById(R.id.nicespinner_occupations)).getText().toString());
        // Tapping the email field starts the Google account chooser instead of taking typed text.
        click(r, R.id.txt_email);
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_OK,
                AppDriver.googleSignInResult("sana@example.com", "Sana", false));   // an account without a profile photo
        AppDriver.settleBackground();
        assertEquals("sana@example.com", ((TextView) r.findViewById(R.id.txt_email)).getText().toString());
        // A five-character password is refused with the 8-to-20 message, and nothing is started.
        type(r, R.id.txt_password, "short");
        click(r, R.id.btn_register);
        assertTrue(dialog().contains("greater than 8 and less than 20"));
        // An eleven-character password passes, and the stored user gets the country that came from
        // the phone step.
        type(r, R.id.txt_password, "sana-pass-1");
        click(r, R.id.btn_register);
        assertEquals(".FullscreenActivity", next(r));
        assertEquals("sana@example.com", db().getUser().email);
        assertEquals(167, db().getUser().countryId);
        assertEquals("Doctor", db().getUser().occupationTitle);
    }

    @Test
    public void aWrongCodeShowsItsErrorAndAServerDownShowsRetry() throws Exception {
        start("{}");
        LoginActivity a = sendCode("3001234567");
        // Picks a six-digit code that differs from the one sent, so the code is wrong whatever was
        // logged.
        type(a, R.id.edit_code, smsCode().equals("000000") ? "111111" : "000000");
        click(a, R.id.btn_submit);
        assertTrue(dialog().contains("FirebaseAuthInvalidCredentialsException"));
        assertTrue(shown(a, R.id.btn_submit));
        // The failed code leaves no Firebase user signed in.
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());

        // With the server stopped, a new screen cannot load its countries and shows retry in place
        // of the login form.
        ApiServer.stop();
        LoginActivity down = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.settleBackground();
        assertTrue(shown(down, R.id.btn_retry));
        assertFalse(shown(down, R.id.ll_login));
    }

    @Test
    public void aRejectedNumberCanBeCorrectedAndSentAgain() throws Exception {
        start("{}");
        // A two-digit number fails verification, and the form stays on screen so the number can be
        // typed again.
        LoginActivity a = sendCode("12");
        assertTrue(dialog().startsWith("Verification Failed"));
        assertTrue(shown(a, R.id.ll_login));
        assertTrue(shown(a, R.id.btn_sendcode));
    }

    @Test
    public void anEmailAlreadyRegisteredGoesToTheEmailLogin() throws Exception {
        start("{\"users\": [" + USER + "]}");
        // A number different from the seeded user's, so that only the email clashes.
        new AppPreferences2(context()).setPhoneNumber("+923009999999");
        RegisterUserActivity r = Robolectric.buildActivity(RegisterUserActivity.class).setup().get();
        AppDriver.settleBackground();
        click(r, R.id.txt_email);
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivity(), Activity.RESULT_OK,
                AppDriver.googleSignInResult("ayesha@example.com", "Ayesha"));
        AppDriver.settleBackground();
        type(r, R.id.txt_password, "another-pass");
        click(r, R.id.btn_register);
        assertTrue(dialog().startsWith("This email is already registered"));
        // The dialog's positive button leads to the email sign-in screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(".LoginmainActivity", next(r));
    }

    @Test
    public void verifiesTheNumberItWasOpenedWith() throws Exception {
        start("{}");
        // VerifiCodeActivity reads the number to verify from the "number" extra.
        Intent open = new Intent(context(), VerifiCodeActivity.class).putExtra("number", "+923001234567");
        VerifiCodeActivity v = Robolectric.buildActivity(VerifiCodeActivity.class, open).setup().get();
        AppDriver.settleBackground();
        assertTrue(((TextView) v.findViewById(R.id.txt_status)).getText().toString().startsWith("Error: "));   // no auto-retrieval here
        click(v, R.id.btn_verifycode);
        // Verifying with no code in hand only shows an error toast.
        assertEquals("Error: Can not verify code", ShadowToast.getTextOfLatestToast());
        click(v, R.id.btn_tryagain);
        assertEquals(".LoginActivity", next(v));

        // With a code auto-retrieved for that number, a new screen signs in without typing and
        // opens the home screen.
        FirebaseAuth.getInstance().getFirebaseAuthSettings().setAutoRetrievedSmsCodeForPhoneNumber("+923001234567", "123456");
        VerifiCodeActivity auto = Robolectric.buildActivity(VerifiCodeActivity.class, open).setup().get();
        AppDriver.settleBackground();
        assertEquals("+923001234567", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals(".HomeActivity", next(auto));
        assertEquals(null, next(auto));   // once, though the smart-key server is not reached
    }
}
