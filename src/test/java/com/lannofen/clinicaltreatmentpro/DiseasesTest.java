/*
 * Robolectric tests of the disease screens against a seeded content database. setUp fills systems,
 * diseases, an encrypted treatment body, formulas and brands with their countries and formula
 * links. Tests switch the pediatric and FDA preferences through AppPreferences2 and store a local
 * user with a chosen country through DatabaseHelper. They then open activities, click rows by
 * their text and read the next started intent. They cover system and disease lists, search, the
 * Treatment screen and its brand finders, and bookmarks. The local API server is stopped after
 * each test.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lannofen.clinicaltreatmentpro.Models.Topic;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Systems, diseases, search, the treatment screen with its brand finders, and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class DiseasesTest {
    AppPreferences2 prefs;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        // Only Neonatology has 1 in the fourth systems column, and it is the system hidden when
        // pediatrics is off. Ventolin holds formula 1 only. Combivent (country 0) and Duolin
        // (country 167) both hold formulas 1 and 2. The treatment body is stored encrypted, so the
        // screen must decrypt it before showing it.
        TestApp.content(
                "INSERT INTO systems VALUES (1, 'Respiratory', 'ic_launcher', 0), (2, 'Neonatology', 'ic_launcher', 1), (3, 'Cardiology', 'ic_launcher', 0)",
                "INSERT INTO diseases VALUES (10, 'Asthma', 1), (11, 'Pneumonia', 1), (12, 'Neonatal jaundice', 2)",
                "INSERT INTO treatment_titles VALUES (100, 'First line', 10)",
                "INSERT INTO treatment_bodies VALUES (1000, '" + TestApp.encrypt("Inhaled [Salbutamol] as needed") + "', 100)",
                "INSERT INTO formulas VALUES (1, 'Salbutamol'), (2, 'Ipratropium')",
                "INSERT INTO companies VALUES (5, 'Acme')",
                "INSERT INTO brands VALUES (20, 'Ventolin', 1, 5, 0), (21, 'Combivent', 2, 5, 0), (22, 'Duolin', 2, 5, 167)",
                "INSERT INTO brandformulas VALUES (20, 1, '100mcg'), (21, 1, '100mcg'), (21, 2, '20mcg'), (22, 1, '100mcg'), (22, 2, '20mcg')");
        prefs = new AppPreferences2(TestApp.context());
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    @Test
    public void systemsListAllOrAdultsOnlyAndOpenTheirDiseases() {
        prefs.setPediatric(false);
        // With pediatrics off, the neonatal system is left out of the list.
        assertFalse(TestApp.texts(open(ListSystemsActivity.class)).contains("Neonatology"));

        prefs.setPediatric(true);
        ListSystemsActivity systems = open(ListSystemsActivity.class);
        String shown = TestApp.texts(systems);
        // All three systems appear in name order, Cardiology before Neonatology before
        // Respiratory, which is not their id order (3, 2, 1).
        assertTrue(shown, shown.indexOf("Cardiology") < shown.indexOf("Neonatology") && shown.indexOf("Neonatology") < shown.indexOf("Respiratory"));

        TestApp.click(systems, "Respiratory");
        Intent diseases = shadowOf(systems).getNextStartedActivity();
        // The system id travels in the "id" extra.
        assertEquals(1, diseases.getIntExtra("id", 0));
        ListDiseaseActivity list = Robolectric.buildActivity(ListDiseaseActivity.class, diseases).setup().get();
        AppDriver.settleBackground();
        // "Asthma|Pneumonia|" appearing together shows the two diseases of system 1 in that order,
        // with no other row between them.
        assertTrue(TestApp.texts(list).contains("Asthma|Pneumonia|"));
        TestApp.click(list, "Asthma");
        assertEquals("Asthma", ((Topic) shadowOf(list).getNextStartedActivity().getSerializableExtra("object")).getName());
    }

    @Test
    public void searchFollowsThePediatricSetting() {
        prefs.setPediatric(false);
        SearchDiseasesActivity search = open(SearchDiseasesActivity.class);
        // "jaund" matches only Neonatal jaundice, which belongs to the pediatric system.
        TestApp.type(search, R.id.txt_search, "jaund");
        assertFalse(TestApp.texts(search).contains("Neonatal jaundice"));

        prefs.setPediatric(true);
        search = open(SearchDiseasesActivity.class);
        TestApp.type(search, R.id.txt_search, "jaund");
        TestApp.click(search, "Neonatal jaundice");
        assertEquals(12, ((Topic) shadowOf(search).getNextStartedActivity().getSerializableExtra("object")).getId());
    }

    @Test
    public void treatmentShowsItsSectionsAndBookmarksADiseaseOnce() {
        Treatment treatment = treatment();
        String shown = TestApp.texts(treatment);
        // The screen shows the system name and the section title, followed by the decrypted body
        // with its brackets kept.
        assertTrue(shown, shown.contains("Respiratory|") && shown.contains("First line|Inhaled [Salbutamol] as needed|"));
        assertEquals("1", treatment.treatmentAdapter.onCreateBubbleText(0));   // the fast scroller's bubble of the first row

        shadowOf(treatment).clickMenuItem(R.id.action_bookmark);
        assertEquals("Diseases bookmarked sccessfully", ShadowToast.getTextOfLatestToast());
        // The second tap on the same disease must report that it is already bookmarked instead of
        // adding it twice.
        shadowOf(treatment).clickMenuItem(R.id.action_bookmark);
        assertEquals("Diseases already bookmarked", ShadowToast.getTextOfLatestToast());

        BookmarkActivity bookmarks = open(BookmarkActivity.class);
        TestApp.click(bookmarks, "Asthma");
        assertEquals(10, ((Topic) shadowOf(bookmarks).getNextStartedActivity().getSerializableExtra("object")).getId());
    }

    @Test
    public void formulaTagsFindTheBrandsHoldingAllOfThemInTheCountry() {
        signIn(167);
        Treatment treatment = treatment();
        TestApp.click(treatment, "Find brands");
        TestApp.pick(treatment.findViewById(R.id.autoCTV), "Salbu");
        // Brand names are shown in capitals.
        assertTrue(TestApp.texts(treatment), TestApp.texts(treatment).contains("VENTOLIN"));

        // Adding Ipratropium leaves only brands holding both formulas: Combivent (country 0) and
        // Duolin (country 167), which gives 2 rows. Ventolin drops out because it lacks formula 2.
        TestApp.pick(treatment.findViewById(R.id.autoCTV), "Iprat");
        String brands = TestApp.texts(treatment);
        assertFalse(brands, brands.contains("VENTOLIN"));
        assertTrue(brands, brands.contains("COMBIVENT"));
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) treatment.findViewById(R.id.brandsrecyclerview)).getAdapter().getItemCount());

        TestApp.click(treatment, "COMBIVENT");
        // The clicked brand's id (21) travels in the "brandid" extra.
        assertEquals(21, shadowOf(treatment).getNextStartedActivity().getIntExtra("brandid", 0));
    }

    @Test
    public void theBrandFinderFollowsTheCountryAndTheFdaSetting() throws Exception {
        signIn(167);
        // Without a pharmabook.db file, the expandable toggle is shown.
        assertTrue(shown(treatment(), R.id.rl_toggleExpandable));

        File pharmabook = TestApp.context().getDatabasePath("pharmabook.db");
        // Only the file's presence matters here; it is created empty.
        assertTrue(pharmabook.createNewFile());
        Treatment pak = treatment();
        // For country 167 with pharmabook.db present, the local finder replaces the toggle.
        assertTrue(shown(pak, R.id.ll_autoctv_pak) && !shown(pak, R.id.rl_toggleExpandable));

        prefs.setFdaBrands(true);
        // The FDA preference takes precedence over the local finder.
        Treatment fda = treatment();
        assertTrue(shown(fda, R.id.ll_autoctv_fda) && !shown(fda, R.id.ll_autoctv_pak));
    }

    @Test
    public void theSystemsListOfMainActivityHasItsAdapter() {
        MainActivity main = open(MainActivity.class);
        assertTrue(((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter() != null);
    }

    @Test
    public void aDrugLinkOpensTheBrandFinderInACountryWithoutALocalLibrary() {
        // Country 5 is the case without a local library.
        signIn(5);
        Treatment treatment = treatment();
        android.widget.TextView body = (android.widget.TextView) TestApp.find(treatment.getWindow().getDecorView(), "Inhaled [Salbutamol] as needed");
        android.text.Spanned text = (android.text.Spanned) body.getText();
        // The bracketed drug name in the body becomes a ClickableSpan. Clicking it fills the brand
        // finder's text field with "Salbutamol".
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(body);
        AppDriver.settleBackground();
        assertEquals("Salbutamol", ((android.widget.TextView) treatment.findViewById(R.id.autoCTV)).getText().toString());
    }

    void signIn(int countryId) {
        User user = new User();
        user.userId = 1;
        user.username = "Ali";
        user.email = "ali@example.com";
        user.countryId = countryId;
        // The chained assignment sets every listed String field to "", so none is null when the
        // user is inserted.
        user.password = user.avatar = user.occupationTitle = user.uuid = user.lockReason = user.created = user.lastLogin = "";
        DatabaseHelper.getInstance(TestApp.context()).insertUser(user);
    }

    Treatment treatment() {
        // Disease 10 is read back through the content helper, so the extra is the Topic exactly as
        // the app loads it.
        Topic asthma = ContentDatabaseHelper.getInstance(TestApp.context()).getDiseaseById(10);
        Treatment t = Robolectric.buildActivity(Treatment.class, new Intent().putExtra("object", asthma)).setup().get();
        AppDriver.settleBackground();
        return t;
    }

    static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    <T extends android.app.Activity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen).setup().get();
        AppDriver.settleBackground();
        return a;
    }
}
