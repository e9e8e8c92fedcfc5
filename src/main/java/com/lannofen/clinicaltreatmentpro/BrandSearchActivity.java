/*
 * Lets the user build a set of formula tags. Tags arrive in the "tags" extra as Payload values,
 * more are added from text typed into an AutoCompleteTextView, and any tag can be removed with its
 * delete icon. A button expands or collapses the section and switches its label between "Tap to
 * Show" and "Tap to Hide". onCreate must find tagView before initViews and loadTags run, since
 * both use it. loadTags also sets tagColor, which typed tags use.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.cunoraz.tagview.TagView;
import com.cunoraz.tagview.Tag;
import com.lannofen.clinicaltreatmentpro.Models.Payload;
import com.lannofen.clinicaltreatmentpro.adapters.FormulaFilterAdapter;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class BrandSearchActivity extends AppCompatActivity {

    AutoCompleteTextView searchInput;
    Button addButton;
    private Button toggleButton;
    private TagView tagView;
    ContentDatabaseHelper database;
    private Context context;
    FormulaFilterAdapter suggestionAdapter;
    private ExpandableLayout expandableLayout;
    private ColorDrawable tagColor;

    /**
     * Wires up the toggle, the search box and the add button. These listeners fire only on user
     * action, so tagColor, which loadTags sets afterwards, is in place by the time a tag is added.
     */
    public void initViews() {
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout);
        toggleButton = (Button) findViewById(R.id.btn_toggle);

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The else-if checks the opposite state, so the two branches cover every case and
               // each tap flips the layout.
               if (expandableLayout.isExpanded())  {
                expandableLayout.collapse();
                toggleButton.setText("Tap to Show");
                } else if (!expandableLayout.isExpanded()) {
                expandableLayout.expand();
                toggleButton.setText("Tap to Hide");
                }
            }
        });
         searchInput = (AutoCompleteTextView) findViewById(R.id.autoCTV);
         searchInput.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

             }

             @Override
             public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

             }

             @Override
             public void afterTextChanged(Editable editable) {
                 editable.toString();
                 // A new FormulaFilterAdapter is built and attached after every text change, with
                 // item_autocomplete as the row layout and autoCompleteItem as its text view.
                 suggestionAdapter = new FormulaFilterAdapter<>(context,
                         R.layout.item_autocomplete, R.id.autoCompleteItem, null);
                 searchInput.setAdapter(suggestionAdapter);
             }
         });
         addButton = (Button) findViewById(R.id.btnAddFormula);
         addButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 String formula = searchInput.getText().toString();
                 // Empty input adds nothing. Any other text, including only spaces, becomes a
                 // deletable tag and the box is cleared. Duplicate text is not checked here.
                 if (formula.length() > 0) {
                     Tag tag = new Tag(formula);
                     tag.background = tagColor;
                     tag.isDeletable = true;
                     tagView.addTag(tag);
                     searchInput.setText("");
                 }
             }
         });
    }

    public void loadTags() {

        // Clearing first means that calling loadTags again rebuilds the tags from the intent
        // alone, dropping any that were typed since.
        tagView.removeAll();
        tagColor = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark_light));
        // The extra is cast to an ArrayList of Payload. A missing extra gives null, and no tags
        // are added.
        ArrayList<Payload> values = (ArrayList<Payload>) getIntent().getSerializableExtra("tags");
        if (values != null && values.size() > 0 ) {
            List<Tag> items = new ArrayList<>();
            for (Payload item: values) {

                Tag tag = new Tag(item.value);
                tag.background = tagColor;
                tag.isDeletable = true;

                items.add(tag);
            }
            tagView.addTags(items);
        }
        tagView.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(TagView tagView, Tag tag, int position) {
                // A tag is removed by its position, and only when the user taps its delete icon.
                tagView.remove(position);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_search);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Brands");
        context = this;
        database = ContentDatabaseHelper.getInstance(this);
        tagView = (TagView) findViewById(R.id.tag_group);
        initViews();
        loadTags();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
