/*
 * Shows the "Systems" screen: a RecyclerView driven by TopBottomAdapter, with expandable items,
 * sticky headers, dragging and a fast scroller, plus a banner ad. onCreate sets context and
 * userPrefs before calling setupRecycler, because the setup reads the collapse preference and
 * builds the divider from context. Ads load only while the shared AppUtils.isDateChecked flag is
 * false. LoginmainActivity sets that flag when the stored subscription is unexpired, and onResume
 * checks it again each time the screen comes back.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lannofen.clinicaltreatmentpro.adapters.TopBottomAdapter;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.FeatureFlags;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flipview.FlipView;

public class MainActivity extends AppCompatActivity {
    Context context;
    ContentDatabaseHelper database;
    TopBottomAdapter adapter;
    RecyclerView recyclerView;
    com.lannofen.clinicaltreatmentpro.database.AppPreferences2 userPrefs;
    AdView adView;
    LinearLayout adContainer;

    /**
     * Any exception during adapter or view setup is caught and reported only as a toast.
     */
    private void setupRecycler() {
        try {
            // Initialize the adapter.
            adapter = new TopBottomAdapter() { };
            adapter.addListener(this);
            // Items are set to expand at start-up; after that, the collapse-systems preference,
            // when enabled, collapses all of them.
            adapter.expandItemsAtStartUp()
                    .setAutoCollapseOnExpand(false)
                    .setAutoScrollOnExpand(true)
                    .setAnimateToLimit(Integer.MAX_VALUE)
                    .setNotifyMoveOfFilteredItems(true)
                    .setAnimationOnForwardScrolling(FeatureFlags.animateOnForwardScrolling)
                    .setAnimationOnReverseScrolling(true);

            if(userPrefs.isCollapseSystems()){
                adapter.collapseAll();
            }
            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(createLayoutManager());
            recyclerView.setAdapter(adapter);

            // Also make some performance improvement
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

            // Add custom divider
            recyclerView.addItemDecoration(new eu.davidea.flexibleadapter.common.FlexibleItemDecoration(context).withDivider(R.drawable.divider));

            // Reference the Fast Scroll View from main layout
            FastScroller scroller = findViewById(R.id.fast_scroller);
            // Fast scrolling, dragging by long press or by handle, and sticky headers are enabled
            // after the adapter is attached to the RecyclerView.
            adapter.setFastScroller(scroller);
            adapter.setLongPressDragEnabled(true).setHandleDragEnabled(true).setStickyHeaders(true);
        } catch (Exception e) {
            Toast.makeText(context, "An error occured while fetching data", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns a smooth-scrolling linear layout manager; it is protected so a subclass can supply
     * another one.
     */
    protected LinearLayoutManager createLayoutManager() {
        return new SmoothScrollLinearLayoutManager(context);
    }




    /**
     * Makes the banner visible and requests a new ad on every call, so onResume loads a fresh ad
     * each time the activity returns while the flag is false.
     */
    public void loadAd(){
        adView = findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Systems");
        context = this;
        adContainer = findViewById(R.id.ll_adview);
        adView = findViewById(R.id.adView);

        database = ContentDatabaseHelper.getInstance(context);
        userPrefs = new com.lannofen.clinicaltreatmentpro.database.AppPreferences2(context);
        // The FlipView layout animation delay is reset just before the list is built and stopped
        // right after.
        FlipView.resetLayoutAnimationDelay(true, 1000L);
        setupRecycler();
        FlipView.stopLayoutAnimation();
        if (!AppUtils.isDateChecked) {
            loadAd();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Once the flag is true, the banner is hidden instead of loaded.
        if (!AppUtils.isDateChecked) {
            loadAd();
        } else {
            if (AppUtils.isDateChecked) {
                adView.setVisibility(View.GONE);
            }
        }
    }




    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


}
