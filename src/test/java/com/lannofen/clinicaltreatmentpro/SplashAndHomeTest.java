/*
 * Tests drive the splash, the intro and the home screen through Robolectric as a person would open
 * the app. Before each test, TestApp.start prepares the app and its server, and the intro is
 * marked as already shown. A test seeds the server's store or the local tables, opens screens with
 * open(), taps views by their text, and then checks three things: next() for the screen started,
 * dialogs() for the messages shown, and the preferences and database for what was stored. tearDown
 * stops the server so the next test can start it again.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.lannofen.clinicaltreatmentpro.Models.AppDetails;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.server.ApiServer;
import com.lannofen.clinicaltreatmentpro.server.ApiSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The splash, the intro and the home screen, as a person opens the app. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndHomeTest {
    /**
     * The server that TestApp.start returned; tests seed its store to shape the answers the
     * screens receive.
     */
    ApiServer server;
    /**
     * These are the same preferences the screens read, so a flag set here changes which way the
     * splash routes.
     */
    AppPreferences2 prefs;

    @Before
    public void setUp() throws Exception {
        // This points the app's statics at the server, installs the content keys, copies the
        // content database and resets the helper singletons, so every test starts from the same
        // state.
        server = TestApp.start();
        prefs = new AppPreferences2(TestApp.context());
        // With the flag set, the splash skips the intro; a test that wants the intro clears it
        // first.
        prefs.setIntroShown(true);
    }

    @After
    public void tearDown() {
        // The server is stopped here so that the next test's start can bind the same port again.
        ApiServer.stop();
        // The slider test sets this property; clearing it keeps later tests from fetching media
        // from a server that has stopped.
        System.clearProperty("ctp.media.server");
    }

    @Test
    public void theFirstOpenShowsTheIntroWhoseDoneReturnsToTheSplash() {
        // With the flag cleared, the splash starts IntroActivity instead of going on.
        prefs.setIntroShown(false);
        assertEquals(IntroActivity.class.getName(), next(open(FullscreenActivity.class)));

        IntroActivity intro = open(IntroActivity.class);
        // The intro is walked page by page through its button texts; Done must set the flag and
        // start the splash again.
        TestApp.click(intro, "Next");
        TestApp.click(intro, "Next");
        TestApp.click(intro, "Done");
        assertTrue(prefs.isIntroShown());
        assertEquals(FullscreenActivity.class.getName(), next(intro));
    }

    @Test
    public void theSplashFetchesTheAppDetailsKeepsTheKeysAndOpensHome() throws Exception {
        // Removing the stored details and the content database makes the splash fetch the details
        // and copy the database afresh.
        DatabaseHelper.getInstance(TestApp.context()).deleteAppDetails();
        TestApp.context().deleteDatabase(AppUtils.ctDatabase);
        server.store.seed("{\"appdetails\": {\"bannertext\": \"Welcome\", \"trialdays\": 10}}");

        assertEquals(HomeActivity.class.getName(), next(open(FullscreenActivity.class)));
        // The splash stores the same key that TestApp.KEY is built from.
        assertEquals(ApiSettings.appKey() + "90L", prefs.getEncryptedString(AppPreferences2.encKey));
        AppDetails details = DatabaseHelper.getInstance(TestApp.context()).getAppDetails();
        assertEquals("Welcome", details.bannerText);
        assertEquals(10, details.trialDays);
        assertTrue(AppUtils.databaseExists(TestApp.context(), AppUtils.ctDatabase));
    }

    @Test
    public void aServerThatDoesNotAnswerGivesItsMessageAndRetryTriesAgain() throws Exception {
        // With no stored details the splash must ask the server, and with the server stopped that
        // request fails and shows a dialog.
        DatabaseHelper.getInstance(TestApp.context()).deleteAppDetails();
        ApiServer.stop();
        FullscreenActivity splash = open(FullscreenActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // pointAt is not called again, so the Retry only reaches the server if the restart binds
        // the port the statics already hold.
        ApiServer.start();
        TestApp.click(splash, "Retry");
        assertEquals(HomeActivity.class.getName(), next(splash));
    }

    @Test
    public void aFailedCopyGivesItsMessageAndRetry() {
        // The details are present, so the splash skips the fetch and goes straight to the copy.
        details(7);
        TestApp.context().deleteDatabase(AppUtils.ctDatabase);
        // A directory now stands at the file's path, so writing the copied file fails.
        TestApp.context().getDatabasePath(AppUtils.ctDatabase).mkdir();   // the copy cannot write there
        FullscreenActivity splash = open(FullscreenActivity.class);
        // The trailing "|" makes endsWith check that this message belongs to the latest dialog.
        assertTrue(dialogs().endsWith("Unable to copy the database. Kindly try again.|"));
        assertTrue(splash.findViewById(R.id.btn_httprequest_retry).isShown());
    }

    @Test
    public void aRootedDeviceIsRefused() {
        // isRooted in ShadowRootBeer returns this flag; its reset() sets it back to false.
        ShadowRootBeer.rooted = true;
        FullscreenActivity splash = open(FullscreenActivity.class);
        assertTrue(dialogs().contains("Rooted devices are not supported"));
        // null means no screen was started, so the splash stops at the refusal.
        assertEquals(null, next(splash));
    }

    @Test
    public void homesSliderShowsThePicturesTheServerListsFromItsNextOpening() throws Exception {
        details(7);
        // The server lists one ad image, and an 8 by 4 PNG is written where the server serves
        // images from.
        server.store.seed("{\"adimages\": [{\"name\": \"slide.png\", \"country_id\": 0}]}");
        File picture = new File(ApiSettings.imagesDir(), "slide.png");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        System.setProperty("ctp.media.server", "http://127.0.0.1:" + server.port());

        // The first opening fetches the list, and the slider shows it from the next opening, so
        // home is opened twice.
        open(HomeActivity.class);
        ImageView slide = open(HomeActivity.class).findViewById(R.id.img_slider);
        // The image loads through background work; the loop settles up to 50 times, stopping as
        // soon as a drawable appears, so the test cannot hang.
        for (int i = 0; i < 50 && slide.getDrawable() == null; i++) AppDriver.settleBackground();
        // A width of 8 shows that the drawable was decoded from the picture written above.
        assertEquals(8, ((BitmapDrawable) slide.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tilesAskToSignInFirstThenOpenTheirScreens() {
        details(7);
        HomeActivity home = open(HomeActivity.class);
        TestApp.click(home, "Treatment");
        // With no stored user, the tile sends the person to sign in.
        assertEquals(LoginemailActivity.class.getName(), next(home));

        signIn(0);
        home = open(HomeActivity.class);
        TestApp.click(home, "Treatment");
        assertEquals(ListSystemsActivity.class.getName(), next(home));
        TestApp.click(home, "Search Brands");   // a country without a local library
        assertEquals(SearchBrandActivity.class.getName(), next(home));
    }

    @Test
    public void anExpiredTrialAsksToBuyThePro() throws Exception {
        details(7);
        signIn(0);
        prefs.setAuthToken("2000-01-01");
        // The server's record carries the device id that TestApp installed, so the sync does not
        // sign the user out.
        server.store.seed("{\"users\": [{\"user_id\": 1, \"username\": \"Ali\", \"email\": \"ali@example.com\", \"uuid\": \"test-device\","
                + " \"avatar\": \"\", \"is_locked\": 0, \"istrialexpired\": 0}]}");
        open(HomeActivity.class);   // reports the trial as expired; the sync stores the server's answer
        assertEquals(1, DatabaseHelper.getInstance(TestApp.context()).getUser().isTrialExpired);

        HomeActivity home = open(HomeActivity.class);
        // The second opening reads the stored expired flag, so the pro-only tile shows a dialog
        // and starts nothing.
        TestApp.click(home, "Interaction Checker");
        assertTrue(dialogs().contains("This content is for pro users. Kindly purchase annual subscription to get full access|"));
        assertEquals(null, next(home));
    }

    @Test
    public void aUserSignedInOnAnotherDeviceIsSignedOut() {
        details(7);
        User user = signIn(0);
        DatabaseHelper db = DatabaseHelper.getInstance(TestApp.context());
        // A stored device id that differs from this device's id makes home sign the user out.
        user.uuid = "another-device";
        db.updateUser(user);
        open(HomeActivity.class);
        assertEquals(null, db.getUser());
        assertTrue(dialogs().contains("You have been logged out due to login on another device.|"));
    }

    @Test
    public void aLockedAccountOpensItsScreenAndAnOutdatedAppAsksForTheUpdate() {
        details(7);
        User user = signIn(0);
        user.isLocked = 1;
        DatabaseHelper.getInstance(TestApp.context()).updateUser(user);
        // A stored lock flag sends home straight to the account-locked screen.
        assertEquals(AccountlockedActivity.class.getName(), next(open(HomeActivity.class)));

        user.isLocked = 0;
        DatabaseHelper.getInstance(TestApp.context()).updateUser(user);
        AppDetails newer = DatabaseHelper.getInstance(TestApp.context()).getAppDetails();
        // details() stored version 1, so raising the required version to 2 puts the app behind it.
        newer.versionApp = 2;
        DatabaseHelper.getInstance(TestApp.context()).updateAppDetails(newer);
        HomeActivity home = open(HomeActivity.class);
        TestApp.click(home, "Treatment");
        assertTrue(dialogs().contains("Sorry! App version has been expired. Kindly go to play store and download the latest version.|"));
        assertEquals(null, next(home));
    }

    @Test
    public void theDrawerOpensItsScreens() {
        details(7);
        HomeActivity home = open(HomeActivity.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Each menu item is fired by its id, and next() takes the one screen that item started.
        drawer.getMenu().performIdentifierAction(R.id.nav_disclaimer, 0);
        assertEquals(DisclaimerActivity.class.getName(), next(home));
        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(AboutActivity.class.getName(), next(home));
        drawer.getMenu().performIdentifierAction(R.id.nav_login, 0);
        assertEquals(LoginemailActivity.class.getName(), next(home));
    }

    /**
     * Inserts one local AppDetails row so the screens find details without a fetch; every string
     * field is set to "" or "0" so none stays null, and versionApp is 1.
     */
    void details(int trialDays) {
        AppDetails details = new AppDetails();
        details.id = 1;
        details.bannerText = "Welcome";
        details.versionApp = 1;
        details.trialDays = trialDays;
        details.paidCountries = details.whatsapp = details.bankDetails = "";
        details.appKey = details.appSalt = details.appCipher = details.updated = "0";
        DatabaseHelper.getInstance(TestApp.context()).insertAppDetails(details);
    }

    /**
     * Stores a signed-in user whose uuid is this device's id, so the device check passes;
     * countryId decides which tiles lead where. The user is returned so a test can change it and
     * call updateUser.
     */
    User signIn(int countryId) {
        User user = new User();
        user.userId = 1;
        user.username = "Ali";
        user.email = "ali@example.com";
        user.avatar = "";
        user.countryId = countryId;
        user.uuid = prefs.getAndroidId();
        user.password = user.occupationTitle = user.lockReason = user.created = user.lastLogin = "";
        DatabaseHelper.getInstance(TestApp.context()).insertUser(user);
        return user;
    }

    /** The messages of the dialogs shown, the latest last. */
    static String dialogs() {
        StringBuilder all = new StringBuilder();
        // Dialogs come in the order they were shown; only those with a standard message view add
        // text, each followed by "|".
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (message != null) all.append(message.getText()).append('|');
        }
        return all.toString();
    }

    static String next(Activity a) {
        // getNextStartedActivity takes the intent off the queue, so repeated calls on one screen
        // return the starts in order.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    <T extends Activity> T open(Class<T> screen) {
        // setup runs the screen's lifecycle through resume, and settling then lets its background
        // work finish before any assertion reads the screen.
        T a = Robolectric.buildActivity(screen).setup().get();
        AppDriver.settleBackground();
        return a;
    }
}
