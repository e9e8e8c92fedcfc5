/*
 * Shows saved bookmarks as rows that open the body view for a subsystem, and lets starred rows be
 * deleted. onBindViewHolder fills each row from a Subsystem and wires two listeners: a tap on the
 * row opens DdxbodyviewActivity, and the delete icon opens a confirmation dialog through
 * DeleteClickListener. On Yes, DeleteConfirmListener removes the bookmark from the database first.
 * Only after that succeeds does it remove the bookmark from the bookmarks list and refresh every
 * row. The list passed to the constructor is the same object that deletions change.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lannofen.clinicaltreatmentpro.DdxbodyviewActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.Subsystem;
import com.lannofen.clinicaltreatmentpro.database.TreatmentDatabaseHelper;

import java.util.ArrayList;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder>
{
    /**
     * The caller's list, used as is: deletions remove entries from this same object, so the caller
     * sees them too.
     */
    ArrayList<Subsystem> bookmarks;
    Context context;

    public static class BookmarkViewHolder extends RecyclerView.ViewHolder
    {
        MaterialRippleLayout container;
        TextView nameView;
        ImageView deleteButton;
        TextView systemView;

        public BookmarkViewHolder(View view)
        {
            super(view);
            this.container = (MaterialRippleLayout) view.findViewById(R.id.container);
            this.nameView = (TextView) view.findViewById(R.id.txt_ddx_subsys_name);
            this.systemView = (TextView) view.findViewById(R.id.txt_ddx_subsys_system);
            this.deleteButton = (ImageView) view.findViewById(R.id.img_delete);
        }
    }

    public BookmarkAdapter(Context context, ArrayList<Subsystem> bookmarks)
    {
        this.context = context;
        this.bookmarks = bookmarks;
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder bookmarkViewHolder, int position)
    {
        final Subsystem bookmark = this.bookmarks.get(position);
        bookmarkViewHolder.nameView.setText(bookmark.getTitle());
        // A TextView scrolls a marquee title only while it is selected, so the flag is set on
        // every bind.
        bookmarkViewHolder.nameView.setSelected(true);
        bookmarkViewHolder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The activity gets the bookmark's id and title under the keys "id" and "name".
                Intent intent = new Intent(BookmarkAdapter.this.context, DdxbodyviewActivity.class);
                intent.putExtra("id", bookmark.getId());
                intent.putExtra("name", bookmark.getTitle());
                BookmarkAdapter.this.context.startActivity(intent);
            }
        });
        // Both branches set visibility because holders are reused; without the GONE branch a row
        // could still show the system name of a bookmark it showed earlier.
        if (bookmark.isDone())
        {
            bookmarkViewHolder.systemView.setVisibility(View.VISIBLE);
            // Only done bookmarks read getDetail, so for them it must return a non-null detail.
            bookmarkViewHolder.systemView.setText(bookmark.getDetail().getName());
        } else {
            bookmarkViewHolder.systemView.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind so it captures this row's bookmark; a hidden
        // button keeps its old listener but cannot be tapped while GONE.
        if (bookmark.isStarred())
        {
            bookmarkViewHolder.deleteButton.setVisibility(View.VISIBLE);
            bookmarkViewHolder.deleteButton.setOnClickListener(new BookmarkAdapter.DeleteClickListener(this, bookmark));
        } else {
            bookmarkViewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return new BookmarkAdapter.BookmarkViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_ddxsubsystem, viewGroup, false));
    }

    @Override
    public int getItemCount()
    {
        return this.bookmarks.size();
    }

    /**
     * Holds the adapter and the bookmark explicitly so that the nested confirm listener can reach
     * both.
     */
    class DeleteClickListener implements View.OnClickListener
    {
        final BookmarkAdapter adapter;
        final Subsystem bookmark;

        DeleteClickListener(BookmarkAdapter adapter, Subsystem bookmark)
        {
            this.adapter = adapter;
            this.bookmark = bookmark;
        }

        @Override
        public void onClick(View view)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.context);
            builder.setTitle("Warning!");
            builder.setMessage("Do you want to delete the selected bookmark?");
            // A null listener makes Cancel just dismiss the dialog.
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Yes", new DeleteClickListener.DeleteConfirmListener(this));
            builder.create().show();
        }

        class DeleteConfirmListener implements DialogInterface.OnClickListener
        {
            final DeleteClickListener clickListener;

            DeleteConfirmListener(DeleteClickListener clickListener)
            {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // deleteBookmark's result is treated as a count of deleted rows: with 0 the
                // in-memory list stays as it was, so the screen does not drop a bookmark the
                // database still holds.
                if (TreatmentDatabaseHelper.getInstance(this.clickListener.adapter.context).deleteBookmark(this.clickListener.bookmark.getId()) > 0)
                {
                    // ArrayList.remove(Object) matches by equals, so the captured bookmark is
                    // removed even if its position has shifted since it was bound;
                    // notifyDataSetChanged then rebinds every row.
                    this.clickListener.adapter.bookmarks.remove(this.clickListener.bookmark);
                    this.clickListener.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
