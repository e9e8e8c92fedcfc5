/*
 * Robolectric tests of LoginemailActivity. A Google account unknown to the server is sent to a
 * registration form that needs a country and a password of at least six characters. A cancelled
 * account chooser leaves the sign-in buttons in place, and a seeded user signs in by email and
 * password. Google results are delivered with receiveResult on the intent the Gmail button
 * started, built by AppDriver.googleSignInResult, and settleBackground follows so the resulting
 * requests finish.
 */
package com.lannofen.clinicaltreatmentpro.accounts;

import static com.lannofen.clinicaltreatmentpro.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.LoginemailActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    @After
    public void stop() {
        ApiServer.stop();
    }

    /**
     * Ticks the agreement so the sign-in buttons are not stopped by the agreement check.
     */
    private static LoginemailActivity screen() {
        LoginemailActivity a = Robolectric.buildActivity(LoginemailActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.chk_agreement)).setChecked(true);
        return a;
    }

    /** Types into the field and taps the first suggestion. */
    private static void pick(Activity a, int id, String typed) {
        AutoCompleteTextView field = a.findViewById(id);
        // Focus first so the widget will show its suggestion drop-down for this field.
        field.requestFocus();
        field.setText(typed);
        // Lets the adapter's filtering finish off the main thread before the list is shown.
        AppDriver.settleBackground();
        field.showDropDown();
        AppDriver.settleBackground();
        ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(0);
    }

    @Test
    public void aNewGoogleAccountRegistersThroughTheFormAndGoesToTheSplash() throws Exception {
        start("{}");
        LoginemailActivity a = screen();
        click(a, R.id.btn_login_gmail);
        // Answers the intent the Gmail button started, as if an account had been chosen in the
        // picker.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                AppDriver.googleSignInResult("bilal@example.com", "Bilal", false));   // an account without a profile photo
        AppDriver.settleBackground();
        // An email with no account on the server opens the registration form with that email
        // already filled in.
        assertTrue(shown(a, R.id.container_registration));
        assertEquals("bilal@example.com", ((TextView) a.findViewById(R.id.txt_reg_email)).getText().toString());

        // Registering with the form empty shows both field errors and starts nothing.
        click(a, R.id.btn_register);
        assertEquals("Kindly select your country", ((TextInputLayout) a.findViewById(R.id.il_reg_country)).getError());
        assertEquals("Kindly type a password (at least 6 characters)", ((TextInputLayout) a.findViewById(R.id.il_reg_password)).getError());
        assertNull(next(a));

        type(a, R.id.txt_reg_password, "bilal-pass");
        // Picking by prefix takes the first suggestion; the assertions below expect country id 101
        // and the occupation title these picks lead to.
        pick(a, R.id.autoctv_reg_country, "ind");
        pick(a, R.id.autoctv_reg_occupation, "nur");
        click(a, R.id.btn_register);
        assertEquals(".FullscreenActivity", next(a));
        assertEquals("Bilal", db().getUser().username);
        assertEquals(101, db().getUser().countryId);
        assertEquals("Nurse", db().getUser().occupationTitle);
    }

    @Test
    public void aCancelledAccountChooserLeavesTheSignInButtons() throws Exception {
        start("{}");
        LoginemailActivity a = screen();
        click(a, R.id.btn_login_gmail);
        // A cancelled chooser returns no data intent.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        AppDriver.settleBackground();
        assertTrue(shown(a, R.id.btn_login_gmail));
        assertTrue(shown(a, R.id.container_defaultlogin));
    }

    @Test
    public void signsInWithEmailAndPassword() throws Exception {
        start("{\"users\": [" + USER + "]}");
        LoginemailActivity a = screen();
        type(a, R.id.txt_useremail, "ayesha@example.com");
        type(a, R.id.txt_password, "secret123");
        // The email form sends the typed email and password; on success the splash opens and the
        // user is stored.
        click(a, R.id.btn_login_default);
        assertEquals(".FullscreenActivity", next(a));
        assertEquals("ayesha@example.com", db().getUser().email);
    }
}
