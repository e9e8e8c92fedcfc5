package com.lannofen.clinicaltreatmentpro.items;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannofen.clinicaltreatmentpro.Models.Chapter;
import com.lannofen.clinicaltreatmentpro.R;
import com.squareup.picasso.t;

import java.util.List;

/**
 * Header row that holds its child SubItems and its expanded state. Headers sort by title.
 */
public class ExpandableHeaderItem extends BaseTreatmentItem<ExpandableHeaderItem.HeaderViewHolder>
        implements d.a.a.l.b_2<ExpandableHeaderItem.HeaderViewHolder, SubItem>, d.a.a.l.e_2<ExpandableHeaderItem.HeaderViewHolder>, Comparable<ExpandableHeaderItem> {

    private List<SubItem> subItems;
    private boolean expanded;

    Context context;

    protected ExpandableHeaderItem() {
        super(null);
    }

    @Override
    public void s(d.a.a.b_2 adapter, HeaderViewHolder holder, int position, List list) {

        // A non-empty payload list means a partial rebind. It only logs and leaves the views as
        // they were, so the image and title are set only on a full bind.
        if (list.size() > 0) {
            Log.d(ExpandableHeaderItem.class.getSimpleName(), "ExpandableHeaderItem Payload " + list + " - " + title);
        } else {
            Log.d(ExpandableHeaderItem.class.getSimpleName(), "ExpandableHeaderItem NoPayload - " + title);

            // Only Chapter payloads load an image. The chapter's description is used as the
            // drawable resource name.
            Object obj = getPayload();
            if (obj instanceof Chapter) {
                Uri uri = buildDrawableUri(((Chapter) obj).getDescription());
                t.g().i(uri).d(holder.imageView);
            }

            holder.titleView.setText(title);
            holder.titleView.setSelected(true);
        }

    }

    @Override
    public int compareTo(ExpandableHeaderItem other) {
        // title must be non-null on both sides.
        return title.compareTo(other.title);
    }

    @Override
    public HeaderViewHolder l(View view, d.a.a.b_2 adapter) {
        return new HeaderViewHolder(view, adapter);
    }

    @Override
    public int e() {
        return R.layout.recycler_expandable_header_item;
    }

    public Uri buildDrawableUri(String drwable) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + context.getPackageName()
                + "/drawable/" + drwable);
    }

    @Override
    public int p() {
        return 0;
    }

    @Override
    public boolean d() {
        return expanded;
    }

    @Override
    public List<SubItem> h() {
        return subItems;
    }

    @Override
    public void t(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public String toString() {
        return "ExpandableHeaderItem[" + super.toString() + "//SubItems" + subItems + "]";
    }

    static class HeaderViewHolder extends d.a.b.b_2 {

        TextView titleView;
        ImageView imageView;
        ImageView handleView;

        HeaderViewHolder(View view, d.a.a.b_2 adapter) {
            super(view, adapter, true);

            titleView = (TextView) view.findViewById(R.id.title);
            imageView = (ImageView) view.findViewById(R.id.row_handle);

            handleView = (ImageView) view.findViewById(R.id.row_handle);

            // The handle is shown and registered only when adapter.U1() is true. Otherwise it is
            // hidden with GONE.
            if (adapter.U1()) {
                handleView.setVisibility(View.VISIBLE);
                h0(handleView);
            } else {
                handleView.setVisibility(View.GONE);
            }

            i0(true);
        }

        @Override
        protected boolean o0() { return true; }

        @Override
        protected boolean p0() {
            return true;
        }

        @Override
        protected boolean q0() {
            return true;
        }

        @Override
        protected void m0(int fromPosition) {
            super.m0(fromPosition);

        }

        @Override
        protected void n0(int toPosition) {
            super.n0(toPosition);
        }

        @Override
        protected void r0() {
            super.r0();
        }
    }
}
