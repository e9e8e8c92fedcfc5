// Stand-in for TagView (com.cunoraz.tagview), which is not served here: one tag.
package com.cunoraz.tagview;

import android.graphics.drawable.Drawable;

public class Tag {
    public int id;
    public String text;
    public boolean isDeletable;
    public Drawable background;

    public Tag(String text) {
        this.text = text;
    }
}
