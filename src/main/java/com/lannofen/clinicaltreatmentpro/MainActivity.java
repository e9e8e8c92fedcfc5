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
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper3;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flipview.FlipView;

public class MainActivity extends AppCompatActivity {
    Context context;
    DatabaseHelper3 inboxRepository;
    TopBottomAdapter adapter;
    RecyclerView recyclerView;
    com.lannofen.clinicaltreatmentpro.database.AppPreferences2 userPrefs;
    AdView adView;
    LinearLayout adContainer;

    private void setupRecycler() {
        try {
            // Initialize the adapter.
            adapter.E0(this);
            adapter.e1()
                    .t2(false)
                    .u2(true)
                    .s2(Integer.MAX_VALUE)
                    .x2(true)
                    .e0(FeatureFlags.featureEnabled)
                    .d0(true);

            if(userPrefs.isCollapseSystems()){
                adapter.U0();
            }
            recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(createLayoutManager());
            recyclerView.setAdapter(adapter);

            // Also make some performance improvement
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.e_2());

            // Add custom divider
            recyclerView.h(new eu.davidea.flexibleadapter.common.a_2(context).s(R.drawable.divider));

            // Reference the Fast Scroll View from main layout
            FastScroller scroller = findViewById(R.id.fast_scroller);
            adapter.U(scroller);
            adapter.w2(true).v2(true).y2(true);
        } catch (Exception e) {
            Toast.makeText(context, "An error occured while fetching data", Toast.LENGTH_LONG).show();
        }

    }

    protected LinearLayoutManager createLayoutManager() {
        return new SmoothScrollLinearLayoutManager(context);
    }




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

        inboxRepository = DatabaseHelper3.getInstance(context);
        userPrefs = new com.lannofen.clinicaltreatmentpro.database.AppPreferences2(context);
        FlipView.B(true, 1000L);
        setupRecycler();
        FlipView.G();
        if (!AppUtils.isDateChecked) {
            loadAd();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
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
