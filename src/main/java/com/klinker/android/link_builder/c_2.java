package com.klinker.android.link_builder;

// Attribute resource ids used by LinkBuilder.
public final class c_2 {
    /**
     * Values must match the entries of d_2.LinkBuilder, in the same order.
     */
    public static final int defaultLinkColor=0x7f040188;
    public static final int defaultTextColorOfHighlightedLink=0x7f04018b;
    public static final int linkBuilderStyle=0x7f0402ce;
}
