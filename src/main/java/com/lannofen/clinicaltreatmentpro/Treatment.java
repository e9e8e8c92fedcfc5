/*
 * Shows the treatment sections for one disease passed in the intent under "object", and lets the
 * user look up drug brands in one of several panels. onCreate loads the user, opens a local brand
 * database helper only when its file exists, and finds the shared views, then calls
 * initTreatmentList and bindViews in that order. bindViews depends on the views, files and prefs
 * set earlier in onCreate. Brand lookup works in one of two places: the expandable panel collects
 * formula tags whose ids refreshBrandResults joins into one query, and the sliding panel searches
 * by FDA ingredient or by a local database. Many views are static so the static show*Suggestion
 * methods can open a panel with a prefilled query, and an interstitial ad loaded at start may be
 * shown when the screen is left.
 */
package com.lannofen.clinicaltreatmentpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lannofen.clinicaltreatmentpro.Models.Chapter;
import com.lannofen.clinicaltreatmentpro.Models.FdaProduct;
import com.lannofen.clinicaltreatmentpro.Models.Choice;
import com.lannofen.clinicaltreatmentpro.Models.NameOption;
import com.lannofen.clinicaltreatmentpro.Models.Question;
import com.lannofen.clinicaltreatmentpro.Models.RecordData;
import com.lannofen.clinicaltreatmentpro.Models.Station;
import com.lannofen.clinicaltreatmentpro.Models.TitledItem;
import com.lannofen.clinicaltreatmentpro.Models.Topic;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.adapters.BrandAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.FdaProductAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.FormulaFilterAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.IndiaBrandAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.IndiaDrugFilterAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.MedicineSearchAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.SectionedListAdapter;
import com.lannofen.clinicaltreatmentpro.adapters.TextFilterAdapter;
import com.lannofen.clinicaltreatmentpro.database.AnalyticsHelper;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.PakBrandDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.FeatureFlags;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;
import com.lannofen.clinicaltreatmentpro.database.LibraryDatabaseHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class Treatment extends AppCompatActivity {

    ArrayList<TitledItem> searchItems = new ArrayList<>();
    SectionedListAdapter treatmentAdapter;
    RecyclerView recyclerView, brandsRecyclerView,productsRecyclerView;
    ContentDatabaseHelper dbHelper;
    PakBrandDatabaseHelper pharmaDb;
    com.lannofen.clinicaltreatmentpro.database.LibraryDatabaseHelper indiaLibrary;
    com.lannofen.clinicaltreatmentpro.database.DatabaseHelper userDatabase;
    com.lannofen.clinicaltreatmentpro.database.AppPreferences2 prefs;
    User user = null;

    Topic disease;
    Chapter system;
    /**
     * Assigned to this activity in onCreate before any helper is created, and used as the Context
     * throughout, so none of these members may run before that assignment.
     */
    public static Context context;
    public static Activity activity;
    AdView adView;
    TextView treatmentText;

    FormulaFilterAdapter<TitledItem> brandSuggestionAdapter;
    BrandAdapter brandAdapter;
    com.lannofen.clinicaltreatmentpro.adapters.PakbrandAdapter pharmaProductAdapter;
    IndiaBrandAdapter indiaProductAdapter;

    Button closeButton, clearButton;
    RelativeLayout toggleLayout;
    /**
     * Static so the static show*Suggestion methods can reach it without an instance; onCreate
     * rebinds it each time the screen is created.
     */
    public static TagView tagGroup;
    /**
     * One drawable built in onCreate and set as the background of every formula tag added from
     * brandInput.
     */
    static ColorDrawable tagBackground;
    public static ExpandableLayout expandableLayout;
    InterstitialAd interstitialAd;

    /**
     * Static so showBrandSuggestion can prefill it. It is found in onCreate, and bindViews
     * attaches its adapter and click listener.
     */
    static AutoCompleteTextView brandInput;
    public static SlidingUpPanelLayout slidingLayout;

    /**
     * Static inputs for the sliding panel, found in bindViews. At most one of the three layouts
     * holding them is made visible there.
     */
    public static AutoCompleteTextView fdaInput, pakInput, indiaInput;
    static LabeledSwitch indiaComboSwitch, fdaComboSwitch;

    LinearLayout fdaLayout, pakLayout, indiaLayout;
    TextFilterAdapter fdaSuggestionAdapter;
    MedicineSearchAdapter pakSuggestionAdapter;
    IndiaDrugFilterAdapter indiaSuggestionAdapter;
    FdaProductAdapter productAdapter;
    ImageView fdaCloseIcon, pakCloseIcon, indiaCloseIcon;


    /**
     * Each is assigned only for its own countryId in onCreate and stays null for any other user,
     * so it may only be read under the same country check.
     */
    File pharmaDbFile, indiaDbFile;

    public boolean interstitialShown = false;
    TextView noResultsText;


    /**
     * Builds the sectioned list from dbHelper's treatment sections for the disease id, configures
     * expansion and animation, and attaches it to the recycler and fast scroller. Any exception
     * during setup, including one from the query, is caught and only shown as a long toast, so the
     * list may stay empty with no other sign.
     */
    private void initTreatmentList() {
        try {
            treatmentAdapter = new SectionedListAdapter(dbHelper.listTreatmentSections(disease.getId()),context);
            // Registers this activity with the adapter before the list is attached.
            treatmentAdapter.addListener(this);
            treatmentAdapter.expandItemsAtStartUp()
                    .setAutoCollapseOnExpand(false)
                    .setAutoScrollOnExpand(true)
                    .setAnimateToLimit(Integer.MAX_VALUE)
                    .setNotifyMoveOfFilteredItems(true)
                    .setAnimationOnForwardScrolling(FeatureFlags.animateOnForwardScrolling)
                    .setAnimationOnReverseScrolling(true);

            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(createLayoutManager());
            recyclerView.setAdapter(treatmentAdapter);
            recyclerView.setHasFixedSize(true); //Size not dependent on the adapter content

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Divider drawn between items via the flexible adapter's decoration.
            recyclerView.addItemDecoration(new eu.davidea.flexibleadapter.common.FlexibleItemDecoration(context).withDivider(R.drawable.divider));

            FastScroller scroller = (FastScroller) findViewById(R.id.fast_scroller);
            treatmentAdapter.setFastScroller(scroller); //Fast Scroller
            // Drag and sticky headers are enabled only after the fast scroller is set, once the
            // adapter is attached to the recycler.
            treatmentAdapter.setLongPressDragEnabled(true)
                    .setHandleDragEnabled(true)
                    .setStickyHeaders(true);
        }catch (Exception e)
        {
            Toast.makeText(context,"An error occured while fetching treatment",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Protected so a subclass can return a different manager. initTreatmentList installs whatever
     * this returns on the treatment list.
     */
    protected LinearLayoutManager createLayoutManager() {
        // Provide the desired LayoutManager to the RecyclerView
        return new SmoothScrollLinearLayoutManager(context);
    }
    /**
     * Prefills brandInput and reopens its drop-down. The old drop-down is dismissed first, and the
     * expandable panel is expanded only when it is closed. The expansion listener set in bindViews
     * then reloads suggestions for whatever text brandInput holds once the state reaches EXPANDED.
     */
    public static void showBrandSuggestion(String brandName) {
        brandInput.dismissDropDown();
        if(!expandableLayout.isExpanded())
            expandableLayout.expand();
        brandInput.setText(brandName);
        brandInput.showDropDown();
    }

    /**
     * Expands the sliding panel before prefilling fdaInput, so the drop-down opens over a visible
     * field. Dismissing first clears any drop-down still showing for earlier text.
     */
    public static void showFdaSuggestion(String fdaName) {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        fdaInput.dismissDropDown();
        fdaInput.setText(fdaName);
        fdaInput.showDropDown();
    }

    /**
     * The indiaInput click handler filters its results by indiaComboSwitch. So that switch is
     * shown and the FDA switch hidden.
     */
    public static void showIndiaSuggestion(String indiaName) {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        fdaComboSwitch.setVisibility(View.GONE);
        indiaComboSwitch.setVisibility(View.VISIBLE);
        indiaInput.dismissDropDown();
        indiaInput.setText(indiaName);
        indiaInput.showDropDown();
    }

    /**
     * Works like showIndiaSuggestion but for pakInput. It hides only the FDA switch and leaves
     * indiaComboSwitch at whatever visibility it had.
     */
    public static void showPakSuggestion(String pakName) {
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        fdaComboSwitch.setVisibility(View.GONE);
        pakInput.dismissDropDown();
        pakInput.setText(pakName);
        pakInput.showDropDown();
    }


    /**
     * Builds a comma-separated id list by appending each id with a trailing comma and then cutting
     * the last character. For tag ids 3 and 7 it builds "3,7," and returns "3,7". It needs at
     * least one tag, because an empty list leaves an empty string and an end index of -1.
     * refreshBrandResults calls it only when tags exist.
     */
    public String joinTagIds(List<Tag> tags) {
        String tagIds = "";
        for (Tag tag : tags) {
            tagIds += tag.id + ",";
        }
        tagIds = tagIds.substring(0, tagIds.length() - 1);
        return tagIds;
    }

    /**
     * Queries formulas whose names match the keyword. It swaps in a new adapter and opens the
     * drop-down only when there are matches. With null or no matches, the previous adapter and its
     * entries stay attached to brandInput.
     */
    public void loadBrandSuggestions(String brandKeyword) {
        ArrayList<TitledItem> searchResults = dbHelper.searchFormulasByName(brandKeyword);

        if (searchResults != null && searchResults.size() > 0) {
            brandSuggestionAdapter = new FormulaFilterAdapter<>(context, R.layout.item_autocomplete, R.id.autoCompleteItem, searchResults);
            brandInput.setAdapter(brandSuggestionAdapter);
            brandInput.showDropDown();
        }

    }
    /**
     * Recolors toggleLayout only when the dark theme preference is on. Otherwise the layout keeps
     * the color from its XML.
     */
    public void applyDarkBackground(Context context) {
        if (prefs.isDarkTheme()) {
            toggleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.darkBackgroundPrimary));

        }
    }
    /**
     * Must run after onCreate has set prefs, user, the database files, brandInput,
     * expandableLayout, tagGroup and toggleLayout, since it reads all of them. It decides which
     * brand panel is visible and attaches an empty adapter to the matching input. It also wires
     * item picks, tag deletion, the close and clear buttons, the sliding panel, and the FDA
     * combination switch.
     */
    public void bindViews() {

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        fdaInput = (AutoCompleteTextView) findViewById(R.id.autoCTV_fda);
        pakInput = (AutoCompleteTextView) findViewById(R.id.autoCTV_pak);
        indiaInput = (AutoCompleteTextView) findViewById(R.id.autoCTV_ind);


        indiaLayout = (LinearLayout) findViewById(R.id.ll_autoctv_ind);
        fdaLayout = (LinearLayout) findViewById(R.id.ll_autoctv_fda);
        pakLayout = (LinearLayout) findViewById(R.id.ll_autoctv_pak);
        fdaCloseIcon = (ImageView) findViewById(R.id.btn_closeFda);
        pakCloseIcon = (ImageView) findViewById(R.id.btn_closePak);
        indiaCloseIcon = (ImageView) findViewById(R.id.btn_closeind);
        fdaComboSwitch = (LabeledSwitch) findViewById(R.id.switch_fdacombination);
        indiaComboSwitch = (LabeledSwitch) findViewById(R.id.switch_indiacombination);


        productsRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_fdaproducts);
        noResultsText = (TextView) findViewById(R.id.txt_nofdabrandsfound);
        // One results list is shared by the FDA, pak and india searches. Whichever pick ran last
        // owns its adapter, and all of them toggle the same noResultsText.
        productsRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // isFdaBrands() takes precedence over the user's country. For countryId 167 or 101, whether the
        // matching local database file exists decides between the pak or india search panel and
        // the expandable brand panel. Any other countryId, or no user, leaves the toggle visible
        // with no click listener set here.
        if (prefs.isFdaBrands()) {
            toggleLayout.setVisibility(View.GONE);
            fdaLayout.setVisibility(View.VISIBLE);

        } else {

            if (user != null) {
                int countryId = user.countryId;

                if (countryId == 167) {
                    if (pharmaDbFile.exists()) {
                        toggleLayout.setVisibility(View.GONE);
                        pakLayout.setVisibility(View.VISIBLE);
                    } else {
                        toggleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Logged on each toggle tap before the panel opens or closes.
                                Log.e("clinicaltreatment", "Working");
                                expandableLayout.toggle();
                            }
                        });

                    }
                }
                else if (countryId == 101)
                {
                    if (indiaDbFile.exists()) {
                        toggleLayout.setVisibility(View.GONE);
                        indiaLayout.setVisibility(View.VISIBLE);
                    } else {
                        toggleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                expandableLayout.toggle();
                            }
                        });
                    }
                }
            }
        }


        // Called repeatedly while the panel animates. Work is done only on reaching EXPANDED, and
        // only when brandInput already holds text, so opening the panel refreshes the drop-down
        // for that text.
        expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float v, int state) {

                if (state == ExpandableLayout.State.EXPANDED) {
                    String brandKeyword = brandInput.getText().toString();
                    if (brandKeyword.length() > 0) {
                        loadBrandSuggestions(brandKeyword);
                        brandInput.showDropDown();
                    }


                }

            }
        });

        //Bind our adapter to AutoCompleteTextView

        if (prefs.isFdaBrands()) {
            // Mirrors the isFdaBrands test above, so the input given an adapter here is the one
            // whose layout was made visible. The adapter starts with an empty list.
            ArrayList<String> myList = new ArrayList<String>();
            fdaSuggestionAdapter = new TextFilterAdapter<>(context, R.layout.item_autocompletefda, R.id.autoCompleteItemFda, myList);
            fdaInput.setAdapter(fdaSuggestionAdapter);

        } else {
            if (user != null) {

                int countryId = user.countryId;

                if (countryId == 167) {

                    if (pharmaDbFile.exists()) {
                        // pakInput gets an adapter only when the database file exists, the same
                        // case that made pakLayout visible. Otherwise brandInput gets the empty
                        // formula adapter used by the expandable panel.
                        ArrayList<Choice> myList = new ArrayList<Choice>();
                        pakSuggestionAdapter = new MedicineSearchAdapter<>(context, R.layout.item_autocomplete_pak, R.id.autoCompleteItemPak, myList);
                        pakInput.setAdapter(pakSuggestionAdapter);
                    } else {
                        ArrayList<TitledItem> formulas = new ArrayList<TitledItem>();
                        brandSuggestionAdapter = new FormulaFilterAdapter<>(context, R.layout.item_autocomplete, R.id.autoCompleteItem, formulas);
                        brandInput.setAdapter(brandSuggestionAdapter);
                    }

                } else if (countryId == 101) {
                    // Same split for countryId 101: indiaInput gets its adapter when the file
                    // exists, and brandInput gets the formula adapter when it does not.
                    if (indiaDbFile.exists()) {
                        ArrayList<NameOption> myList = new ArrayList<NameOption>();
                        indiaSuggestionAdapter = new IndiaDrugFilterAdapter<>(context, R.layout.item_autocomplete_pak, R.id.autoCompleteItemPak, myList);
                        indiaInput.setAdapter(indiaSuggestionAdapter);
                    } else {
                        ArrayList<TitledItem> formulas = new ArrayList<TitledItem>();
                        brandSuggestionAdapter = new FormulaFilterAdapter<>(context, R.layout.item_autocomplete, R.id.autoCompleteItem, formulas);
                        brandInput.setAdapter(brandSuggestionAdapter);
                    }
                }
            }
        }
        // Listen to item clicks
        brandInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each picked formula becomes a deletable tag carrying the formula id that
                // joinTagIds sends to the brand query. The input is cleared for the next
                // formula, and brands are queried again against all tags.
                TitledItem param = (TitledItem) parent.getItemAtPosition(position);
                Tag tag = new Tag(param.title);
                tag.id = param.id;
                tag.isDeletable = true;
                tag.background = tagBackground;
                tagGroup.addTag(tag);
                brandInput.setText("");
                refreshBrandResults();
            }
        });
        // The picked ingredient string is passed to loadProducts. The field is cleared first, so
        // the next search starts empty.
        fdaInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fdaInput.setText("");

                String param = (String) parent.getItemAtPosition(position);
                loadProducts(param);
            }
        });


        pakInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pakInput.setText("");
                Choice param = (Choice) parent.getItemAtPosition(position);

                // pharmaDb is non-null here because pakInput gets an adapter only when the file
                // existed, which is also when onCreate opened the helper. A null list clears the
                // recycler and shows noResultsText, while an empty non-null list still gets an
                // adapter with no rows.
                ArrayList<com.lannofen.clinicaltreatmentpro.Models.Exam> data = pharmaDb.listSingleIngredientBrands(param.id);
                if (data != null) {
                    noResultsText.setVisibility(View.GONE);
                    pharmaProductAdapter = new com.lannofen.clinicaltreatmentpro.adapters.PakbrandAdapter(context, data);
                    productsRecyclerView.setAdapter(pharmaProductAdapter);
                } else {
                    productsRecyclerView.setAdapter(null);
                    noResultsText.setVisibility(View.VISIBLE);
                }
            }
        });

        indiaInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                indiaInput.setText("");
                NameOption param = (NameOption) parent.getItemAtPosition(position);

                // The combination switch selects combination brands or single-ingredient brands
                // for the picked ingredient. Both paths treat null as no results.
                if (indiaComboSwitch.isOn()) {
                    // indiaLibrary is opened in onCreate under the same file check that gave
                    // indiaInput its adapter, so it is set whenever a pick can happen here.
                    ArrayList<RecordData> data = indiaLibrary.searchBrandsByIngredientList(param.code);
                    if (data != null) {
                        noResultsText.setVisibility(View.GONE);
                        indiaProductAdapter = new IndiaBrandAdapter(context, data);
                        productsRecyclerView.setAdapter(indiaProductAdapter);
                    } else {
                        productsRecyclerView.setAdapter(null);
                        noResultsText.setVisibility(View.VISIBLE);
                    }
                } else {
                    ArrayList<RecordData> data= indiaLibrary.findBrandsByIngredient(param.code);
                    if (data!= null) {
                        noResultsText.setVisibility(View.GONE);
                        indiaProductAdapter = new IndiaBrandAdapter(context, data);
                        productsRecyclerView.setAdapter(indiaProductAdapter);
                    } else {
                        productsRecyclerView.setAdapter(null);
                        noResultsText.setVisibility(View.VISIBLE);
                    }
                }

            }
        });


        // Removes the tag from the view and then queries again. refreshBrandResults does nothing
        // once no tags remain, so the last deletion empties the brand list here instead.
        tagGroup.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(TagView tagView, Tag tag, int position) {
                tagView.remove(position);
                refreshBrandResults();
                if (tagView.getTags().size() == 0) {
                    if(brandAdapter!=null)
                    {
                        brandAdapter.items.clear();
                        brandAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

        closeButton = (Button) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only collapses. An already collapsed panel is left alone.
                if (expandableLayout.isExpanded())
                    expandableLayout.collapse();
            }
        });

        // After removeAll no tags remain, so refreshBrandResults returns without querying. The
        // explicit clear below is what empties the brand list, and it runs even when there were no
        // tags to remove.
        clearButton = (Button)findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tagGroup.getTags().size()>0)

                {
                    tagGroup.removeAll();
                    refreshBrandResults();
                }

                if(brandAdapter!=null)
                {
                    brandAdapter.items.clear();
                    brandAdapter.notifyDataSetChanged();
                }
            }
        });


        // The sliding search panel starts hidden. The show*Suggestion methods expand it, and the
        // close icons hide it again.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        SlidingUpPanelLayout.PanelSlideListener listener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // The action bar is hidden while the panel is fully expanded and shown for every
                // other state, including while it is dragging or collapsed.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED)
                    getSupportActionBar().hide();
                else
                    getSupportActionBar().show();
            }


        };
        slidingLayout.addPanelSlideListener(listener);

        // Close hides the panel completely rather than collapsing it, and sets the input's
        // keyboard action to Done.
        fdaCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                fdaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        });

        pakCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                pakInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        });

        indiaCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                indiaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        });

        // The switch starts from the saved preference, and the listener writes each toggle back to
        // prefs.
        fdaComboSwitch.setOn(prefs.isFdaCombinations());

        fdaComboSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {

                prefs.setFdaCombinations(isOn);

            }
        });

        // Runs last, after toggleLayout has been given its visibility and listeners above.
        applyDarkBackground(context);
    }


    @Override
    public void onBackPressed() {
        // Back first collapses an expanded sliding panel. Collapsing uses COLLAPSED, not HIDDEN,
        // so the next back press is not EXPANDED and goes on to finish the screen.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else {
            // Show the interstitial ad if it's loaded
            if (!AppUtils.isDateChecked && interstitialAd != null) {
                // interstitialAd stays null until a load succeeds, so a pending or failed load
                // skips the ad, and leaving happens either way.
                interstitialAd.show(this);
            }
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_treatment);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        // The disease arrives as a Serializable extra under "object", and its name is read at once
        // for AppUtils and the title, so the intent must carry it.
        disease = (Topic) getIntent().getSerializableExtra("object");
        AppUtils.diseaseName = disease.getName();
        getSupportActionBar().setTitle(disease.getName());

        // Set before prefs and the database helpers are created, because they and every later
        // method use context.
        context = Treatment.this;
        activity = Treatment.this;

        prefs = new com.lannofen.clinicaltreatmentpro.database.AppPreferences2(context);
        dbHelper = ContentDatabaseHelper.getInstance(context);
        userDatabase = DatabaseHelper.getInstance(context);
        // A null user skips both database file checks, so bindViews leaves the toggle in place
        // without setting a listener on it.
        user = userDatabase.getUser();

        if (user != null) {

            // pharmaDbFile and indiaDbFile are assigned only for their own countryId, and bindViews
            // reads each one only under the same country check. Keep that pairing. The helpers are
            // opened only when the file exists. When it does not, pharmaDb or indiaLibrary stays
            // null, bindViews shows the brand panel instead, and pakInput or indiaInput gets
            // no adapter.
            if (user.countryId == 167) {
                pharmaDbFile = new File(context.getDatabasePath("pharmabook.db").getAbsolutePath());
                if (pharmaDbFile.exists())
                    pharmaDb = PakBrandDatabaseHelper.getInstance(context);
            }

            if (user.countryId == 101) {
                indiaDbFile = new File(context.getDatabasePath("libraryind.db").getAbsolutePath());
                if (indiaDbFile.exists())
                    indiaLibrary = LibraryDatabaseHelper.getInstance(context);
            }

        }

        // Built once per create and shared by every tag added afterwards.
        tagBackground = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark_light));
        brandsRecyclerView = (RecyclerView) findViewById(R.id.brandsrecyclerview);
        brandsRecyclerView.setLayoutManager(new LinearLayoutManager(context));


        adView = (AdView) findViewById(R.id.adView);
        treatmentText = (TextView) findViewById(R.id.txt_treatment);
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandable_layout);
        tagGroup = (TagView) findViewById(R.id.tag_group);

        // brandInput and toggleLayout are found here because bindViews reads them and assumes they
        // are already set.
        brandInput = (AutoCompleteTextView) findViewById(R.id.autoCTV);
        toggleLayout = (RelativeLayout) findViewById(R.id.rl_toggleExpandable);


        // The disease's system id is the key for the chapter lookup below.
        int systemId = disease.getSystemId();


        if (disease != null) {
            // When no chapter matches the system id, treatmentText keeps the text from the layout.
            system = dbHelper.getSystemById(systemId);

            //set system name as chapter title
            if (system != null) {
                treatmentText.setText(system.getName());
            }
        }

        // initTreatmentList needs dbHelper and disease, and bindViews needs the views found above,
        // so both calls come last.
        initTreatmentList();
        bindViews();

        // Load the interstitial ad unless the date is checked
        if (!AppUtils.isDateChecked) {
            loadInterstitialAd();
        }
        // One view event is logged to Firebase with no bundle, and one is logged to Facebook.
        AnalyticsHelper.logFirebaseEvent(context, null, FirebaseAnalytics.Event.SELECT_CONTENT);
        AnalyticsHelper.logFacebookEvent(context, "fb_mobile_content_view");


    }
    /**
     * Loads asynchronously. interstitialAd is assigned only in onAdLoaded, and a failed load
     * leaves it as it was, so onBackPressed checks it for null.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(this, InterstitialAdManager.adUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.diseases, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The bookmark action saves the current disease. Every other item falls through to the
        // default handling.
        if (id == R.id.action_bookmark) {
            if (disease != null) {

                // The bookmark stores the disease name and the disease id.
                Question bookmark = new Question();
                bookmark.setName(disease.getName());
                bookmark.setDiseaseId(disease.getId());

                // A positive status from addBookmark is reported as saved. Zero or a negative
                // value is reported as already bookmarked.
                long status = dbHelper.addBookmark(bookmark);

                //check insert status
                if (status > 0)
                    Toast.makeText(context, "Diseases bookmarked sccessfully", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "Diseases already bookmarked", Toast.LENGTH_LONG).show();
            }

            return true;
        } else
            return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through onBackPressed, so an expanded panel collapses and
        // the ad logic runs as for the back key.
        onBackPressed();
        return true;
    }
    /**
     * Queries brands for the current formula tags using three inputs: the ids joined by
     * joinTagIds, the tag count, and a country filter of "0, " plus the saved country id. With
     * tags 3 and 7 and a saved country id of 5, it passes "3,7", 2 and "0, 5". A non-empty result
     * gets a fresh BrandAdapter, and an empty or null result clears the existing one. With no tags
     * nothing happens.
     */
    public void refreshBrandResults() {

        if (tagGroup.getTags().size() > 0) {

            String tagIds = joinTagIds(tagGroup.getTags());
            int numberOfFormulas = tagGroup.getTags().size();
            String countryFilter ="0, "+prefs.getCountryId();
            ArrayList<Station> brands = dbHelper.listBrandsByFormulas(tagIds, numberOfFormulas, countryFilter);

            if (brands != null && brands.size() > 0) {
                brandAdapter = new BrandAdapter(context, brands, new BrandAdapter.BrandClickListener() {
                    @Override
                    public void onBrandClick(Station data) {
                        // A tapped brand opens its details screen, with the brand id passed under
                        // the key "brandid".
                        Intent intent = new Intent(context, BrandDetailsActivity.class);
                        intent.putExtra("brandid",data.id);
                        startActivity(intent);
                    }
                });
                brandsRecyclerView.setAdapter(brandAdapter);
            } else {
                if(brandAdapter!=null)
                {
                    brandAdapter.items.clear();
                    brandAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Lists FDA products for the picked ingredient. Results replace the adapter, set the keyboard
     * action to Done and show the recycler. Null or empty results hide the recycler and show
     * noResultsText, leaving the old adapter attached but out of sight.
     */
    public void loadProducts(String fda) {
        ArrayList<FdaProduct> products = dbHelper.listFdaProductsByIngredient(fda);
        if (products != null && products.size() > 0) {
            // Logs the result count at error level under the app tag.
            Log.e("clinicaltreatment", "Products: " + products.size());

            productAdapter = new FdaProductAdapter(products, context);
            productsRecyclerView.setAdapter(productAdapter);
            fdaInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            noResultsText.setVisibility(View.GONE);
            productsRecyclerView.setVisibility(View.VISIBLE);

        } else {
            noResultsText.setVisibility(View.VISIBLE);
            productsRecyclerView.setVisibility(View.GONE);
        }

    }
}
