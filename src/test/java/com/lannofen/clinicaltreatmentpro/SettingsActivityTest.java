/*
 * Robolectric tests of SettingsActivity against a local ApiServer and a signed-in local user.
 * Setup resets the singletons and database, starts the server, inserts the user and registers free
 * storage. appDetails rewrites the server-side database version that the update check compares
 * with the local version. download repeatedly runs started services and background work until a
 * condition holds or time runs out. versionOf reads a database file's version directly. The tests
 * cover switches and font size, the update offer, replacing the database, and downloading and
 * deleting a library.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.lannofen.clinicaltreatmentpro.Models.AppDetails;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;
import com.lannofen.clinicaltreatmentpro.server.ApiSettings;
import com.xw.repo.BubbleSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The order matters: the fresh database comes first, then the server the app points at,
        // then the user that the later steps read.
        MessagesFixtures.freshApp(app);
        server = MessagesFixtures.server();
        MessagesFixtures.localUser(app, "doc@example.com", 101);
        ShadowStatFs.registerStats(app.getDataDir(), 1 << 20, 1 << 19, 1 << 19);   // the device has free storage
    }

    @After
    public void tearDown() {
        ApiServer.stop();
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Lets FileDownloader's service (started as the host starts it) work until done. */
    private static void download(BooleanSupplier done) throws Exception {
        // The 20-second limit stops a download that never reaches its condition from hanging the
        // test. The assertions that follow then fail instead.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The download runs in a started service, so the services are run again on each pass.
            AppDriver.runStartedServices();
            AppDriver.settleBackground();
        }
    }

    /**
     * The only app details row is replaced, so versionDb is the one value the update check reads.
     */
    private static void appDetails(int versionDb) {
        AppDetails details = new AppDetails();
        details.id = 1;
        details.bannerText = details.paidCountries = details.whatsapp = details.bankDetails = "";
        details.appKey = details.appSalt = details.appCipher = details.updated = "";
        details.versionApp = 1;
        details.versionDb = versionDb;
        // getInstance(null) relies on the instance that localUser already created during setUp.
        DatabaseHelper.getInstance(null).deleteAppDetails();
        DatabaseHelper.getInstance(null).insertAppDetails(details);
    }

    /**
     * This reads the first row of the versions table read-only. The cursor is closed by
     * try-with-resources and the database in finally.
     */
    private static int versionOf(File database) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT version FROM versions", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void switchesFontSizeAndLinksAreKept() {
        SettingsActivity settings = open();
        AppPreferences2 prefs = new AppPreferences2(app);
        // Each switch is clicked once, so the expected values show its starting state flipped.
        for (int id : new int[]{R.id.switch_togglecollapsesystem, R.id.switch_toggledarktheme, R.id.switch_pediatric,
                R.id.switch_toggleshownotification, R.id.switch_fdabrands}) {
            settings.findViewById(id).performClick();
        }
        assertTrue(prefs.isCollapseSystems());
        assertTrue(prefs.isDarkTheme());
        assertFalse(prefs.isPediatric());
        assertFalse(prefs.isShowNotification());
        assertTrue(prefs.isFdaBrands());
        assertTrue(((Switch) settings.findViewById(R.id.switch_fdabrands)).isChecked());

        ((BubbleSeekBar) settings.findViewById(R.id.seekbar_font)).setProgress(22);
        assertEquals(22, prefs.getFontSize());
        TextView sample = settings.findViewById(R.id.txt_testfont);
        assertEquals(22 * sample.getResources().getDisplayMetrics().scaledDensity, sample.getTextSize(), 0.01);
        // The freshly copied database reports version 1.
        assertEquals("1", ((TextView) settings.findViewById(R.id.txt_databaseversion)).getText().toString());

        settings.findViewById(R.id.container_privacy_policy).performClick();
        assertEquals(AppUtils.baseUrl + "/policies/ctpro_privacy_policy.html", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateIsOfferedOnlyForANewerDatabase() {
        // A server version of 1 equals the local version 1, so the check gives a toast and shows
        // no dialog.
        appDetails(1);
        SettingsActivity settings = open();
        settings.findViewById(R.id.img_updatedatabase).performClick();
        AppDriver.settleBackground();
        assertEquals("Database is uptodate", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A server version of 2 is newer than the local 1, so the update is offered in a dialog.
        appDetails(2);
        settings = open();
        settings.findViewById(R.id.img_updatedatabase).performClick();
        AppDriver.settleBackground();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("New database version available. Do you want to update?",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void downloadedDatabaseReplacesTheOldOneOnlyWhenComplete() throws Exception {
        // A copy of the database with its version set to 2 is placed in the server's database
        // folder for download.
        File database = app.getDatabasePath("ct_v5.db");
        File newer = new File(ApiSettings.databaseDir(), "ct_v5.db");
        newer.getParentFile().mkdirs();
        Files.copy(database.toPath(), newer.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(newer.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE versions SET version = 2");
        db.close();
        appDetails(2);

        AppUtils.baseUrl = "http://127.0.0.1:1";   // nothing answers: the download fails
        SettingsActivity settings = open();
        settings.findViewById(R.id.img_updatedatabase).performClick();
        AppDriver.settleBackground();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        download(() -> "An error occured. Kindly try again.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The failed download leaves the old database at version 1.
        assertEquals(1, versionOf(database));

        // The base URL is pointed back at the server so the second attempt can succeed.
        AppUtils.baseUrl = PinnedHttpClient.primaryUrl;
        settings = open();
        settings.findViewById(R.id.img_updatedatabase).performClick();
        AppDriver.settleBackground();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        download(() -> "Database updated successfully".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, versionOf(database));
        // The download goes to tmp_ct_v5.db first and replaces ct_v5.db only when complete, so no
        // temporary file remains.
        assertFalse(app.getDatabasePath("tmp_ct_v5.db").exists());
        newer.delete();
    }

    @Test
    public void indianLibraryIsDownloadedFromTheServerAndDeleted() throws Exception {
        // The server serves 4096 zero bytes as the library file.
        File served = new File(ApiSettings.databaseDir(), "libraryind.db");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), new byte[4096]);
        File library = app.getDatabasePath("libraryind.db");

        SettingsActivity settings = open();
        assertEquals(View.GONE, settings.findViewById(R.id.rl_paklibrary).getVisibility());
        settings.findViewById(R.id.txt_libraryind_download).performClick();
        // The download is finished once the installed label becomes visible.
        download(() -> settings.findViewById(R.id.txt_libraryind_isinstalled).getVisibility() == View.VISIBLE);
        // The installed file has the served length.
        assertEquals(4096, library.length());
        served.delete();

        SettingsActivity again = open();
        // Deletion needs the confirm dialog's positive button and then hides the installed label.
        again.findViewById(R.id.txt_libraryind_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settleBackground();
        assertFalse(library.exists());
        assertEquals(View.GONE, again.findViewById(R.id.txt_libraryind_isinstalled).getVisibility());
    }
}
