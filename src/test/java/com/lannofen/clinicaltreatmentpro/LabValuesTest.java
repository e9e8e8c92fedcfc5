/*
 * Robolectric tests of the lab values screen, a ViewPager whose pages these tests use as 0
 * categories, 1 a category's labs, 2 search and 3 bookmarks. Setup drops the cached helper, copies
 * labvalues.db and inserts two categories and three labs before the screen opens, so the first
 * load sees them. page selects a page, settles background loading and returns that fragment's
 * view. The tests then tap rows, rebind holders, bookmark and search through those page views.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lannofen.clinicaltreatmentpro.adapters.LabValuesPagerAdapter;
import com.lannofen.clinicaltreatmentpro.database.LabValuesDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LabValuesTest {
    LabvaluesActivity screen;
    ViewPager pager;

    @Before
    public void openWithLabs() throws Exception {
        // Forgetting comes before the copy so a new helper opens the fresh file.
        ToolsData.forget(LabValuesDatabaseHelper.class);
        ToolsData.copied("labvalues.db");
        ToolsData.sql("labvalues.db",
                "INSERT INTO categories VALUES (1,'Hematology','blood','Hb, WBC'),(2,'Chemistry','flask','Glucose')",
                "INSERT INTO labvalues VALUES (1,'Hb','Hb','Hemoglobin','hemoglobin','120-160 g/L','12-16 g/dL','<70 g/L','Oxygen carrier','Anemia','Polycythemia','0',1)",
                "INSERT INTO labvalues VALUES (3,'Hct','Hct','Hematocrit','hematocrit','0.36-0.46','36-46%','0',NULL,'Anemia','Polycythemia','0',1)",
                "INSERT INTO labvalues VALUES (2,'Glucose','Glucose','Blood glucose','sugar','3.9-5.5 mmol/L','70-100 mg/dL','0','Fasting','N/A','Diabetes','Fast 8 hours',2)");
        // The activity is built only after the inserts so its first query returns the seeded rows.
        screen = Robolectric.buildActivity(LabvaluesActivity.class).setup().get();
        pager = screen.findViewById(R.id.viewpager);
        AppDriver.settleBackground();
    }

    View page(int index) {
        pager.setCurrentItem(index);
        AppDriver.settleBackground();
        // The fragment's view exists only after the pager has created the page, so the page is
        // selected and settled first.
        return ((LabValuesPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryShowsItsLabsWhichAreBookmarkedOnce() {
        RecyclerView categories = page(0).findViewById(R.id.recyclerview_category);
        // Chemistry comes first even though Hematology was inserted first, so the categories are
        // listed by name.
        assertEquals("Chemistry", text(categories.getChildAt(0), R.id.txt_lv_category));
        ToolsData.tap(categories.getChildAt(1).findViewById(R.id.txt_lv_category));
        AppDriver.settleBackground();
        // Tapping a category moves the pager to the labs page.
        assertEquals(1, pager.getCurrentItem());
        View labs = page(1);
        assertEquals("Hematology", text(labs, R.id.txt_category));
        View hb = ((RecyclerView) labs.findViewById(R.id.recyclerview)).getChildAt(0);
        assertEquals("Hb", text(hb, R.id.txt_lv_documentname));
        RecyclerView list = labs.findViewById(R.id.recyclerview);   // Hb's row scrolled into the place of Hct, which has no description
        list.getAdapter().bindViewHolder(list.getChildViewHolder(hb), 1);
        // Hct's description is NULL and shows as empty text, so rebinding must clear Hb's
        // description.
        assertEquals("", text(hb, R.id.txt_lv_description));
        // The holder is bound back to Hb so the bookmark click acts on Hb.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(hb), 0);
        hb.findViewById(R.id.btn_lvdocument_bookmark).performClick();
        assertEquals("Lab bookmarked successfully", ShadowToast.getTextOfLatestToast());
        // A second bookmark of the same lab is refused with a different toast.
        hb.findViewById(R.id.btn_lvdocument_bookmark).performClick();
        assertEquals("Lab is already bookmarked", ShadowToast.getTextOfLatestToast());

        // The bookmarks page lists Hb with its delete button shown.
        View bookmarked = ((RecyclerView) page(3).findViewById(R.id.recyclerview)).getChildAt(0);
        assertEquals("Hb", text(bookmarked, R.id.txt_lv_documentname));
        assertEquals(View.VISIBLE, bookmarked.findViewById(R.id.btn_lvdocument_bookmark_delete).getVisibility());
    }

    @Test
    public void aFailedCopySaysSo() {
        // The helper is forgotten again so the new screen attempts its own copy.
        ToolsData.forget(LabValuesDatabaseHelper.class);
        java.io.File file = screen.getDatabasePath("labvalues.db");
        file.delete();
        // A directory in place of the file makes the copy fail.
        file.mkdir();   // the copy cannot write there
        LabvaluesActivity failed = Robolectric.buildActivity(LabvaluesActivity.class).setup().get();
        AppDriver.settleBackground();
        // The status text is found from the content root because that activity has no page view to
        // search.
        assertEquals("Copying files failed.", text(failed.findViewById(android.R.id.content), R.id.txt_status));
    }

    @Test
    public void findSearchesTheLabNames() {
        View find = page(2);
        ((TextView) find.findViewById(R.id.txt_search)).setText("gluc");
        AppDriver.settleBackground();
        RecyclerView found = find.findViewById(R.id.recyclerview);
        assertEquals(1, found.getAdapter().getItemCount());
        // The conventional range is shown first, with the SI range in brackets.
        assertEquals("Reference Values: 70-100 mg/dL[Sl units: 3.9-5.5 mmol/L]", text(found.getChildAt(0), R.id.txt_lv_refrencevalues));
    }
}
