/*
 * Robolectric tests of the calculator screen. Each test resets CalculatorDatabaseHelper first;
 * open() then copies calc_v4.db, seeds it and only afterwards starts CalculatorActivity, so the
 * screen loads the seeded rows. Tests move through the ViewPager with page(), where tab 0 lists
 * categories, tab 1 lists all calculators with a search box, and tab 2 lists bookmarks. From those
 * tabs they follow rows into CalcCategorizedActivity and CalcViewActivity, checking titles, field
 * text, bookmarking and filtering.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lannofen.clinicaltreatmentpro.adapters.CalculatorPagerAdapter;
import com.lannofen.clinicaltreatmentpro.database.CalculatorDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {
    /**
     * Kept so a test can pause, stop and restart the same activity instance.
     */
    ActivityController<CalculatorActivity> controller;
    CalculatorActivity screen;

    @Before
    public void fresh() {
        ToolsData.forget(CalculatorDatabaseHelper.class);
    }

    void open() throws Exception {
        // The file must exist before rows can be inserted, and rows must be in place before the
        // activity is built. Kidney (7) links to document 20 and Liver (8) to document 21;
        // document 22 belongs to no category. Only document 20 has fields: Formula (viewfield 1)
        // and Notes (viewfield 2).
        ToolsData.copied("calc_v4.db");
        ToolsData.sql("calc_v4.db",
                "INSERT INTO indexitem VALUES (7,'Kidney',2),(8,'Liver',2)",
                "INSERT INTO document VALUES (20,11763,'Creatinine clearance'),(21,11763,'Heart score'),(22,11763,'Hypertension stage')",
                "INSERT INTO indexitem_document VALUES (7,20),(8,21)",
                "INSERT INTO viewfield VALUES (1,'Formula',35031,1),(2,'Notes',35031,2)",
                "INSERT INTO field VALUES (20,1,'(140 - age) x weight / (72 x creatinine)'),(20,2,'Multiply by 0.85 for women')");
        // setup() runs create, start and resume. Background loading is then settled so the lists
        // are filled before any assertion.
        controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
        screen = controller.get();
        AppDriver.settleBackground();
    }

    /**
     * Selecting the tab and settling lets the fragment create its view; before that, getView()
     * could still be null.
     */
    View page(int index) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        AppDriver.settleBackground();
        return ((CalculatorPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void theFirstOpeningCopiesTheDatabaseThenShowsTheTabs() {
        // No open() here, so the activity has to copy the database itself on this first opening.
        // The helper must then report version 4.
        screen = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        AppDriver.settleBackground();
        assertEquals(3, ((TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
        assertEquals(4, CalculatorDatabaseHelper.getInstance(screen).getDbVersion().version);
    }

    @Test
    public void aCategorysCalculatorShowsItsFieldsAndIsBookmarkedOnce() throws Exception {
        open();
        // Kidney is the first category row. Its list holds only Creatinine clearance, because
        // document 20 is the one linked to index item 7.
        CalcCategorizedActivity category = ToolsData.follow(screen, page(0).findViewById(R.id.recyclerview), R.id.txt_calcname, CalcCategorizedActivity.class);
        assertEquals("Kidney", category.getSupportActionBar().getTitle());
        CalcViewActivity calculator = ToolsData.follow(category, category.findViewById(R.id.recyclerview), R.id.txt_calcname, CalcViewActivity.class);
        assertEquals("Creatinine clearance", calculator.getSupportActionBar().getTitle());
        // Each field is shown as its viewfield title, a newline and its value, in viewfield order
        // (Formula, then Notes), with a blank line between fields. trim() discards leading or
        // trailing whitespace.
        assertEquals("Formula\n(140 - age) x weight / (72 x creatinine)\n\nNotes\nMultiply by 0.85 for women",
                ((TextView) calculator.findViewById(R.id.txt_content)).getText().toString().trim());
        calculator.findViewById(R.id.btn_bookmark).performClick();
        assertEquals("Bookmark added successfully", ShadowToast.getTextOfLatestToast());
        // A second click on the same calculator must not add a duplicate, so the bookmark tab ends
        // with exactly one row.
        calculator.findViewById(R.id.btn_bookmark).performClick();
        assertEquals("Bookmark already added", ShadowToast.getTextOfLatestToast());
        RecyclerView bookmarks = page(2).findViewById(R.id.recyclerview);
        assertEquals(1, bookmarks.getAdapter().getItemCount());
    }

    @Test
    public void aCalculatorBookmarkedFromTheAllTabIsListedOnReturnToTheBookmarkTab() throws Exception {
        open();
        // The bookmark tab is built first, while it is still empty, so that later its existing
        // view must be refreshed rather than recreated.
        View bookmarkTab = page(2);
        assertEquals("Bookmark list empty", ((TextView) bookmarkTab.findViewById(R.id.txt_status)).getText().toString());
        View all = page(1);
        // Stopping the calculator screen imitates another activity coming to the front while the
        // bookmark is added.
        controller.pause().stop();
        ToolsData.follow(screen, all.findViewById(R.id.recyclerview), R.id.txt_calcname, CalcViewActivity.class).findViewById(R.id.btn_bookmark).performClick();
        controller.restart().resume();
        // After restart and resume, the same view object must show the new bookmark: the list
        // visible, the empty-status text gone, and one row.
        assertSame(bookmarkTab, page(2));
        RecyclerView bookmarks = bookmarkTab.findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, bookmarks.getVisibility());
        assertEquals(View.GONE, bookmarkTab.findViewById(R.id.txt_status).getVisibility());
        assertEquals(1, bookmarks.getAdapter().getItemCount());
    }

    @Test
    public void theListIsFilteredFromTheThirdTypedLetter() throws Exception {
        open();
        View all = page(1);
        EditText search = all.findViewById(R.id.calc_txt_search);
        RecyclerView list = all.findViewById(R.id.recyclerview);
        // With two letters the list still shows all 3 documents, including document 22, which has
        // no category. The third letter "p" narrows it to Hypertension stage alone.
        search.append("h");
        search.append("y");
        assertEquals(3, list.getAdapter().getItemCount());
        search.append("p");
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
