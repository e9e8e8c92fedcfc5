/*
 * Robolectric tests of IndiaBrandSearchActivity over a libraryind.db with one folder and two brand
 * rows, created together with the screen before each test. Brand search matches titles, while the
 * drug switch searches by ingredient: the single-ingredient search finds only the first brand and
 * the combination search finds both. Ingredient titles show brackets where the stored text has
 * parentheses. The details screen reads form, strength, packing and price from the body JSON.
 */
package com.lannofen.clinicaltreatmentpro.brands;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.IndiaBrandSearchActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndiaBrandsTest {
    /**
     * Expected row texts of the two brands in the "|"-separated form the text helpers return.
     */
    static final String DOLO = "Dolo 650|Paracetamol [650mg]| Tablet |Micro Labs|";
    static final String DOLO_COLD = "Dolo Cold|Paracetamol [500mg] + Phenylephrine [10mg]| Tablet | Syrup |Micro Labs|";
    IndiaBrandSearchActivity screen;

    @Before
    public void libraryind() {
        // The second brand has "7 9" in both ingredient columns, so ingredient 7 finds it only in
        // combination mode.
        LibraryFiles.create("libraryind.db",
                "CREATE TABLE pharma_folders(id TEXT, title TEXT, type INTEGER)",
                "CREATE TABLE pharma_brand(_id TEXT, title TEXT, ingredient TEXT, ingredient_title TEXT, ingredient_list TEXT,"
                        + " dosage_types TEXT, manufacturer TEXT, body_encrypt TEXT)",
                "INSERT INTO pharma_folders VALUES ('7', 'Paracetamol', 1)",
                "INSERT INTO pharma_brand VALUES ('b1', 'Dolo 650', '7', 'Paracetamol (650mg)', '7', '[\"Tablet\"]', 'Micro Labs',"
                        + " '[{\"dose\":\"650mg\",\"dose_type\":\"Tablet\",\"quantity\":\"15 tablets\",\"price\":{\"value\":\"30.9\"}}]'),"
                        + " ('b2', 'Dolo Cold', '7 9', 'Paracetamol (500mg) + Phenylephrine (10mg)', '7 9', '[\"Tablet\",\"Syrup\"]', 'Micro Labs', '[]')");
        screen = Robolectric.buildActivity(IndiaBrandSearchActivity.class).setup().get();
    }

    @Test
    public void searchesBrandTitlesAndShowsTheVariants() {
        ((EditText) screen.findViewById(R.id.txt_searchbrand)).setText("Dolo");
        AppDriver.settleBackground();
        assertEquals("Search|Search by drug|Dolo|" + DOLO + DOLO_COLD, LibraryFiles.texts(screen));

        // The detail row takes dose_type, dose, quantity and price.value from the brand's JSON
        // body.
        assertEquals("Dolo 650|Paracetamol [650mg]|Micro Labs|Form|Strength|Packing|Price|Tablet|650mg|15 tablets|30.9|",
                LibraryFiles.texts(LibraryFiles.clickAndFollow(screen, "Dolo 650")));
    }

    @Test
    public void singleIngredientSearchMatchesTheIngredientAndCombinationSearchItsList() {
        ((LabeledSwitch) screen.findViewById(R.id.switch_drugorbrand)).setOn(true);
        AutoCompleteTextView drug = screen.findViewById(R.id.autoctv_search_drug);
        // Picking the suggestion for the typed prefix lists that drug's brands in the recycler
        // view.
        TestApp.pick(drug, "Parac");
        assertEquals(DOLO, TestApp.texts(screen.findViewById(R.id.recycler_view)));

        ((LabeledSwitch) screen.findViewById(R.id.switch_combination)).setOn(true);
        TestApp.pick(drug, "Parac");
        assertEquals(DOLO + DOLO_COLD, TestApp.texts(screen.findViewById(R.id.recycler_view)));
    }

    @Test
    public void aDrugsBrandsShowAfterABrandSearchFoundNone() {
        ((EditText) screen.findViewById(R.id.txt_searchbrand)).setText("Xyz");
        AppDriver.settleBackground();
        ((LabeledSwitch) screen.findViewById(R.id.switch_drugorbrand)).setOn(true);
        TestApp.pick(screen.findViewById(R.id.autoctv_search_drug), "Parac");
        assertEquals(DOLO, TestApp.texts(screen.findViewById(R.id.recycler_view)));
    }
}
