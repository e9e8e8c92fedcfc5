/*
 * Runs a shared discussion board stored in the Firestore collection clinicaltreatment/chat/msgs.
 * onCreate reads the signed-in Firebase user, the sender's country and the locally stored user.
 * setupMessaging then wires pull-to-refresh, the send button and a live listener, and initChatList
 * builds the RecyclerView and its adapter. The live listener appends new messages in servertime
 * order, while pull-to-refresh puts up to ten older ones in front of the first message shown. A
 * long-press puts a message in selectedChat and shows a custom action bar whose buttons quote it
 * as a reply, add its sender to blockedUsers or drop the selection; the send button then writes
 * either a plain message or that reply. The static fields are shared by every instance of this
 * screen and keep their values after it closes.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.lannofen.clinicaltreatmentpro.Models.Chat;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.adapters.ChatAdapter;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChatMainActivity extends AppCompatActivity {
    Context context;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    FirebaseFirestore firestore;
    ChatAdapter chatAdapter;
    AppPreferences2 prefs;
    ContentDatabaseHelper database;
    User user;
    /**
     * Holds either a long-pressed message from the board or, after the reply action, the outgoing
     * reply being built. The send button sets it back to null after every submit.
     */
    Chat selectedChat;
    String senderName = "anonymous"; //Default Name
    String senderProfession = "anonymous"; //Default Profession
    String senderPhone = "";
    String senderCountry = "";
    /**
     * "r" when the selected message is the user's own and "l" otherwise. The reply action uses it
     * to restore the bubble's normal background.
     */
    String selectedSide = "";

    View selectedView;
    FrameLayout replyPreviewLayout;
    TextView replyPreviewText;
    ImageView replyCloseButton;

    ArrayList<Chat> chatList;
    ProgressBar progressBar;
    EditText messageInput;
    ImageView sendButton;
    FirebaseUser currentUser;
    ListenerRegistration messagesListener;
    /**
     * Set true in onStart and onResume and false in onPause and onStop, so it shows whether the
     * board is on screen.
     */
    public static boolean isForeground = false;

    /**
     * Body of the last message sent from any instance of the screen. A send with the same body is
     * refused, so typing "ok" twice in a row sends it once.
     */
    public static String lastSentMessage = "";
    /**
     * When true, a listener batch with more than ten added messages is cut down to its newest ten.
     */
    public static boolean showRecentOnly = true;
    /**
     * Maps a sender name to a phone number. A fresh map is made in each onCreate, and blocking the
     * same name again replaces the stored phone.
     */
    public static HashMap<String,String> blockedUsers;

    /**
     * Called on each long-press. It inflates a new item_chatmain_actionbar view, which replaces
     * any earlier custom view, and sets fresh listeners on its buttons.
     */
    public void setupActionBar(Context mContext) {
        final ActionBar actionbar = getSupportActionBar();
        actionbar.setTitle("Actions");

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        View actionBarLayout = LayoutInflater.from(mContext).inflate(R.layout.item_chatmain_actionbar, null);
        actionbar.setCustomView(actionBarLayout, layout);

        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);

        ImageView replyButton = (ImageView) actionBarLayout.findViewById(R.id.img_reply);
        ImageView blockButton = (ImageView) actionBarLayout.findViewById(R.id.img_block);
        ImageView closeButton = (ImageView) actionBarLayout.findViewById(R.id.img_close);

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action first hides the custom view again, so any one action ends selection
                // mode in the action bar.
                resetActionBarTitle();

                // The bubble got the selected drawable on long-press; this puts back its normal
                // left or right drawable.
                if(selectedSide.equals("l")) {
                    selectedView.setBackgroundResource(R.drawable.selector_chat_left);
                }else if(selectedSide.equals("r")) {
                    selectedView.setBackgroundResource(R.drawable.selector_chat_right);
                }

                // A new Chat quoting the selected one becomes the outgoing message; the selected one
                // stays as it is on the board. Send later fills its key, sender fields and body and
                // keeps isreply and reply. The quote is HTML: for name N and body B it is
                // "<b>N</b><br>B".
                Chat original = selectedChat;
                selectedChat = new Chat();
                selectedChat.setIsreply(1);
                String replyMsg = "<b>" + original.getName() + "</b><br>";
                replyMsg = replyMsg + original.getChatBody();
                selectedChat.setReply(replyMsg);
                replyPreviewLayout.setVisibility(View.VISIBLE);
                replyPreviewText.setText(Html.fromHtml(replyMsg));
            }
        });

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetActionBarTitle();

                // Own messages are recognised by comparing currentUser.getPhoneNumber() with the message's
                // phone.
                if(TextUtils.equals(currentUser.getPhoneNumber(), selectedChat.getPhone())) {
                    Toast.makeText(mContext, "You can not block yourself", Toast.LENGTH_LONG).show();

                }else {
                    // Only the map changes here. The list on screen is left as it is.
                    blockedUsers.put(selectedChat.getName(), selectedChat.getPhone());
                    Toast.makeText(mContext, "User: " + selectedChat.getName() + " has been blocked", Toast.LENGTH_LONG).show();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetActionBarTitle();
                // Dropping the selection makes the next send a plain message.
                selectedChat = null;
                replyPreviewLayout.setVisibility(View.GONE);
            }
        });
    }

    public void initChatList() {
        replyPreviewText = findViewById(R.id.txt_reply_preview);
        replyPreviewLayout = findViewById(R.id.fl_reply_preview);
        replyCloseButton = findViewById(R.id.img_reply_close);
        progressBar = findViewById(R.id.progressBar_chat);

        recyclerView = findViewById(R.id.recyclerview_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        chatList = new ArrayList<>();
        chatAdapter = new ChatAdapter(context, chatList, new ChatAdapter.ChatLongClickListener() {
            @Override
            public void onChatLongClick(Chat chat, View view) {
                // Long-press starts selection mode: the action bar gets its buttons, and the
                // bubble is highlighted and kept in selectedView so the reply action can restore
                // it.
                setupActionBar(context);
                selectedChat = chat;
                view.setBackgroundResource(R.drawable.selector_chat_selected);
                selectedView = view;

                // The side is decided the same way as in the block action, by matching the
                // signed-in user's phone number.
                if(TextUtils.equals(currentUser.getPhoneNumber(), selectedChat.getPhone())) {
                    selectedSide = "r";
                }else {
                    selectedSide = "l";
                }
            }
        });

        recyclerView.setAdapter(chatAdapter);

        // Closing the preview cancels a pending reply, so the next send is a plain message.
        replyCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyPreviewLayout.setVisibility(View.GONE);
                selectedChat = null;
            }
        });

    }

    public void setupMessaging() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Older messages are those with a servertime strictly below the first one
                        // shown. The adapter must hold at least one message here, since firstChat
                        // is read without a check.
                        Chat firstChat = chatAdapter.getFirstMessage();

                        // Descending order with limit 10 picks the ten messages just before
                        // firstChat. For example, if the list starts at time 100 and older
                        // messages exist at times 1 to 99, the query returns 99 down to 90.
                        firestore.collection("clinicaltreatment")
                                .document("chat")
                                .collection("msgs")
                                .orderBy("servertime", Query.Direction.DESCENDING)
                                .whereLessThan("servertime", firstChat.getServertime())
                                .limit(10L)
                                .get()
                                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                    @Override
                                    public void onSuccess(QuerySnapshot documentSnapshots) {
                                        swipeRefreshLayout.setRefreshing(false);
                                        ArrayList<Chat> olderChats = new ArrayList<Chat>();

                                        for (DocumentSnapshot snapshot : documentSnapshots) {
                                            Chat chat = snapshot.toObject(Chat.class);
                                            olderChats.add(chat);
                                        }

                                        // Reversed to oldest first, 90 to 99 in that example, to
                                        // match the list's ascending order; they then take
                                        // positions 0 to size-1.
                                        Collections.reverse(olderChats);
                                        chatAdapter.addMessagesToFront(olderChats);
                                        chatAdapter.notifyItemRangeInserted(0, olderChats.size());
                                        // Scrolls to the top, where the loaded messages now sit.
                                        recyclerView.scrollToPosition(0);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        swipeRefreshLayout.setRefreshing(false);
                                        Toast.makeText(context, "Error: Unable to fetch data", Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }
        );

        // user and its username must be non-null. An empty username keeps the default sender name.
        if(!user.username.isEmpty()) {
            senderName = user.username;
        }

        // The phone number stored in each sent message is what marks a message as the user's own
        // on long-press and block.
        senderPhone = currentUser.getPhoneNumber();
        messageInput = (EditText) findViewById(R.id.edt_chat);
        sendButton = (ImageView) findViewById(R.id.img_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                final String chatBody = messageInput.getText().toString();

                if(chatBody.isEmpty()) {
                    Toast.makeText(context, "Kindly type some thing meaningfull", Toast.LENGTH_LONG).show();
                } else if(lastSentMessage.equals(chatBody)) {
                    Toast.makeText(context, "Error: It seems that you are duplication your msg", Toast.LENGTH_LONG).show();
                    messageInput.setText("");
                } else {
                    // document() makes a reference with a generated id, without any network call.
                    // The same id is stored in the message as its key.
                    DocumentReference docIdRef = firestore.collection("clinicaltreatment").document("chat").collection("msgs").document();
                    String key = docIdRef.getId();

                    // With no selection this is a plain message. Otherwise the reply made by the
                    // reply action gets its key, sender fields and body.
                    if(selectedChat == null) {
                        selectedChat = new Chat();
                        selectedChat.setKey(key);
                        selectedChat.setIsreply(0);
                        selectedChat.setReply("");
                        selectedChat.setName(senderName);
                        selectedChat.setChatBody(chatBody);
                        selectedChat.setProfession(senderProfession);
                        selectedChat.setPhone(senderPhone);
                        selectedChat.setCountry(senderCountry);

                    }else {
                        selectedChat.setKey(key);
                        selectedChat.setName(senderName);
                        selectedChat.setChatBody(chatBody);
                        selectedChat.setProfession(senderProfession);
                        selectedChat.setPhone(senderPhone);
                        selectedChat.setCountry(senderCountry);
                    }

                    // The write runs in the background. The input, preview and selection are reset
                    // below without waiting for it, and the callbacks only hide the spinner or
                    // report a failure.
                    docIdRef.set(selectedChat)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(context, "Error: Unable to submit chat", Toast.LENGTH_LONG).show();
                                }
                            });

                    if(replyPreviewLayout.getVisibility() == View.VISIBLE) {
                        replyPreviewLayout.setVisibility(View.GONE);
                    }

                    messageInput.setText("");
                    // Read from selectedChat before it is cleared; here it equals chatBody.
                    lastSentMessage = selectedChat.getChatBody();
                    selectedChat = null;
                }
            }
        });

        // The listener stays while the screen is away in the background; onDestroy removes it.
        messagesListener = firestore.collection("clinicaltreatment")
                .document("chat")
                .collection("msgs")
                .orderBy("servertime", Query.Direction.ASCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot queryDocumentSnapshots, FirebaseFirestoreException e) {
                        if(e != null) {
                            Log.e("clinicaltreatment", "ListMsgs: " + e.toString());
                        }else {
                            ArrayList<Chat>  chats = new ArrayList<>();
                            for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                DocumentSnapshot documentSnapshot = doc.getDocument();
                                Chat chat = documentSnapshot.toObject(Chat.class);

                                // The first callback holds every stored message as ADDED, and
                                // later callbacks hold only the changes. Only additions reach the
                                // list; edits and deletions leave it as it is.
                                switch (doc.getType()) {
                                    case ADDED:
                                        Log.e("clinicaltreatment", chat.getChatBody());
                                        chats.add(chat);
                                        break;
                                    case MODIFIED:
                                        break;
                                    case REMOVED:
                                        break;
                                }
                            }

                            // The query is ascending by servertime, so the tail holds the newest
                            // messages. For example, 25 added messages keeps indices 15 to 24,
                            // still oldest first. Any other batch is added whole, oldest first.
                            if(showRecentOnly == true && chats.size() > 10) {
                                List<Chat> lastTen = chats.subList(chats.size() - 10, chats.size());
                                chatAdapter.addMessages(lastTen);
                                chatAdapter.notifyDataSetChanged();
                                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);

                            }else {
                                chatAdapter.addMessages(chats);
                                chatAdapter.notifyDataSetChanged();
                                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                        }
                    }
                });
    }

    /**
     * Leaves selection mode in the action bar by removing the custom buttons and restoring the
     * board title. selectedChat is not changed here.
     */
    public void resetActionBarTitle() {
        final ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled(false);
        actionbar.setTitle("Discussion Board");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Discussion Board");
        context = this;
        prefs = new AppPreferences2(context);
        database = ContentDatabaseHelper.getInstance(context);
        // Must be non-null, because getPhoneNumber() is called on it when sending and on long-press.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // The country name is looked up once here and sent with every message.
        int senderCountryId = prefs.getCountryId();
        // getCountryById must return a row for the stored country id, since its name is read directly.
        senderCountry = database.getCountryById(senderCountryId).name;
        firestore = FirebaseFirestore.getInstance();
        // Replaces the static block list, so blocks made on an earlier visit are dropped.
        blockedUsers = new HashMap<>();
        // This stored user gives the sender name in setupMessaging, so it is loaded before that
        // call.
        user = com.lannofen.clinicaltreatmentpro.database.DatabaseHelper.getInstance(context).getUser();

        // setupMessaging runs first and registers the live listener. Its handlers use chatAdapter,
        // recyclerView, progressBar and replyPreviewLayout, which initChatList sets right after.
        setupMessaging();
        initChatList();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onStart(){
        super.onStart();
        isForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messagesListener.remove();
    }
}
