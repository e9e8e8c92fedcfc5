/*
 * Exercises the brand search screen against a small library database that is rewritten before each
 * test: two ingredient folders, three brands whose Ingredients column holds folder ids separated
 * by spaces, and items with prices. Setup turns the drug/brand switch on and picks an ingredient
 * by typing a prefix, so every test starts from a search by drug for folder 12. The tests then
 * read the joined screen texts to check the result list, the details screen one click away, the
 * combination filter, and the empty result when the library file is gone.
 */
package com.lannofen.clinicaltreatmentpro.brands;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.TestApp;
import com.lannofen.clinicaltreatmentpro.SearchPakBrandActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PakBrandsTest {
    SearchPakBrandActivity screen;

    @Before
    public void pharmabook() {
        // Brand 7 lists id 120, not 12, and it appears in neither expected list, so these tests
        // hold the drug search to whole ids rather than a text prefix of the Ingredients column.
        LibraryFiles.create("pharmabook.db",
                "CREATE TABLE pharma_folders(id TEXT, title TEXT, type INTEGER)",
                "CREATE TABLE pak_brands(BrandId INTEGER, BrandName TEXT, CompanyId INTEGER, Ingredients TEXT, IngredientsCount INTEGER)",
                "CREATE TABLE pak_companies(CompanyId INTEGER, CompanyName TEXT)",
                "CREATE TABLE pak_Items(ItemId INTEGER, BrandId INTEGER, BrandExtension TEXT, DosageForm TEXT, DosageFormExtension TEXT, PackSize TEXT, Strength TEXT)",
                "CREATE TABLE pak_ItemPrice(ItemId INTEGER, RetailPrice TEXT)",
                "INSERT INTO pharma_folders VALUES ('12', 'Paracetamol', 1), ('30', 'Caffeine', 1)",
                "INSERT INTO pak_companies VALUES (1, 'GSK')",
                "INSERT INTO pak_brands VALUES (5, 'Panadol', 1, '12', 1), (6, 'Panadol Extra', 1, '12 30', 2), (7, 'Nuberol', 1, '120 30', 2)",
                "INSERT INTO pak_Items VALUES (50, 5, '', 'Tablet', 'film coated', '10x10', '500mg'), (60, 6, '', 'Tablet', NULL, '10x20', '500/65mg')",
                "INSERT INTO pak_ItemPrice VALUES (50, 'Rs 180'), (60, 'Rs 250')");
        screen = Robolectric.buildActivity(SearchPakBrandActivity.class).setup().get();
        ((LabeledSwitch) screen.findViewById(R.id.switch_drugorbrand)).setOn(true);
        TestApp.pick(screen.findViewById(R.id.autoctv_search_drug), "Parac");
    }

    @Test
    public void findsBrandsOfADrugAndShowsFormsWithPrices() {
        // With the combination switch off, only brand 5 (IngredientsCount 1) is listed, although
        // brand 6 also contains id 12.
        assertEquals("Pak Drug Index|Search by drug|Combination|Panadol| Tablet |GSK|", LibraryFiles.texts(screen));

        // The details row comes from item 50 and its price row: dosage form and extension are
        // joined ("Tablet" then "film coated"), followed by strength, pack size and price.
        assertEquals("Panadol|Paracetamol\n|GSK|Form|Strength|Packing|Price|Tablet film coated|500mg|10x10|Rs 180|",
                LibraryFiles.texts(LibraryFiles.clickAndFollow(screen, "Panadol")));
    }

    @Test
    public void combinationSwitchListsTheMultiIngredientBrandsOfThePickedDrug() {
        ((LabeledSwitch) screen.findViewById(R.id.switch_combination)).setOn(true);
        // The switch change reloads the list, so background work is settled before the texts are
        // read.
        AppDriver.settleBackground();
        // Only brand 6 remains: it has two ingredients including id 12, while brand 7 has two
        // ingredients but no id 12.
        assertEquals("Pak Drug Index|Search by drug|Combination|Panadol Extra| Tablet |GSK|", LibraryFiles.texts(screen));
    }

    @Test
    public void withoutTheLocalLibraryASearchFindsNoBrands() {
        // Removes the library file written in setup before a second screen opens; the setup screen
        // is left alone and never read again.
        TestApp.context().getDatabasePath("pharmabook.db").delete();
        screen = Robolectric.buildActivity(SearchPakBrandActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txt_searchbrand)).setText("Pan");
        AppDriver.settleBackground();
        // Without the file, typing in the brand field ends in the empty-result message, not an
        // error.
        assertEquals("Pak Drug Index|Search by drug|Pan|No brands found|", LibraryFiles.texts(screen));
    }
}
