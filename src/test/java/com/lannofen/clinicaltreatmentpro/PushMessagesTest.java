/*
 * Robolectric tests of MyFirebaseMessagingService, which is set up and called directly. receive
 * builds a RemoteMessage from key and value pairs and passes it to onMessageReceived. The tests
 * show three behaviours: code "inbox" stores the message and posts a notification that opens the
 * inbox, code "userlogout" deletes the local user and signs out of FirebaseAuth, and onNewToken
 * saves the token and sends it to the local ApiServer. Before each test the singletons and
 * database are reset, and after it the server is stopped.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.lannofen.clinicaltreatmentpro.Models.PrescriptionItem;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        MessagesFixtures.freshApp(context);
    }

    @After
    public void stopServer() {
        // stop is static and runs after every test, including tests that never started a server.
        ApiServer.stop();
    }

    private static void receive(String... keyValues) {
        Bundle data = new Bundle();
        // Keys and values alternate, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void inboxPushIsStoredAndNotifiedOpeningTheInbox() {
        receive("code", "inbox", "title", "Dengue alert", "body", "<p>New guideline</p>",
                "date", "2024-05-01", "weburl", "https://who.example/dengue");

        // This is the only message stored, so it is at index 0.
        PrescriptionItem stored = ContentDatabaseHelper.getInstance(context).listInbox().get(0);
        assertEquals("Dengue alert", stored.title);
        assertEquals("<p>New guideline</p>", stored.body);
        assertEquals("https://who.example/dengue", stored.webUrl);
        assertEquals("2024-05-01", stored.created);
        // A pushed message is stored unread.
        assertEquals(1, ContentDatabaseHelper.getInstance(context).countUnreadMessages());

        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Dengue alert", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("<p>New guideline</p>", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent targets InboxActivity.
        assertEquals(InboxActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The pending intent carries the FLAG_IMMUTABLE bit.
        assertNotEquals(0, shadowOf(shown.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void logoutPushWipesTheAccountAndSignsOut() {
        // A local user and a signed-in phone account are set up first so the logout has both to
        // clear.
        MessagesFixtures.localUser(context, "doc@example.com", 101);
        MessagesFixtures.signInByPhone("+923001234567");
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        receive("code", "userlogout");

        assertNull(DatabaseHelper.getInstance(context).getUser());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void newTokenIsSavedAndSentToTheServer() throws Exception {
        ApiServer server = MessagesFixtures.server();
        // The server holds a user with the same email, so the token upload has a row to update.
        server.store.seed("{\"users\": [{\"email\": \"doc@example.com\"}]}");
        MessagesFixtures.localUser(context, "doc@example.com", 101);

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        // The upload runs in the background, so it is settled before the server's table is read.
        AppDriver.settleBackground();

        assertEquals("token-42", new AppPreferences2(context).getNotificationToken());
        assertEquals("token-42", server.store.table("users").getJSONObject(0).getString("pushtoken"));
    }
}
