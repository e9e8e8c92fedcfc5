// Stand-in for TagView (com.cunoraz.tagview), which is not served here: a row of tags, each a text
// with a delete mark when deletable; tapping the mark reports the tag to the delete listener.
package com.cunoraz.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends LinearLayout {
    public interface OnTagDeleteListener {
        void onTagDeleted(TagView view, Tag tag, int position);
    }

    private final List<Tag> tags = new ArrayList<>();
    private OnTagDeleteListener deleteListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        draw();
    }

    public void addTags(List<Tag> list) {
        tags.addAll(list);
        draw();
    }

    public void remove(int position) {
        tags.remove(position);
        draw();
    }

    public void removeAll() {
        tags.clear();
        draw();
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        deleteListener = listener;
    }

    private void draw() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            final int position = i;
            TextView view = new TextView(getContext());
            view.setText(tag.isDeletable ? tag.text + "  ×" : tag.text);
            view.setPadding(24, 12, 24, 12);
            if (tag.background != null) view.setBackground(tag.background);
            // A tap anywhere on a deletable tag's text reports the delete here, whereas the
            // library's TagView takes the delete only from its separate delete mark.
            if (tag.isDeletable) view.setOnClickListener(v -> {
                if (deleteListener != null) deleteListener.onTagDeleted(this, tag, position);
            });
            addView(view);
        }
    }
}
