/*
 * Renders one block of treatment text. The payload is an EncryptedField whose decrypted content is
 * shown as HTML, and every bracketed drug name in it then becomes a link. A tap on a link strips
 * the brackets and passes the name to one of Treatment's suggestion screens. The screen is chosen
 * from the FDA-brands preference, the stored user's country id and whether a matching drug
 * database file is on disk. TitleViewHolder applies font size and dark theme once per inflated
 * row, while bindViewHolder refills the text and links each time the row is shown.
 */
package com.lannofen.clinicaltreatmentpro.items;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.lannofen.clinicaltreatmentpro.Models.EncryptedField;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Treatment;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.utils.DisplayUtils;

import androidx.core.content.ContextCompat;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.helpers.AnimatorHelper;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class TreatmentTitleItem extends BaseTreatmentItem<TreatmentTitleItem.TitleViewHolder>
        implements ISectionable<TreatmentTitleItem.TitleViewHolder, IHeader>, IFilterable<String> {

    IHeader header;
    AppPreferences2 settings;

    public TreatmentTitleItem(String id) {
        super(id);
        // The item is draggable from creation, so the adapter lets the user move this row whenever
        // dragging is enabled.
        setDraggable(true);
    }

    Context context;

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final TitleViewHolder holder, int position, List<Object> payloads) {
        context = holder.itemView.getContext();

        String title = getTitle();

        // The payload must be an EncryptedField. The text is decrypted on every bind rather than
        // cached.
        EncryptedField field = (EncryptedField) getPayload();
        holder.titleView.setHtml(field.decrypt());
        // Links are applied after setHtml because LinkBuilder works on the text currently held by
        // the view.
        applyLinks(holder.titleView, new AppPreferences2(context), context);


        if (getHeader() != null) {
            setSubtitle("Header " + getHeader().toString());
        }
    }


    // Turns every [bracketed] word into a clickable drug link
    public void applyLinks(TextView tv, AppPreferences2 mPref, Context context) {
        try {

            // The user is read once here and captured by the click listener, so the routing below
            // uses the user as it was when the row was bound.
            DatabaseHelper db = DatabaseHelper.getInstance(context);

            User user = db.getUser();

            // The non-greedy pattern ends each match at the first closing bracket, so "[aspirin]
            // or [ibuprofen]" yields two links rather than one link spanning both.
            Pattern pattern = Pattern.compile("\\[.*?\\]");

            // The link colour is one of two fixed colours, picked by the dark-theme preference.
            Link link = new Link(pattern)
                    .setTextColor(mPref.isDarkTheme() ? Color.parseColor("#f5a623") : Color.parseColor("#c51162"))
                    .setHighlightAlpha(.4f)
                    .setBold(true)
                    .setUnderlined(true)
                    .setOnClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String s) {
                            // When isFdaBrands is set, every click goes to showFdaSuggestion and
                            // the user's country is never checked.
                            if(mPref.isFdaBrands()){
                                // substring(1, length - 1) drops the surrounding brackets, so
                                // "[aspirin]" is passed as "aspirin".
                                Treatment.showFdaSuggestion(s.substring(1, s.length() - 1));
                            }else {
                                // With no stored user, or a country id other than the two checked,
                                // showBrandSuggestion is the fallback.
                                if (user != null) {
                                    if (user.countryId == 167) {
                                        // The country-specific drug view is used only if that
                                        // database file exists on disk. Otherwise
                                        // showBrandSuggestion is used.
                                        File libraryFile = new File(context.getDatabasePath("pharmabook.db").getAbsolutePath());
                                        if (libraryFile.exists()) {
                                            Treatment.showPakSuggestion(s.substring(1, s.length() - 1));
                                        } else {
                                            Treatment.showBrandSuggestion(s.substring(1, s.length() - 1));
                                        }
                                    } else if(user.countryId == 101){
                                            File libraryFile = new File(context.getDatabasePath("libraryind.db").getAbsolutePath());
                                            if (libraryFile.exists()) {
                                                Treatment.showIndiaSuggestion(s.substring(1, s.length() - 1));
                                            } else {
                                                Treatment.showBrandSuggestion(s.substring(1, s.length() - 1));
                                            }
                                    } else {
                                        Treatment.showBrandSuggestion(s.substring(1, s.length() - 1));
                                    }
                                } else {
                                    Treatment.showBrandSuggestion(s.substring(1, s.length() - 1));
                                }
                            }
                        }
                    });

            LinkBuilder.on(tv).addLink(link).build();
        } catch (Exception ex) {
            Toast.makeText(context, "Error: Unable to fetch link. Kindly try manually", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public int getLayoutRes() {
        return R.layout.item_treatment_title;
    }

    @Override
    public TitleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new TitleViewHolder(view, adapter);
    }

    @Override
    public IHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(IHeader header) {
        this.header = header;
    }

    @Override
    public boolean shouldNotifyChange(IFlexible inItem) {
        // Any BaseTreatmentItem is accepted here, and the row is rebound only when the titles
        // differ.
        BaseTreatmentItem inSubItem = (BaseTreatmentItem) inItem;
        return !this.title.equals(inSubItem.getTitle());
    }

    @Override
    public boolean filter(String newText) {

        // Matching works as in SubItem: the lowercased, trimmed title must contain newText as
        // given, and a null title never matches.
        return getTitle() != null && getTitle().toLowerCase().trim().contains(newText);
    }

    @Override
    public String toString() {

        return "SubItem[" + super.toString() + "]";
    }


    /**
     * The holder is built once per inflated row. It also replaces the item's settings field with
     * fresh preferences for that view's context.
     */
    final class TitleViewHolder extends FlexibleViewHolder {

        public HtmlTextView titleView;
        RelativeLayout container;

        public AdView adView;


        public TitleViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            settings = new AppPreferences2(view.getContext());

            titleView = (HtmlTextView) view.findViewById(R.id.txt_treatment_title);
            container = (RelativeLayout) view.findViewById(R.id.container);
            // Font size and theme are applied only here, so a preference change shows only on rows
            // inflated afterwards.
            titleView.setTextSize(settings.getFontSize());

            // AdView
            adView = (AdView) view.findViewById(R.id.adView01);
            applyTheme(view.getContext());

        }

        @Override
        public float getActivationElevation() {
            return DisplayUtils.dpToPx(itemView.getContext(), 4);
        }

        @Override
        public void scrollAnimators(List<Animator> list, int pos, boolean isScrollingUp) {
            AnimatorHelper.scaleAnimator(list, itemView, 0f);
        }

        public void applyTheme(Context context) {
            // Only the dark theme is applied in code. With the light theme, the layout's own
            // colours stay.
            if(settings.isDarkTheme()){

                container.setBackgroundColor(ContextCompat.getColor(context, R.color.darkBackgroundPrimary));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.darktextPrimary));
            }
        }
    }
}
