/*
 * Robolectric tests of the chat board, which is backed by the Firestore collection
 * clinicaltreatment/chat/msgs. pakistaniUser() prepares a local user whose country row is
 * Pakistan, and the test then signs in by phone or with Google. postByAnotherDoctor() writes
 * timestamped posts before or after ChatMainActivity opens. The tests check that the first page
 * shows the 10 latest posts, that a pull loads older ones, and that sending and replying work.
 * They also check that new posts still arrive after the screen was stopped and restarted. Every
 * read of a row goes through row(), so the holder is bound first.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.firestore.FirebaseFirestore;
import com.lannofen.clinicaltreatmentpro.Models.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChatBoardTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private static TextView row(RecyclerView list, int position, int id) {
        // A RecyclerView only binds positions near the screen. Scrolling and settling first makes
        // sure the holder exists; otherwise findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        AppDriver.settleBackground();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A Pakistani user stored by the app's own sign-in code (which keeps the country for the board). */
    private void pakistaniUser() {
        MessagesFixtures.freshApp(context);
        // freshApp runs first so ct_v5.db exists. The country row 167 is then inserted directly,
        // before the local user refers to it by that id.
        SQLiteDatabase content = SQLiteDatabase.openDatabase(context.getDatabasePath("ct_v5.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        content.execSQL("INSERT INTO countries(_id, name) VALUES (167, 'Pakistan')");
        content.close();
        MessagesFixtures.localUser(context, "doc@example.com", 167);
    }

    /** "message I" by Dr Ali, posted at minute I. */
    private static void postByAnotherDoctor(int i) {
        Chat chat = new Chat();
        chat.setName("Dr Ali");
        chat.setChatBody("message " + i);
        chat.setPhone("+923009999999");
        // Posts lie one minute apart from a fixed base: post 1 at base + 60,000 ms and post 12 at
        // base + 720,000 ms, giving a strict order by server time.
        chat.setServertime(new Date(1_700_000_000_000L + i * 60_000L));
        // document() without an id creates a new auto-id document, so repeated calls never
        // overwrite each other.
        FirebaseFirestore.getInstance().collection("clinicaltreatment").document("chat").collection("msgs").document().set(chat);
    }

    private static void send(ChatMainActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edt_chat)).setText(text);
        // Settling after the click lets the write and the board's listener update the list before
        // the caller asserts.
        screen.findViewById(R.id.img_send).performClick();
        AppDriver.settleBackground();
    }

    @Test
    public void listsTheLatestPostsLoadsOlderOnPullAndPostsANewOne() {
        pakistaniUser();
        MessagesFixtures.signInByPhone("+923001234567");

        // Twelve posts exist before the screen opens.
        for (int i = 1; i <= 12; i++) postByAnotherDoctor(i);   // posted earlier

        ChatMainActivity screen = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
        AppDriver.settleBackground();
        RecyclerView list = screen.findViewById(R.id.recyclerview_chat);
        // Only the newest 10 are shown (message 3 to message 12), with the oldest of them at the
        // top.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("message 3", row(list, 0, R.id.txt_chatbody).getText().toString());
        assertEquals("Dr Ali", row(list, 9, R.id.txt_chatname).getText().toString());

        // The refresh listener is read from SwipeRefreshLayout's field mListener and called
        // directly, as a pull gesture would call it.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(screen.findViewById(R.id.swipeRefreshLayout), "mListener");
        pull.onRefresh();
        AppDriver.settleBackground();
        // The two older posts are added above the existing ones, so message 1 moves to row 0 and
        // message 3 shifts to row 2.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("message 1", row(list, 0, R.id.txt_chatbody).getText().toString());
        assertEquals("message 3", row(list, 2, R.id.txt_chatbody).getText().toString());

        send(screen, "Amoxicillin in pregnancy?");
        assertEquals(13, list.getAdapter().getItemCount());
        // The user's own post is appended at the end, labelled "Me" and carrying the local user's
        // country.
        assertEquals("Amoxicillin in pregnancy?", row(list, 12, R.id.txt_chatbody).getText().toString());
        assertEquals("Me", row(list, 12, R.id.txt_chatname).getText().toString());
        assertEquals("Pakistan", row(list, 12, R.id.txt_chatcountry).getText().toString());
    }

    @Test
    public void aUserWithoutAPhonePostsAndRepliesAsMe() throws Exception {
        pakistaniUser();
        // A Google account has no phone number, yet that user's posts are still labelled "Me".
        AppDriver.signInWithGoogle("doc@example.com", "Dr Amina");

        ChatMainActivity screen = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
        AppDriver.settleBackground();
        RecyclerView list = screen.findViewById(R.id.recyclerview_chat);
        send(screen, "Dose of amoxicillin?");
        send(screen, "For a child of 10 kg");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Me", row(list, 0, R.id.txt_chatname).getText().toString());
        assertEquals("Me", row(list, 1, R.id.txt_chatname).getText().toString());

        // A long click selects post 0 and shows the action bar's custom view, which contains the
        // reply button.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_container).performLongClick();
        screen.getSupportActionBar().getCustomView().findViewById(R.id.img_reply).performClick();
        send(screen, "45 mg/kg a day");
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("45 mg/kg a day", row(list, 2, R.id.txt_chatbody).getText().toString());
        assertEquals("Me", row(list, 2, R.id.txt_chatname).getText().toString());
        // The reply carries the quoted post's sender name and body. The name comes from the Google
        // account, even though the row itself shows "Me".
        assertEquals("Dr Amina\nDose of amoxicillin?", row(list, 2, R.id.txt_reply).getText().toString());
        assertEquals("Dose of amoxicillin?", row(list, 0, R.id.txt_chatbody).getText().toString());   // the replied-to post stays as it was
    }

    @Test
    public void aShortBoardListsOldestFirstAndKeepsListeningAfterTheScreenWasLeft() {
        pakistaniUser();
        MessagesFixtures.signInByPhone("+923001234567");
        for (int i = 1; i <= 3; i++) postByAnotherDoctor(i);
        // With 3 posts, fewer than a page of 10, all are listed, oldest first.
        org.robolectric.android.controller.ActivityController<ChatMainActivity> opened = Robolectric.buildActivity(ChatMainActivity.class).setup();
        AppDriver.settleBackground();
        RecyclerView list = opened.get().findViewById(R.id.recyclerview_chat);
        assertEquals("message 1", row(list, 0, R.id.txt_chatbody).getText().toString());

        // After a full stop and restart, a post written later must still appear, at row 3.
        opened.pause().stop().restart().start().resume();   // another screen was in front
        postByAnotherDoctor(4);
        AppDriver.settleBackground();
        assertEquals("message 4", row(list, 3, R.id.txt_chatbody).getText().toString());
    }
}
