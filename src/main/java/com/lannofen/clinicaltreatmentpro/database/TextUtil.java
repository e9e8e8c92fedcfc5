package com.lannofen.clinicaltreatmentpro.database;

import android.text.Html;

/** Names in the content database are stored HTML-escaped ("Ear, Nose &amp; Throat"). */
public class TextUtil {
    public static String decode(String text) {
        return text == null ? null : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
