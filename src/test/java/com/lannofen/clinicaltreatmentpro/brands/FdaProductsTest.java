/*
 * Robolectric tests of the FDA product search and details screens over fda_* tables written before
 * each test: products keyed by product and application number, each application's sponsor, and
 * marketing-status codes with their titles. Search lists one row per drug and sponsor with the
 * forms of that pair. Details list each product of that sponsor, splitting the stored "FORM;ROUTE"
 * value, and show the status found for the product's application, or "nil" when there is none.
 */
package com.lannofen.clinicaltreatmentpro.brands;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.FdaBrandSearchActivity;
import com.lannofen.clinicaltreatmentpro.FdaproductdetailsActivity;
import com.lannofen.clinicaltreatmentpro.Models.FdaProduct;
import com.lannofen.clinicaltreatmentpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FdaProductsTest {
    /**
     * Column headings shown on the details screen before the product rows.
     */
    static final String HEADER = "Form|Route|Strength|Marketing status|";

    @Before
    public void fdaTables() {
        // Three applications, two from one sponsor and one from another; only N1 and N3 have
        // marketing-status rows.
        LibraryFiles.create("ct_v5.db",
                "INSERT INTO fda_products VALUES ('001', 'N1', 'TABLET;ORAL', '325MG', 'TYLENOL', 'ACETAMINOPHEN'),"
                        + " ('002', 'N1', 'SUSPENSION;ORAL', '160MG/5ML', 'TYLENOL', 'ACETAMINOPHEN'),"
                        + " ('001', 'N2', 'TABLET;ORAL', '500MG', 'TYLENOL', 'ACETAMINOPHEN'),"
                        + " ('001', 'N3', 'TABLET;ORAL', '650MG', 'TYLENOL', 'ACETAMINOPHEN')",
                "INSERT INTO fda_aplications VALUES ('N1', 'J&J'), ('N2', 'J&J'), ('N3', 'PERRIGO')",
                "INSERT INTO fda_marketingstatus VALUES (1, 'N1', '001'), (3, 'N3', '001')",
                "INSERT INTO fda_marketingstatus_lookup VALUES (1, 'Prescription'), (3, 'Discontinued')");
    }

    @Test
    public void searchesByDrugNameAndShowsTheProductsForms() {
        FdaBrandSearchActivity screen = Robolectric.buildActivity(FdaBrandSearchActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txt_search)).setText("tyle");
        AppDriver.settleBackground();
        // Each drug and sponsor pair is one row, and each distinct form of that pair appears once.
        assertEquals("Search FDA Brand|tyle|TYLENOL|J&J| TABLET | SUSPENSION |TYLENOL|PERRIGO| TABLET |", LibraryFiles.texts(screen));

        assertEquals("TYLENOL|ACETAMINOPHEN|PERRIGO|" + HEADER + "TABLET|ORAL|650MG|Discontinued|",
                LibraryFiles.texts(LibraryFiles.clickAndFollow(screen, "PERRIGO")));
    }

    @Test
    public void eachRowOfTheSponsorsProductShowsItsApplicationsMarketingStatus() {
        // The details screen needs only the drug and sponsor names on the FdaProduct extra.
        FdaProduct product = new FdaProduct();
        product.drugName = "TYLENOL";
        product.sponsorName = "J&J";
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), FdaproductdetailsActivity.class).putExtra("object", product);
        // Product 002 has no status row of its own but shows N1's status; N2 has no row at all and
        // shows nil.
        assertEquals("TYLENOL|J&J|" + HEADER + "TABLET|ORAL|325MG|Prescription|SUSPENSION|ORAL|160MG/5ML|Prescription|TABLET|ORAL|500MG|nil|",
                LibraryFiles.texts(Robolectric.buildActivity(FdaproductdetailsActivity.class, intent).setup().get()));
    }
}
