/*
 * Tests the account screens: show account, change password, account locked and clear data. Each
 * test seeds the server through the statically imported start with JSON tables and, where needed,
 * stores a local signed-in user. It then builds the screen, types and clicks by view id, and
 * checks the shown texts, the dialog message, the stored rows and the next screen. The server is
 * stopped after every test.
 */
package com.lannofen.clinicaltreatmentpro.accounts;

import static com.lannofen.clinicaltreatmentpro.accounts.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.lannofen.clinicaltreatmentpro.AppDriver;

import com.lannofen.clinicaltreatmentpro.AccountlockedActivity;
import com.lannofen.clinicaltreatmentpro.ChangepasswordActivity;
import com.lannofen.clinicaltreatmentpro.ClearDataActivity;
import com.lannofen.clinicaltreatmentpro.LoginmainActivity;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.UseraccountActivity;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @After
    public void stop() {
        // Stopping after each test frees the server for the next test's start.
        ApiServer.stop();
    }

    /** The signed-in user as the sign-in screens store it. */
    private static void storeUser(String email, int locked, String reason) {
        // Fills every string field so that no column is null; the lock flag and the reason come
        // from the caller, so one helper serves both locked and unlocked users.
        User u = new User();
        u.userId = 7; u.username = "Ayesha"; u.password = SECRET123; u.email = email; u.avatar = "";
        u.occupationTitle = "Doctor"; u.uuid = "device"; u.isLocked = locked; u.lockReason = reason;
        u.created = "2024-01-01"; u.lastLogin = "2024-05-01 10:00:00";
        db().insertUser(u);
    }

    /**
     * Reads the text of a TextView by its id, as a String.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndFetchesTheActiveSubscription() throws Exception {
        // With one user and one subscription on the server, the screen fetches the active
        // subscription, shows its status and end date, and stores it locally.
        start("{\"users\": [" + USER + "], \"subscriptions\": [" + SUBSCRIPTION + "]}");
        storeUser("ayesha@example.com", 0, "Not locked");
        UseraccountActivity a = Robolectric.buildActivity(UseraccountActivity.class).setup().get();
        AppDriver.settleBackground();
        assertEquals("Ayesha", text(a, R.id.txt_username));
        assertEquals("Doctor", text(a, R.id.txt_occupation));
        assertEquals("Active", text(a, R.id.txt_subscription_status));
        assertEquals("2999-12-31", text(a, R.id.txt_dateend));
        assertEquals("2500", db().getSubscription().title);
        click(a, R.id.btn_changepassword);
        assertEquals(".ChangepasswordActivity", next(a));
    }

    @Test
    public void checksTheNewPasswordThenChangesItAndSignsOut() throws Exception {
        ApiServer server = start("{\"users\": [" + USER + "]}");
        storeUser("ayesha@example.com", 0, "Not locked");
        ChangepasswordActivity a = Robolectric.buildActivity(ChangepasswordActivity.class).setup().get();
        // An empty password gets a prompt. A 7-character and a 21-character password are both
        // refused by the length rule, and two different entries give a mismatch.
        click(a, R.id.btn_changepassword);
        assertEquals("Kindly choose a good password for future login to the app", dialog());
        type(a, R.id.txt_password, "1234567");
        click(a, R.id.btn_changepassword);
        assertTrue(dialog().contains("greater than 8 and less than 20"));
        type(a, R.id.txt_password, "123456789012345678901");
        click(a, R.id.btn_changepassword);
        assertTrue(dialog().contains("greater than 8 and less than 20"));
        type(a, R.id.txt_password, "new-secret-1");
        type(a, R.id.txt_retypepassword, "new-secret-2");
        click(a, R.id.btn_changepassword);
        assertTrue(dialog().startsWith("Password mismatch"));

        type(a, R.id.txt_retypepassword, "new-secret-1");
        click(a, R.id.btn_changepassword);
        // Success removes the local user; the dialog's positive button then starts the splash.
        assertTrue(dialog().startsWith("Password changed"));
        assertNull(db().getUser());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(".FullscreenActivity", next(a));
        // The server's stored password no longer equals the old one, which shows the change
        // reached the server.
        assertFalse(SECRET123.equals(server.store.table("users").getJSONObject(0).getString("password")));
    }

    @Test
    public void theServersRefusalIsShownAndTheUserKept() throws Exception {
        // With empty tables the server has no account for the email, so it refuses; the form stays
        // shown and the local user is kept.
        start("{}");
        storeUser("ayesha@example.com", 0, "Not locked");
        ChangepasswordActivity a = Robolectric.buildActivity(ChangepasswordActivity.class).setup().get();
        type(a, R.id.txt_password, "new-secret-1");
        type(a, R.id.txt_retypepassword, "new-secret-1");
        click(a, R.id.btn_changepassword);
        assertEquals("No account with this email", dialog());
        assertTrue(shown(a, R.id.container));
        assertNotNull(db().getUser());
    }

    @Test
    public void aLockedAccountShowsTheReasonTheServerGave() throws Exception {
        // The seeded user has is_locked switched to 1 and a reason added, and the screen shows
        // that reason after "Locked due to: ".
        start("{\"users\": [" + USER.replace("\"is_locked\": 0", "\"is_locked\": 1, \"lock_reason\": \"Account shared with others\"") + "]}");
        LoginmainActivity login = Robolectric.buildActivity(LoginmainActivity.class).setup().get();
        type(login, R.id.txt_email, "ayesha@example.com");
        type(login, R.id.txt_password, "secret123");
        ((CheckBox) login.findViewById(R.id.chk_agreement)).setChecked(true);
        click(login, R.id.btn_logindefault);
        AccountlockedActivity a = Robolectric.buildActivity(AccountlockedActivity.class).setup().get();
        assertEquals("Locked due to: Account shared with others", text(a, R.id.txt_reason));
    }

    @Test
    public void clearDataDeletesAllButLibAndRestartsAtTheSplash() throws Exception {
        start("{}");
        ClearDataActivity a = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        // The parent of the cache directory is the app's data directory, where a lib directory and
        // a file under files are created.
        File data = a.getCacheDir().getParentFile();
        assertTrue(new File(data, "lib").mkdirs() && new File(a.getFilesDir(), "notes.txt").createNewFile());
        assertTrue(a.getDatabasePath("appdatav4.db").exists());
        click(a, R.id.btn_cleardata);
        // After the click, the database and the file are gone, lib survives, and the screen
        // reports the fix and starts the splash.
        assertFalse(a.getDatabasePath("appdatav4.db").exists());
        assertFalse(new File(data, "files/notes.txt").exists());
        assertTrue(new File(data, "lib").exists());
        assertTrue(text(a, R.id.txt_msg).startsWith("Cache and app data has been fixed"));
        assertEquals(".FullscreenActivity", next(a));
    }
}
