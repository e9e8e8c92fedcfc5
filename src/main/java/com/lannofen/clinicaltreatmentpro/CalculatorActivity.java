/*
 * Shows the calculators in three tabs, but first asks the calculator database for its version. A
 * null version means the bundled database is not in place yet. In that case DatabaseCopyTask
 * copies it from assets and is given setupTabs as its completion callback. Otherwise the tabs are
 * built at once, so onCreate itself makes at most one path toward setupTabs.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lannofen.clinicaltreatmentpro.adapters.CalculatorPagerAdapter;
import com.lannofen.clinicaltreatmentpro.database.CalculatorDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.tasks.DatabaseCopyTask;

/**
 * Calculators with three tabs: categories, all and bookmarks. The first time it opens, it copies
 * the bundled calc_v4.db out of assets before building the tabs.
 */
public class CalculatorActivity extends AppCompatActivity {

    Context context;

    /**
     * Page positions 0, 1 and 2 follow the order of the addFragment calls, and setupWithViewPager
     * takes each tab's label from the adapter's getPageTitle.
     */
    public void setupTabs() {
        CalculatorPagerAdapter pagerAdapter = new CalculatorPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(CalcCategoryFragment.newInstance(), "Category");
        pagerAdapter.addFragment(CalcAllFragment.newInstance(), "All");
        pagerAdapter.addFragment(CalcBookmarkFragment.newInstance(), "Bookmark");
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Calculators");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        context = this;

        // copy the bundled calc_v4.db first if it is not available yet
        if (CalculatorDatabaseHelper.getInstance(context).getDbVersion() != null) {
            setupTabs();
        } else {
            // setupTabs is passed as a callback instead of being called here, so on this path the
            // tabs are not built until the copy task calls it.
            new DatabaseCopyTask(this, "calc_v4.db", this::setupTabs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back and leaves to the previous screen. Returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }
}
