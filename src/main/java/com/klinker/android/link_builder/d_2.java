package com.klinker.android.link_builder;

// The LinkBuilder styleables.
public final class d_2 {
     /**
      * Each index must point at the matching id in the array below; reordering the array breaks
      * attribute lookup.
      */
     public static final int LinkBuilder_defaultLinkColor=0;
     public static final int LinkBuilder_defaultTextColorOfHighlightedLink=1;
      public static final int[] LinkBuilder = {
            0x7f040188, 0x7f04018b
    };
}
