/*
 * Robolectric tests of the brand screens over a local library database that LibraryFiles.create
 * writes before each test. They cover brand search and the details it opens, details showing the
 * formula and each form's dosage on tap, and the prompt to install a missing country library. They
 * also cover BrandsActivity listing a drug's brands with their company. Screens are compared as
 * the "|"-separated strings that LibraryFiles.texts returns, in screen order.
 */
package com.lannofen.clinicaltreatmentpro.brands;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.BrandDetailsActivity;
import com.lannofen.clinicaltreatmentpro.BrandsActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.SearchBrandActivity;
import com.lannofen.clinicaltreatmentpro.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class BrandsTest {
    @Before
    public void content() {
        // Only the first brand has formulas and forms; the brand rows end in 0, 5 and 7, and with
        // country 5 stored the search tests expect the brands ending in 0 and 5 and never the one
        // ending in 7.
        LibraryFiles.create("ct_v5.db",
                "INSERT INTO companies VALUES (1, 'GSK'), (2, 'Abbott')",
                "INSERT INTO brands VALUES (10, 'Panadol', 2, 1, 0), (11, 'Panadol CF', 1, 1, 5), (12, 'Panamax', 1, 2, 7)",
                "INSERT INTO formulas VALUES (1, 'Paracetamol'), (2, 'Caffeine')",
                "INSERT INTO brandformulas VALUES (10, 1, '500mg'), (10, 2, '')",
                "INSERT INTO forms VALUES (1, 'Tablet', 'Tab'), (2, 'Syrup', 'Syp')",
                "INSERT INTO drugforms VALUES (1, '10x10', '90', '500mg', 10, 1), (2, '60ml', '75', '120mg/5ml', 10, 2)");
    }

    private static SearchBrandActivity search(String text) {
        // Stores a user of country 5 before the screen opens, so the search results depend on it.
        LibraryFiles.user(5);
        SearchBrandActivity screen = Robolectric.buildActivity(SearchBrandActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txt_search)).setText(text);
        // Waits for the search that the text change starts.
        AppDriver.settleBackground();
        return screen;
    }

    @Test
    public void searchOpensTheTappedBrandsDetails() {
        SearchBrandActivity screen = search("Panadol C");
        // Names are shown in upper case, and only the brand matching the whole typed prefix is
        // listed.
        assertEquals("Search Brand|Panadol C|PANADOL CF|GSK|", LibraryFiles.texts(screen));

        Activity details = LibraryFiles.clickAndFollow(screen, "PANADOL CF");
        assertEquals("PANADOL CF|", LibraryFiles.texts(details));   // country 5 has no local library: no offer to install one
    }

    @Test
    public void searchListsBrandsOfEveryCountryAndTheStoredOneOnly() {
        SearchBrandActivity screen = search("Pana");
        // The brand that has forms also lists their short names after the company.
        assertEquals("Search Brand|Pana|PANADOL|GSK|Syp Tab |PANADOL CF|GSK|", LibraryFiles.texts(screen));

        RecyclerView list = screen.findViewById(R.id.recycler_view);   // the first row's view, scrolled into the second row's place
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Binding the row that showed forms to a brand with none must clear that text, or the
        // previous brand's forms would stay visible.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("PANADOL CF|GSK|", TestApp.texts(row.itemView));
    }

    @Test
    public void detailsShowTheFormulaAndEachFormsDosagesWhenItsTitleIsTapped() {
        Activity details = Robolectric.buildActivity(BrandDetailsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), BrandDetailsActivity.class).putExtra("brandid", 10)).setup().get();
        AppDriver.settleBackground();
        // Two formula lines are joined by newlines, the second without a strength; the form titles
        // come Syrup then Tablet though Tablet was inserted first.
        assertEquals("PANADOL|Paracetamol 500mg\nCaffeine\n|Syrup|Tablet|", LibraryFiles.texts(details));

        LibraryFiles.click(details, "Tablet");
        // Tapping a title expands only that form's strength and packing.
        assertEquals("PANADOL|Paracetamol 500mg\nCaffeine\n|Syrup|Tablet|500mg|10x10|", LibraryFiles.texts(details));
    }

    @Test
    public void detailsOfferTheSettingsWhenTheCountrysLocalLibraryIsMissing() {
        // A user of country 167 and no brand id: the screen shows the install prompt in place of
        // details.
        LibraryFiles.user(167);
        BrandDetailsActivity details = Robolectric.buildActivity(BrandDetailsActivity.class).setup().get();
        AppDriver.settleBackground();
        assertEquals("Local pakistani brands available with latest prices. Tap settings to install.|Settings|", LibraryFiles.texts(details));

        LibraryFiles.click(details, "Settings");
        assertEquals("com.lannofen.clinicaltreatmentpro.SettingsActivity", shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brandsActivityListsADrugsBrandsWithTheirCompanies() throws Exception {
        // Builds the drug name in the stored form the screen reads: Base64 of the AES/CBC
        // ciphertext, a colon, then Base64 of the IV.
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        byte[] iv = new byte[16];
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0000000000000000".getBytes(), "AES"), new IvParameterSpec(iv));
        String brand = Base64.encodeToString(aes.doFinal("Brufen".getBytes()), Base64.NO_WRAP) + ":" + Base64.encodeToString(iv, Base64.NO_WRAP);
        // Recreates the database with just this company and drug; the drug row's last value 4
        // matches the "id" extra passed below.
        LibraryFiles.create("ct_v5.db", "INSERT INTO companies VALUES (2, 'Abbott')", "INSERT INTO drugs VALUES (1, 2, '" + brand + "', 4)");

        Activity brands = Robolectric.buildActivity(BrandsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), BrandsActivity.class).putExtra("id", 4)).setup().get();
        assertEquals("Brand: Brufen|Company: Abbott|", LibraryFiles.texts(brands));
    }
}
