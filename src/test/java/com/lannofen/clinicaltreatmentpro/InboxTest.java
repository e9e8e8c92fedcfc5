/*
 * Robolectric tests of the inbox list and the message detail screen over the content database.
 * Before each test, the singletons are reset and a fresh database is copied. Messages are then
 * stored through ContentDatabaseHelper, and InboxActivity or AdsDetailsActivity is built from
 * those rows or from the intent the list started. After a list is built, background work is
 * settled so the rows are in place before they are read. Unread state links the screens: opening a
 * message lowers countUnreadMessages, and only unread titles are drawn bold.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lannofen.clinicaltreatmentpro.Models.PrescriptionItem;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private ContentDatabaseHelper inbox;

    @Before
    public void setUp() {
        // freshApp nulls the static instance, so it must run before getInstance. Otherwise the
        // helper left over from an earlier test would be returned.
        MessagesFixtures.freshApp(context);
        inbox = ContentDatabaseHelper.getInstance(context);
    }

    /**
     * webUrl may be null, as the second test shows for messages without a link.
     */
    private void store(String title, String body, String date, String webUrl) {
        PrescriptionItem message = new PrescriptionItem();
        message.title = title;
        message.body = body;
        message.created = date;
        message.webUrl = webUrl;
        inbox.addInboxMessage(message);
    }

    /**
     * getChildAt counts laid-out child views, not adapter positions, so this matches position only
     * while every row is on screen.
     */
    private static TextView row(InboxActivity screen, int position, int id) {
        RecyclerView list = screen.findViewById(R.id.recycler_inbox);
        return list.getChildAt(position).findViewById(id);
    }

    /**
     * A null typeface counts as not bold. The BOLD bit is tested, so a bold-italic style also
     * counts.
     */
    private static boolean bold(TextView view) {
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void listsMessagesOpensOneVisitsItsLinkAndDeletesIt() {
        store("Dengue alert", "<p>New <b>guideline</b></p>", "2024-05-01", "https://who.example/dengue");
        InboxActivity list = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // The list loads in the background, so this settles it before the rows are read.
        AppDriver.settleBackground();
        assertEquals("Dengue alert", row(list, 0, R.id.txt_inboxTitle).getText().toString());
        assertEquals("2024-05-01", row(list, 0, R.id.txt_inboxDate).getText().toString());
        assertTrue(bold(row(list, 0, R.id.txt_inboxTitle)));

        ((View) row(list, 0, R.id.txt_inboxTitle).getParent()).performClick();
        // Robolectric records the started intent instead of launching the screen, so the detail
        // screen is built from that intent.
        Intent open = shadowOf(list).getNextStartedActivity();
        AdsDetailsActivity message = Robolectric.buildActivity(AdsDetailsActivity.class, open).setup().get();
        assertEquals("Dengue alert", ((TextView) message.findViewById(R.id.txt_inboxtitle)).getText().toString());
        WebView body = message.findViewById(R.id.web_inboxbody);
        // The body is loaded with loadDataWithBaseURL, and contains allows for markup wrapped
        // around the stored HTML.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>New <b>guideline</b></p>"));
        // Building the detail screen marks the message read, which takes the count from 1 to 0.
        assertEquals(0, inbox.countUnreadMessages());

        message.findViewById(R.id.btn_inboxVisit).performClick();
        Intent visit = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("https://who.example/dengue", visit.getDataString());

        message.findViewById(R.id.btn_inboxDelete).performClick();
        // Deleting restarts the list screen and finishes the detail screen.
        assertEquals(InboxActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
        assertTrue(message.isFinishing());
        // The only message has been deleted, so a newly built list shows its empty text.
        InboxActivity empty = Robolectric.buildActivity(InboxActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_inboxempty).getVisibility());
    }

    @Test
    public void unreadCountFallsAsMessagesAreOpenedAndOnlyUnreadRowsAreBold() {
        store("First", "one", "2024-05-01", null);
        store("Second", "two", "2024-05-02", null);
        assertEquals(2, inbox.countUnreadMessages());

        // The extra "id" 1 points at the first stored row. Opening it marks that row read, so the
        // count falls from 2 to 1.
        Robolectric.buildActivity(AdsDetailsActivity.class, new Intent().putExtra("id", 1)).setup();
        assertEquals(1, inbox.countUnreadMessages());
        InboxActivity list = Robolectric.buildActivity(InboxActivity.class).setup().get();
        AppDriver.settleBackground();
        // Rows are listed newest first, so Second is at position 0 and First is at position 1.
        assertEquals("Second", row(list, 0, R.id.txt_inboxTitle).getText().toString());
        assertTrue(bold(row(list, 0, R.id.txt_inboxTitle)));
        assertEquals("First", row(list, 1, R.id.txt_inboxTitle).getText().toString());
        assertTrue(!bold(row(list, 1, R.id.txt_inboxTitle)));

        RecyclerView rows = list.findViewById(R.id.recycler_inbox);   // the bold row scrolled into the read one's place
        // Rebinding the same holder to position 1 checks that binding a read row clears bold left
        // over from an unread binding of that view.
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(rows.getChildAt(0)), 1);
        assertTrue(!bold(row(list, 0, R.id.txt_inboxTitle)));
    }

    @Test
    public void aMessageThatArrivedWhileAwayIsListedOnReturn() {
        // The controller is kept so the same screen can be paused, stopped and resumed.
        org.robolectric.android.controller.ActivityController<InboxActivity> opened = Robolectric.buildActivity(InboxActivity.class).setup();
        assertEquals(View.VISIBLE, opened.get().findViewById(R.id.txt_inboxempty).getVisibility());
        opened.pause().stop();
        store("Dengue alert", "body", "2024-05-01", null);
        // The message was stored while the screen was stopped, so resuming must reload the list
        // from the database.
        opened.restart().start().resume();
        AppDriver.settleBackground();
        assertEquals("Dengue alert", row(opened.get(), 0, R.id.txt_inboxTitle).getText().toString());
        assertEquals(View.GONE, opened.get().findViewById(R.id.txt_inboxempty).getVisibility());
    }
}
