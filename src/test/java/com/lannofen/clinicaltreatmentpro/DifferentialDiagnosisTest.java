/*
 * Robolectric tests of the differential-diagnosis screen DdxsystemsActivity and its three
 * ViewPager tabs: systems, search and bookmarks. Each test resets TreatmentDatabaseHelper. The
 * first test lets the screen copy ddx.db and then inserts rows, so the search must read the
 * database when the query is typed. The second copies and seeds before opening, so the lists built
 * at startup already hold the rows. Rows are followed into the subsystem list and the body view.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lannofen.clinicaltreatmentpro.adapters.DdxPagerAdapter;
import com.lannofen.clinicaltreatmentpro.database.TreatmentDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DifferentialDiagnosisTest {
    /**
     * One system (1), one subsystem (10) under it, and one HTML body for subsystem 10.
     */
    static final String[] ROWS = {
            "INSERT INTO ddxsystems VALUES (1,'Cardiovascular','heart','Heart and vessels')",
            "INSERT INTO ddxsubsystems VALUES (10,'Chest pain','Chest pain',1)",
            "INSERT INTO ddxbodies VALUES (1,'<p>Think of the heart first</p>',10)"};
    DdxsystemsActivity screen;

    @Before
    public void fresh() {
        ToolsData.forget(TreatmentDatabaseHelper.class);
    }

    void open() {
        screen = Robolectric.buildActivity(DdxsystemsActivity.class).setup().get();
        AppDriver.settleBackground();
    }

    View page(int index) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        AppDriver.settleBackground();
        return ((DdxPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aSearchedSubsystemShowsItsBodyAndIsBookmarked() {
        // Rows go in after opening, so the search tab must query ddx.db at search time rather than
        // rely on what was loaded at startup.
        open();   // the first opening copies ddx.db from the assets
        ToolsData.sql("ddx.db", ROWS);
        View search = page(1);
        ((TextView) search.findViewById(R.id.txt_search)).setText("che");
        AppDriver.settleBackground();
        DdxbodyviewActivity body = ToolsData.follow(screen, search.findViewById(R.id.recyclerview), R.id.txt_ddx_subsys_name, DdxbodyviewActivity.class);
        assertEquals("Chest pain", body.getSupportActionBar().getTitle());
        // The HTML body is shown as text without its tags; trim() removes any surrounding
        // whitespace.
        assertEquals("Think of the heart first", text(body.findViewById(android.R.id.content), R.id.txt_body).trim());
        body.findViewById(R.id.btn_bookmark).performClick();
        assertEquals("Bookmark added successfully", ShadowToast.getTextOfLatestToast());
        // Once the bookmark is added, the same button switches to the remove-bookmark text.
        assertEquals(body.getString(R.string.remove_bookmark), text(body.findViewById(android.R.id.content), R.id.btn_bookmark));
    }

    @Test
    public void aSystemListsItsSubsystemsAndBookmarksShowTheirNames() throws Exception {
        ToolsData.copied("ddx.db");
        ToolsData.sql("ddx.db", ROWS);
        // The bookmark row exists before opening, so the bookmark tab must list it at once.
        ToolsData.sql("ddx.db", "INSERT INTO bookmarks VALUES ('Chest pain',1,10)");
        open();
        DdxsubsystemActivity subsystems = ToolsData.follow(screen, page(0).findViewById(R.id.recyclerview), R.id.txt_ddx_system_name, DdxsubsystemActivity.class);
        assertEquals("Cardiovascular", subsystems.getSupportActionBar().getTitle());
        // The list has been laid out by setup(), so the first child is the first bound row.
        View row = ((RecyclerView) subsystems.findViewById(R.id.recyclerview)).getChildAt(0);
        assertEquals("Chest pain", text(row, R.id.txt_ddx_subsys_name));
        View bookmark = ((RecyclerView) page(2).findViewById(R.id.recyclerview)).getChildAt(0);
        assertEquals("Chest pain", text(bookmark, R.id.txt_ddx_subsys_name));
        // The bookmark row also shows the name of its parent system.
        assertEquals("Cardiovascular", text(bookmark, R.id.txt_ddx_subsys_system));
    }
}
