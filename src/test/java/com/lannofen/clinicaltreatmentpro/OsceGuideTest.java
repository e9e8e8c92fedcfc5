/*
 * Robolectric tests of the OSCE guide over osceguide.db. Setup drops the cached helper, copies the
 * file and inserts two sections, two titles and one escaped HTML body before opening the sections
 * screen. page selects a ViewPager page, settles it and returns its fragment view; these tests use
 * 0 for sections, 1 for search and 2 for bookmarks. ToolsData.follow goes one screen deeper from a
 * list row into the activity it starts. The tests cover the path from sections to titles to
 * station, bookmarking, clearing bookmarks and search length.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lannofen.clinicaltreatmentpro.adapters.TabPagerAdapter;
import com.lannofen.clinicaltreatmentpro.database.OsceGuideDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OsceGuideTest {
    OscesectionsActivity screen;

    @Before
    public void openWithStations() throws Exception {
        ToolsData.forget(OsceGuideDatabaseHelper.class);
        ToolsData.copied("osceguide.db");
        // The body is stored entity-escaped, and the station screen is expected to show it
        // decoded.
        ToolsData.sql("osceguide.db",
                "INSERT INTO osce_sections VALUES (1,'Cardiology',1,'heart'),(2,'Neurology',2,'brain')",
                "INSERT INTO osce_titles VALUES (5,'Chest pain history',1,1),(6,'Cranial nerves',1,2)",
                "INSERT INTO osce_bodies VALUES (1,'&lt;p&gt;Ask about the onset&lt;/p&gt;',5)");
        screen = Robolectric.buildActivity(OscesectionsActivity.class).setup().get();
        AppDriver.settleBackground();
    }

    View page(int index) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        AppDriver.settleBackground();
        return ((TabPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }


    @Test
    public void aSectionsTitleOpensItsStationWhichIsBookmarkedOnce() {
        // The first hop goes from the first section row to its titles, and the second from the
        // first title to its station.
        OsctitlesActivity titles = ToolsData.follow(screen, page(0).findViewById(R.id.recyclerview), R.id.txt_osce_sec_name, OsctitlesActivity.class);
        assertEquals("Cardiology", titles.getSupportActionBar().getTitle());
        OsceviewActivity station = ToolsData.follow(titles, titles.findViewById(R.id.recyclerview), R.id.txt_osce_title_name, OsceviewActivity.class);
        assertEquals("Chest pain history", station.getSupportActionBar().getTitle());
        WebView web = station.findViewById(R.id.webview);
        // The escaped body appears decoded and wrapped in a body element in the loaded HTML.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body><p>Ask about the onset</p></body>"));
        // The change-view control switches the web view to a wide viewport.
        station.findViewById(R.id.container_changeview).performClick();
        assertTrue(web.getSettings().getUseWideViewPort());
        station.findViewById(R.id.container_bookmark).performClick();
        assertEquals("Bookmark added successfully", ShadowToast.getTextOfLatestToast());
        // Bookmarking the same station twice gives the already-added toast.
        station.findViewById(R.id.container_bookmark).performClick();
        assertEquals("Bookmark already added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarksAreListedAndClearedAfterTheConfirm() {
        // The bookmark is inserted straight into the table, so the bookmarks page has one row
        // without going through a station.
        ToolsData.sql("osceguide.db", "INSERT INTO bookmarks (title, title_id, sectionname, section_id) VALUES ('Cranial nerves',6,'Neurology',2)");
        View bookmarks = page(2);
        assertEquals("Total 1 bookmarks listed", ((TextView) bookmarks.findViewById(R.id.txt_details)).getText().toString());
        bookmarks.findViewById(R.id.img_clearall).performClick();
        // Clearing happens only after the positive button of the confirm dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settleBackground();
        assertEquals("No bookmarks found", ((TextView) bookmarks.findViewById(R.id.txt_status)).getText().toString());
    }

    @Test
    public void searchFindsTitlesFromThreeLetters() {
        View search = page(1);
        ((TextView) search.findViewById(R.id.txt_search)).setText("cra");
        AppDriver.settleBackground();
        View row = ((RecyclerView) search.findViewById(R.id.recyclerview)).getChildAt(0);
        assertEquals("Cranial nerves", ((TextView) row.findViewById(R.id.txt_osce_title_name)).getText().toString());
        assertEquals("Neurology", ((TextView) row.findViewById(R.id.txt_osce_section)).getText().toString());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // a search done, its list not shown yet when the text is shortened
        ((TextView) search.findViewById(R.id.txt_search)).setText("ches");
        ((TextView) search.findViewById(R.id.txt_search)).setText("ch");
        AppDriver.settleBackground();
        assertEquals(View.GONE, search.findViewById(R.id.recyclerview).getVisibility());
    }
}
