/*
 * Shows chat messages from a list of Chat objects, placing the signed-in user's own messages on
 * the right and others on the left, with an optional reply panel above the body. The list can grow
 * at either end through addMessages and addMessagesToFront, and getFirstMessage exposes the item
 * at the front. Long presses are handed to a ChatLongClickListener together with the row's
 * container view.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lannofen.clinicaltreatmentpro.Models.Chat;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    /**
     * Raw list of Chat items. Every read casts the element to Chat, so it may only ever hold Chat
     * objects.
     */
    ArrayList messages;
    Context context;
    FirebaseUser firebaseUser;
    ChatLongClickListener listener;

    /**
     * The current user is read once here, so signing in or out after construction does not change
     * which rows count as "Me". The caller's list is kept by reference, so the add methods below
     * change it too.
     */
    public ChatAdapter(Context context, ArrayList<Chat> items, ChatLongClickListener listener) {
        this.context = context;
        messages = items;
        this.firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        this.listener = listener;
    }

    /**
     * Applies only when the view's layout params support margins; otherwise nothing changes.
     * requestLayout makes the new margins take effect on the next layout pass.
     */
    private void setViewMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    //add message to the last position
    public void addMessages(List<Chat> items) {
        // Only the list changes here. The adapter is not notified, so the rows update only after a
        // notify method is called.
        this.messages.addAll(items);
    }

    //add to start of dataset
    public void addMessagesToFront(ArrayList<Chat> items) {
        // Inserts the whole batch ahead of the current items, keeping the batch's own order:
        // existing [c, d] plus [a, b] gives [a, b, c, d]. No notify call is made.
        this.messages.addAll(0, items);
    }

    //get the first item of current data set
    public Chat getFirstMessage() {
        // Returns null for a null or empty list instead of throwing.
        return (messages != null && messages.size() > 0) ? (Chat) messages.get(0) : null;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        final Chat chat = (Chat) messages.get(position);
        // Both branches set the reply visibility because rows are recycled; a reused row would
        // otherwise keep a reply panel from an earlier message. Html.fromHtml renders the markup
        // in the reply text.
        if (chat.getIsreply() == 1) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            holder.replyView.setText(Html.fromHtml(chat.getReply()));
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }
        // A row whose phone equals firebaseUser.getPhoneNumber() is drawn on the right as "Me", with a 70 px
        // left margin. With no signed-in user, every row is drawn on the left. The margins are raw
        // pixels.
        if (firebaseUser != null && TextUtils.equals(firebaseUser.getPhoneNumber(), chat.getPhone())) {
            holder.nameView.setText("Me");
            holder.container.setBackgroundResource(R.drawable.selector_chat_right);
            setViewMargins(holder.container, 70, 10, 10, 10);
        } else {
            holder.nameView.setText(chat.getName());
            holder.container.setBackgroundResource(R.drawable.selector_chat_left);
            setViewMargins(holder.container, 10, 10, 70, 10);
        }
        holder.bodyView.setText(chat.getChatBody());
        holder.professionView.setText(chat.getProfession());
        holder.countryView.setText(chat.getCountry());

        // A missing server time falls back to the current time, so such a message is labelled
        // relative to now.
        if (chat.getServertime() != null) {
            holder.dateView.setText(AppUtils.getRelativeTime(context, chat.getServertime().getTime()));
        } else {
            holder.dateView.setText(AppUtils.getRelativeTime(context, System.currentTimeMillis()));
        }

        // Returning true consumes the long press, so no ordinary click follows it.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onChatLongClick(chat, holder.container);
                return true;
            }
        });
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false);
        return new ChatViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    static class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView bodyView;
        TextView professionView;
        TextView countryView;
        TextView dateView;
        TextView replyView;
        RelativeLayout replyLayout;
        LinearLayout container;

        public ChatViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_chatname);
            bodyView = itemView.findViewById(R.id.txt_chatbody);
            professionView = itemView.findViewById(R.id.txt_chatprofession);
            countryView = itemView.findViewById(R.id.txt_chatcountry);
            dateView = itemView.findViewById(R.id.txt_chatdate);
            replyView = itemView.findViewById(R.id.txt_reply);
            replyLayout = itemView.findViewById(R.id.rl_reply);
            container = itemView.findViewById(R.id.ll_container);
        }
    }

    public interface ChatLongClickListener {
        void onChatLongClick(Chat chat, View container);
    }
}
