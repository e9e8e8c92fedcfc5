/*
 * Robolectric tests of LoginmainActivity's email sign-in. They cover a successful sign-in that
 * stores the seeded user and subscription, and a wrong password that is refused. They also check
 * that the attempt limit hides the form, even in a newly built activity, and that the agreement
 * checkbox gates registration while its links open pages under the primary URL. Each test seeds
 * the server through Accounts.start, and the server is stopped after each.
 */
package com.lannofen.clinicaltreatmentpro.accounts;

import static com.lannofen.clinicaltreatmentpro.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannofen.clinicaltreatmentpro.LoginmainActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {
    @After
    public void stop() {
        ApiServer.stop();
    }

    /**
     * Builds a fresh screen, fills both fields, ticks the agreement so it does not block the
     * request, and clicks; click waits for background work, so the outcome is visible when this
     * returns.
     */
    private static LoginmainActivity login(String email, String password) {
        LoginmainActivity a = Robolectric.buildActivity(LoginmainActivity.class).setup().get();
        type(a, R.id.txt_email, email);
        type(a, R.id.txt_password, password);
        ((CheckBox) a.findViewById(R.id.chk_agreement)).setChecked(true);
        click(a, R.id.btn_logindefault);
        return a;
    }

    @Test
    public void signsInWithEmailStoresTheUserAndSubscriptionAndGoesToTheSplash() throws Exception {
        start("{\"users\": [" + USER + "], \"subscriptions\": [" + SUBSCRIPTION + "]}");
        LoginmainActivity a = login("ayesha@example.com", "secret123");

        // After sign-in the splash screen is started, and the user and subscription are checked in
        // the local tables, not on the screen.
        assertEquals(".FullscreenActivity", next(a));
        assertEquals("Ayesha", db().getUser().username);
        assertEquals("Doctor", db().getUser().occupationTitle);
        assertEquals("2999-12-31", db().getSubscription().note);
        // The stored subscription is expected to keep the end date in note and zero in position.
        assertEquals(0, db().getSubscription().position);
    }

    @Test
    public void wrongCredentialsAreRefusedAndTheAttemptLimitHidesTheForm() throws Exception {
        start("{\"users\": [" + USER + "]}");
        LoginmainActivity a = login("ayesha@example.com", "wrong-one");
        // The form stays on screen and nothing is stored locally; this first wrong try already
        // counts toward the limit.
        assertEquals("Invalid credentials provided. ", dialog());
        assertTrue(shown(a, R.id.container_login));
        assertNull(db().getUser());

        for (int i = 0; i < 5; i++) click(a, R.id.btn_logindefault);   // the 6th try still goes out, the 7th does not
        // One try from login plus five from the loop gives 6.
        assertEquals(6, LoginmainActivity.loginAttempts);
        click(a, R.id.btn_logindefault);
        // The seventh click is refused before any request: the form container is hidden and a "Too
        // many tries" dialog is shown.
        assertFalse(shown(a, R.id.container_login));
        assertTrue(dialog().startsWith("Too many tries"));
        // A new activity still hides the form, because the count is kept in the static field and
        // not in the activity.
        LoginmainActivity again = Robolectric.buildActivity(LoginmainActivity.class).setup().get();
        assertFalse(shown(again, R.id.container_login));
    }

    @Test
    public void theAgreementIsRequiredAndItsLinksOpenThePagesUnderTheBaseUrl() throws Exception {
        start("{}");
        LoginmainActivity a = Robolectric.buildActivity(LoginmainActivity.class).setup().get();
        // Without the agreement ticked, registration is refused with a dialog and no activity
        // starts.
        click(a, R.id.btn_registernewaccount);
        assertTrue(dialog().startsWith("Kindly read Privacy policy"));
        assertNull(next(a));

        TextView agreement = a.findViewById(R.id.txt_agreement);
        Spanned text = (Spanned) agreement.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(agreement);
            // Each clickable span is matched to its page by its visible text: the "[Privacy
            // Policy]" span maps to the policy page and any other span to the terms page.
            String page = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals("[Privacy Policy]")
                    ? "/policies/ctpro_privacy_policy.html" : "/terms_ctpro.php";
            // next returns the data string here, since the link's intent carries a URI and no
            // component.
            assertEquals(PinnedHttpClient.primaryUrl + page, next(a));
        }

        ((CheckBox) a.findViewById(R.id.chk_agreement)).setChecked(true);
        click(a, R.id.btn_registernewaccount);
        // Once the box is ticked, the same button opens the phone sign-in screen.
        assertEquals(".LoginActivity", next(a));
    }
}
