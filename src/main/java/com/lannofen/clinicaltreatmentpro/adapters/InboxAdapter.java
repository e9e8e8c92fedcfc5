/*
 * Each row shows a message's title and created text, and a tap opens AdsDetailsActivity for that
 * message. The weight of the title is the only mark of read state, and it is set again on every
 * bind because holders are reused.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lannofen.clinicaltreatmentpro.AdsDetailsActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.PrescriptionItem;

import java.util.ArrayList;

/**
 * Lists PrescriptionItem entries as inbox rows, with the title and, in the date view, the created
 * date.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder>
{
    Context context;
    /**
     * The caller's list, used as is; row i shows messages.get(i).
     */
    ArrayList<PrescriptionItem> messages;

    static class InboxViewHolder extends RecyclerView.ViewHolder
    {
        MaterialRippleLayout container;
        TextView dateView;
        TextView titleView;

        public InboxViewHolder(View view)
        {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.txt_inboxTitle);
            this.dateView = (TextView) view.findViewById(R.id.txt_inboxDate);
            this.container = (MaterialRippleLayout) view.findViewById(R.id.container);
        }
    }

    public InboxAdapter(Context context, ArrayList<PrescriptionItem> messages)
    {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public void onBindViewHolder(InboxViewHolder inboxViewHolder, int position)
    {
        final PrescriptionItem item = this.messages.get(position);
        inboxViewHolder.titleView.setText(item.title);
        inboxViewHolder.dateView.setText(item.created);
        // Rows with isRead 0 get a bold title; the others a normal one.
        if (item.isRead == 0)
        {
            inboxViewHolder.titleView.setTypeface(null, Typeface.BOLD);
        } else {
            // NORMAL is set explicitly because a reused holder may still carry BOLD from an unread
            // row it showed before.
            inboxViewHolder.titleView.setTypeface(null, Typeface.NORMAL);
        }
        // A new listener on each bind captures this row's item, so a tap opens the message the row
        // currently shows.
        inboxViewHolder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(InboxAdapter.this.context, AdsDetailsActivity.class);
                // item.id is sent under "id", so AdsDetailsActivity must read that key.
                intent.putExtra("id", item.id);
                InboxAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // Inflates item_inbox against the RecyclerView without attaching it, so its layout
        // parameters apply; RecyclerView attaches the view itself.
        return new InboxViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_inbox, viewGroup, false));
    }

    @Override
    public int getItemCount()
    {
        return this.messages.size();
    }
}
