/*
 * Runs the app's home screen: the navigation drawer, the feature tiles, the image slider, the
 * banner ad and the inbox badge. onCreate loads the cached user and app details from
 * DatabaseHelper, wires the views and starts Play Billing. It also starts three background tasks:
 * fetching slider image names, an encrypted user-data sync that rewrites the cached user, app
 * details and subscription, and a local subscription check. Verified purchases, a non-expired
 * cached subscription and nothing else shown here set the static AppUtils.isDateChecked flag. The
 * flag is then read by the tile gates, the ad and badge UI, and the analytics calls. onResume
 * checks subscriptions again and reloads the stored user so the screen reflects changes made
 * elsewhere.
 */
package com.lannofen.clinicaltreatmentpro;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.github.javiersantos.piracychecker.PiracyChecker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.lannofen.clinicaltreatmentpro.Models.AppDetails;
import com.lannofen.clinicaltreatmentpro.Models.Record;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.adapters.ImageSliderAdapter;
import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.AnalyticsHelper;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.DialogHelper;
import com.lannofen.clinicaltreatmentpro.database.PinnedHttpClient;
import com.lannofen.clinicaltreatmentpro.utils.SignatureVerifier;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Picasso;

import q.rorbin.badgeview.QBadgeView;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Registered as the drawer's item listener in onCreate, so onNavigationItemSelected receives every
 * drawer menu click.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    SliderView slider;
    ImageSliderAdapter sliderAdapter;
    Context appContext;
    NavigationView navigationView;
    /**
     * Local store for the cached user, app details and subscription record; UserDataTask writes it
     * and the gates and UI read it.
     */
    DatabaseHelper sessionStore;
    ContentDatabaseHelper contentDbHelper;
    /**
     * Cached signed-in user, or null when nobody is logged in; most click handlers branch on this
     * before doing anything else.
     */
    User user;
    /**
     * Server-supplied settings such as required app version and trial length; initViews
     * dereferences it, so onCreate must load it first.
     */
    AppDetails appDetails;
    AppPreferences2 prefs;
    TextView usernameText,notificationText;
    CardView userContainer;
    CircleImageView avatarImage;
    ImageView proBadgeImage;
    ImageView searchImage;
    RelativeLayout adViewLayout,userAccountLayout;
    FrameLayout treatmentLayout,searchBrandLayout,searchDiseasesLayout,inboxLayout,interactionLayout,calculatorLayout,osceLayout,ddxLayout,labValuesLayout;
    /**
     * Drawer menu, assigned in onCreate before updateLoginState and the billing callbacks, which
     * both look items up in it.
     */
    Menu menu;
    MenuItem purchaseItem;
    /**
     * Shared generator used only by randomEnum to pick a slider animation.
     */
    private static final SecureRandom random = new SecureRandom();
    ImageView inboxImage,chatImage;
    QBadgeView inboxBadge;
    ImageView settingsImage;
    ProgressBar chatProgress;
    /**
     * Created in setupBilling during onCreate; onResume calls checkSubscriptionPurchases on it, so
     * setupBilling has to have run first.
     */
    private BillingClient billingClient;
    PurchasesUpdatedListener purchaseListener;
    AcknowledgePurchaseResponseListener acknowledgeListener;
    /**
     * Filled by loadSkuDetails when the store returns details for the one-year subscription
     * product.
     */
    SkuDetails oneYearSku;
    CardView whyAdsCard;
    /**
     * Days elapsed since the date stored in prefs as the auth token, computed once in onCreate and
     * compared with appDetails.trialDays by checkTrialExpiry.
     */
    long consumedDays;
    LinearLayout twitterLayout,linkedinLayout,contentLayout;

    /**
     * Picks one constant uniformly: for an enum with 5 constants nextInt(5) yields 0 to 4, which
     * is used as the index. An enum with no constants would make nextInt(0) throw
     * IllegalArgumentException.
     */
    public static <T extends Enum<?>> T randomEnum(Class<T> clazz){
        int x = random.nextInt(clazz.getEnumConstants().length);
        return clazz.getEnumConstants()[x];
    }

    /**
     * Passes AppUtils.lastValue with the purchase JSON and its signature to SignatureVerifier. An
     * IOException is turned into false, so that purchase grants no entitlement instead of crashing
     * the billing callback.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(AppUtils.lastValue, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Dispatches on the clicked item id; ids with no branch do nothing. In every case the drawer
     * is closed and true is returned, which marks the item as handled and selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_bookmark) {
            Intent intent = new Intent(appContext, BookmarkActivity.class);
            startActivity(intent);

        }else if (id == R.id.nav_inbox) {
            Intent intent = new Intent(appContext, InboxActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_purchase) {
            // The purchase entry does nothing until setupBilling has created the client. With a
            // user it opens a purchase screen chosen by countryId, and with no user it sends them
            // to log in.
            if(billingClient!=null){
                if(user!=null){
                    if(user.countryId==167){
                        Intent intent = new Intent(appContext, PurchasepakistanActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(appContext, HowToBuyActivity.class);
                        startActivity(intent);
                    }
                }else if(user==null){
                    Intent intent = new Intent(appContext, LoginemailActivity.class);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.nav_settings) {
            // Settings is gated on the FirebaseAuth session rather than the cached user field,
            // unlike the toolbar settings icon in initViews.
            if(FirebaseAuth.getInstance().getCurrentUser()!=null) {
                Intent intent = new Intent(appContext, SettingsActivity.class);
                startActivity(intent);
            }else{
                Toast.makeText(appContext, "Kindly login first", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_fix) {
            Intent intent = new Intent(appContext, ClearDataActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(appContext, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_update) {

            Intent intent = new Intent(appContext,UpdatesActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            String shareBody = "Download Clinical Treatment for free\n"+"https://play.google.com/store/apps/details?id=com.lannofen.clinicaltreatment";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Clinical Treatment");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share Clinical Treatment"));
        } else if (id == R.id.nav_contribute) {
            // Starts with the general community link and switches to the other one only for a
            // logged-in user with countryId 167.
            String url = "https://groups.example/community-global/";
            if(user!=null){
                if(user.countryId==167){
                    url = "https://groups.example/community-pk/";
                }
            }

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }else if (id == R.id.nav_rateus) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lannofen.clinicaltreatmentpro"));
            startActivity(intent);
        }
        else if (id == R.id.nav_disclaimer) {
            Intent intent = new Intent(appContext, DisclaimerActivity.class);
            startActivity(intent);
        }else if (id == R.id.nav_privacypolicy) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www.vendor.example/products/app/playstore_privacy_policy.html"));
            startActivity(intent);
        }else if (id == R.id.nav_report) {

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","support@vendor.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Type the cause of report...");
            startActivity(Intent.createChooser(emailIntent, "Send email..."));

        } else if (id == R.id.nav_logout) {

            // logout also refreshes the drawer's login and logout items, so the menu changes
            // before the drawer closes.
            logout();
        } else if (id == R.id.nav_login) {

            Intent intent = new Intent(appContext, LoginemailActivity.class);
            startActivity(intent);
        }

        // Reached after every branch, including the ones that start another activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Wiggles the view through the keyframes 0, 20, 0, -20 and 0 degrees. With a 100 ms duration
     * and 20 repeats the animation plays 21 times, about 2.1 seconds in total. It is used to draw
     * attention to the inbox icon when there are unread messages.
     */
    public void animateImage(View view) {

        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "rotation",0f,20f,0f,-20f,0f);
        animation.setRepeatCount(20);
        animation.setDuration(100);
        animation.start();


    }


    /**
     * Until the app is marked as rated, every back press shows the rating dialog, and both buttons
     * finish the activity. The usual close-drawer-then-exit behaviour only applies once prefs
     * report the app as rated. Dismissing the dialog by touching outside it leaves the activity
     * open.
     */
    @Override
    public void onBackPressed() {

        if(!prefs.isAppRated()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(appContext);
            alertBuilder.setTitle("Just 10 seconds");
            alertBuilder
                    .setMessage("If not rated then kindly rate us 5-star on google play store. This encourages the team to give you more featured updates");
            alertBuilder.setPositiveButton("Rate Now", new
                    DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // Marks the app as rated before opening the store page, so later back
                            // presses skip this dialog.
                            prefs.setAppRated(true);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lannofen.clinicaltreatmentpro"));
                            startActivity(intent);
                            finish();
                        }
                    });
            alertBuilder.setNegativeButton("Rate Later", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaves the rated flag false, so the dialog appears again on the next
                            // back press.
                            prefs.setAppRated(false);
                            dialog.dismiss();
                            finish();
                        }
                    });
            alertBuilder.create().show();


        }else{
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        }
    }



    /**
     * Reads the static flag at the moment onCreate calls it, before setupBilling has run. It
     * therefore reflects only what earlier screens or sessions already set.
     */
    public void logAppOpenEvent(){


        if(AppUtils.isDateChecked){
            AnalyticsHelper.logFirebaseEvent(appContext,null,"purchase");
        }else{
            AnalyticsHelper.logFirebaseEvent(appContext,null,"app_open");
        }
    }
    /**
     * Reads the in-app purchases the billing client reports synchronously and acknowledges any
     * that are not yet acknowledged; the result is only logged by acknowledgeListener. It then
     * grants entitlement for a purchase only when it is PURCHASED, its signature verifies and its
     * JSON has an orderId.
     */
    public void checkInAppPurchases(){


        List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
        if(purchases!=null) {
            for (Purchase purchase: purchases) {
                // Acknowledge the purchase if it hasn't already been acknowledged.
                if (!purchase.isAcknowledged()) {
                    if(!purchase.isAcknowledged()){
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // Asynchronous; the grant below does not wait for the acknowledgement to
                        // finish.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                    }

                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Grant entitlement to the user.
                    boolean result = verifySignature(purchase.getOriginalJson(),purchase.getSignature());
                    if(result){
                        try {
                            // getString throws when orderId is absent, so such a purchase lands in
                            // the catch block and shows a toast instead of granting anything.
                            JSONObject jsonObj1 = new JSONObject(purchase.getOriginalJson());
                            String orderId = jsonObj1.getString("orderId");
                            if(orderId!=null){
                                // Matches by substring on the list's string form, for example
                                // "[sku]". Any SKU whose text contains the premium product id
                                // qualifies.
                                if(purchase.getSkus().toString().contains("com.lannofen.ct.premium")){
                                    AppUtils.isDateChecked = true;
                                    // Hiding the purchase entry and the ads card requires menu and
                                    // whyAdsCard to be assigned; onCreate assigns both before
                                    // setupBilling.
                                    menu.findItem(R.id.nav_purchase).setVisible(false);
                                    whyAdsCard.setVisibility(View.GONE);
                                    Log.e("clinicaltreatment","LifeTime purchased");
                                }
                            }
                        }catch (Exception ex){
                            Log.e("clinicaltreatment",ex.toString());
                            Toast.makeText(appContext,ex.toString(),Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as checkInAppPurchases but for the subscription purchase type. A verified purchase
     * whose SKU text contains either the one-year or the one-month product id sets the flag and
     * hides the purchase entry and ads card. It runs from the billing setup callback and again on
     * every onResume.
     */
    public void checkSubscriptionPurchases(){
        List<Purchase> purchases = billingClient.queryPurchases("subs").getPurchasesList();
        if(purchases!=null) {
            for (Purchase purchase: purchases) {
                // Acknowledge the purchase if it hasn't already been acknowledged.
                if (!purchase.isAcknowledged()) {
                    if(!purchase.isAcknowledged()){
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                    }

                }
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Grant entitlement to the user.
                    boolean result = verifySignature(purchase.getOriginalJson(),purchase.getSignature());
                    if(result){
                        try {
                            JSONObject jsonObj1 = new JSONObject(purchase.getOriginalJson());
                            String orderId = jsonObj1.getString("orderId");
                            if(orderId!=null){
                                if(purchase.getSkus().toString().contains("ct.oneyear")){
                                    AppUtils.isDateChecked = true;
                                    menu.findItem(R.id.nav_purchase).setVisible(false);
                                    whyAdsCard.setVisibility(View.GONE);
                                }else if(purchase.getSkus().toString().contains("ct.onemonth")){
                                    AppUtils.isDateChecked = true;
                                    menu.findItem(R.id.nav_purchase).setVisible(false);
                                    whyAdsCard.setVisibility(View.GONE);
                                }
                            }
                        }catch (Exception ex){
                            Log.e("clinicaltreatment",ex.toString());
                            Toast.makeText(appContext,ex.toString(),Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs on PurchaseCheckTask's background thread. It reads the cached subscription record,
     * where UserDataTask stores the server's is_expired value in record.position, and treats 0 as
     * an active subscription. With no user or no record the flag is left unchanged.
     */
    public void checkProStatus(){
        if(user!=null) {

            Record record = sessionStore.getSubscription();
            if(record!=null) {
                int isExpired = record.position;
                if(isExpired == 0){
                    AppUtils.isDateChecked = true;
                }
            }
        }
    }
    /**
     * Marks the trial as used by setting the prefs counter to 1, which UserDataTask sends to the
     * server as trialexpired. For example, with trialDays 7 and consumedDays 8 the counter is set,
     * while at day 7 it is not. A negative count, meaning the device date is earlier than the
     * stored first-run date, also sets it.
     */
    public void checkTrialExpiry(){
        if(consumedDays<0 || consumedDays>appDetails.trialDays){
            prefs.setCounter(1);
        }
    }
    /**
     * Shows either the login or the logout drawer item, depending on the cached user. If the
     * user's uuid differs from the device id in prefs, the user is logged out and told why. logout
     * calls back into this method with user null, so the menu ends in the logged-out state before
     * the dialog appears. Requires menu to be assigned.
     */
    public void updateLoginState(){
        MenuItem logoutItem = menu.findItem(R.id.nav_logout);
        MenuItem loginItem = menu.findItem(R.id.nav_login);
        if(user!=null){
            if(!user.uuid.equals(prefs.getAndroidId())){
                logout();
                DialogHelper.showErrorDialog(appContext,"You have been logged out due to login on another device.");
            }else{
                logoutItem.setVisible(true);
                loginItem.setVisible(false);
                updateUserUi();
            }
        }else {
            logoutItem.setVisible(false);
            loginItem.setVisible(true);
            hideUserContainer();
        }
    }
    public void hideUserContainer(){
        userContainer.setVisibility(View.GONE);
    }
    /**
     * The purchase-update listener is registered because the builder needs one, and pending
     * purchases must be enabled for build to succeed. The SKU query and both purchase checks run
     * only from the setup callback once the connection reports OK. A failed setup leaves the
     * entitlement flag as it was.
     */
    public void setupBilling(){
        purchaseListener =
                new PurchasesUpdatedListener() {


                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {


                    }
                };
        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.e("clinicaltreatment","Billing Result Code: "+billingResult.getResponseCode());
            }
        };
        billingClient = BillingClient.newBuilder(appContext)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    Log.e("clinicaltreatment","Billing Client ready");
                    loadSkuDetails();
                    checkSubscriptionPurchases();
                    checkInAppPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }
    public void findContentLayout(){
        contentLayout = findViewById(R.id.content_home);
    }
    /**
     * Binds the home views and their click handlers, then starts ad loading and the user-data
     * sync. It dereferences appDetails and toolbar, so onCreate must set both first.
     */
    public void initViews(){
        userContainer = (CardView)findViewById(R.id.container_user);
        avatarImage = findViewById(R.id.img_avatar);
        usernameText = (TextView)findViewById(R.id.txt_username);
        proBadgeImage = (ImageView)findViewById(R.id.img_prouser);
        notificationText = (TextView)findViewById(R.id.txt_notification);
        // The banner text comes from the cached app details, so a change sent by the server
        // appears only after UserDataTask has stored it and the screen is built again.
        notificationText.setText(appDetails.bannerText);
        // A TextView scrolls its marquee only while selected, so this starts the scrolling banner.
        notificationText.setSelected(true);
        treatmentLayout = (FrameLayout)findViewById(R.id.ll_treatment);
        searchDiseasesLayout = (FrameLayout)findViewById(R.id.ll_searchdiseases);
        searchBrandLayout = (FrameLayout)findViewById(R.id.ll_searchbrand);
        userAccountLayout = (RelativeLayout)findViewById(R.id.rl_useraccount);
        inboxLayout = (FrameLayout)findViewById(R.id.ll_inbox);
        chatImage = (ImageView)findViewById(R.id.img_chat);
        chatProgress = (ProgressBar)findViewById(R.id.progress_chatloading);
        // Swaps the chat icon for a spinner while the chat screen opens; onResume swaps them back
        // when the user returns.
        chatImage.setOnClickListener(view -> {
            chatImage.setVisibility(View.GONE);
            chatProgress.setVisibility(View.VISIBLE);
            startActivity(new Intent(appContext, ChatMainActivity.class));
        });
        calculatorLayout = (FrameLayout)findViewById(R.id.ll_calc);
        twitterLayout =  (LinearLayout)findViewById(R.id.ll_twitter);
        linkedinLayout =  (LinearLayout)findViewById(R.id.ll_linkedin);
        interactionLayout = (FrameLayout)findViewById(R.id.ll_interaction);
        osceLayout = (FrameLayout)findViewById(R.id.ll_osce);
        ddxLayout = (FrameLayout)findViewById(R.id.ll_ddx);
        labValuesLayout = (FrameLayout)findViewById(R.id.ll_labvalues);
        settingsImage = (ImageView) toolbar.findViewById(R.id.img_settings);
        settingsImage.setVisibility(View.VISIBLE);
        settingsImage.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 if(user!=null){
                                                     Intent intent = new Intent(appContext,SettingsActivity.class);
                                                     startActivity(intent);
                                                 }else{
                                                     Intent intent = new Intent(appContext,LoginemailActivity.class);
                                                     startActivity(intent);
                                                 }


                                             }
                                         }

        );
        // The Treatment, Diseases, DDX and Lab Values tiles share one pattern. With no user they
        // send the user to log in. With countryId 167 they go through openProActivity, which
        // checks entitlement. Any other country goes through openActivityIfAllowed, which checks
        // only the app version.
        treatmentLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if(user==null) {
                                                            Intent intent = new Intent(appContext, LoginemailActivity.class);
                                                            startActivity(intent);
                                                        }
                                                        else if(user.countryId==167){

                                                            // The activity instance only supplies its class for
                                                            // the Intent; it is never started itself.
                                                            openProActivity(new ListSystemsActivity());
                                                        }
                                                        else {
                                                            openActivityIfAllowed(new ListSystemsActivity());
                                                        }
                                                    }
                                                }
        );
        searchDiseasesLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if(user==null) {
                                                            Intent intent = new Intent(appContext, LoginemailActivity.class);
                                                            startActivity(intent);
                                                        }
                                                        else if(user.countryId==167){

                                                            openProActivity(new SearchDiseasesActivity());
                                                        }
                                                        else{

                                                            openActivityIfAllowed(new SearchDiseasesActivity());
                                                        }
                                                    }
                                                }
        );
        // Brand search first blocks installs older than appDetails.versionApp. Then the FDA
        // setting wins over the country, and country-specific search opens only if its local
        // database file already exists; otherwise the generic brand search is used.
        searchBrandLayout.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     if(appDetails!=null) {
                                                         int versionCode = AppUtils.getVersionCode(appContext);
                                                         if (versionCode<appDetails.versionApp){
                                                             DialogHelper.showDownloadDialog(appContext,"Sorry! App version has been expired. Kindly go to play store and download the latest version.");
                                                             return;
                                                         }
                                                     }
                                                     if(user!=null) {
                                                         if(prefs.isFdaBrands()){
                                                             Intent intent=new Intent(appContext,FdaBrandSearchActivity.class);
                                                             startActivity(intent);
                                                         }else{
                                                             if (user.countryId==167) {
                                                                 // Opening a database that is not there would fail,
                                                                 // so the file's existence decides between the
                                                                 // country search and the fallback.
                                                                 File databaseFile = new File(appContext.getDatabasePath("pharmabook.db").getAbsolutePath());
                                                                 if(databaseFile.exists()) {
                                                                     Intent intent = new Intent(appContext, SearchPakBrandActivity.class);
                                                                     startActivity(intent);
                                                                 }else{
                                                                     Intent intent = new Intent(appContext, SearchBrandActivity.class);
                                                                     startActivity(intent);
                                                                 }
                                                             } else if(user.countryId==101){

                                                                 File databaseFile = new File(appContext.getDatabasePath("libraryind.db").getAbsolutePath());
                                                                 if(databaseFile.exists()) {
                                                                     Intent intent = new Intent(appContext, IndiaBrandSearchActivity.class);
                                                                     startActivity(intent);
                                                                 }else{
                                                                     Intent intent = new Intent(appContext, SearchBrandActivity.class);
                                                                     startActivity(intent);
                                                                 }
                                                             } else {
                                                                 Intent intent = new Intent(appContext, SearchBrandActivity.class);
                                                                 startActivity(intent);
                                                             }
                                                         }


                                                     }else{
                                                         Intent intent = new Intent(appContext, SearchBrandActivity.class);
                                                         startActivity(intent);
                                                     }
                                                 }
                                             }
        );
        // Interaction checker, calculator and OSCE tiles require login and always go through the
        // entitlement gate, whatever the country.
        interactionLayout.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     if(user==null) {
                                                         Intent intent = new Intent(appContext, LoginemailActivity.class);
                                                         startActivity(intent);
                                                     }else{

                                                         openProActivity(new InteractioncheckerActivity());
                                                     }
                                                 }
                                             }
        );
        userAccountLayout.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View view) {
                                                     if(user!=null) {
                                                         Intent intent = new Intent(appContext, UseraccountActivity.class);
                                                         startActivity(intent);
                                                     } else{
                                                         Intent intent = new Intent(appContext, LoginemailActivity.class);
                                                         startActivity(intent);
                                                     }
                                                 }
                                             }
        );
        inboxLayout.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               if(user!=null) {
                                                   Intent intent = new Intent(appContext, InboxActivity.class);
                                                   startActivity(intent);
                                               } else{
                                                   Intent intent = new Intent(appContext, LoginemailActivity.class);
                                                   startActivity(intent);
                                               }
                                           }
                                       }
        );
        calculatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user==null) {
                    Intent intent = new Intent(appContext, LoginemailActivity.class);
                    startActivity(intent);
                }else{
                    openProActivity(new CalculatorActivity());
                }

            }
        });
        osceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user==null) {
                    Intent intent = new Intent(appContext, LoginemailActivity.class);
                    startActivity(intent);
                }else{
                    openProActivity(new OscesectionsActivity());
                }
            }
        });
        ddxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user==null) {
                    Intent intent = new Intent(appContext, LoginemailActivity.class);
                    startActivity(intent);
                }else if(user.countryId==167){
                    openProActivity(new DdxsystemsActivity());
                }else{
                    openActivityIfAllowed(new DdxsystemsActivity());
                }
            }
        });
        labValuesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user==null) {
                    Intent intent = new Intent(appContext, LoginemailActivity.class);
                    startActivity(intent);
                }else if(user.countryId==167){
                    openProActivity(new LabvaluesActivity());
                }else{
                    openActivityIfAllowed(new LabvaluesActivity());
                }
            }
        });
        // Runs on every initViews; loadAdView itself skips loading when the flag is already set.
        loadAdView();
        UserDataTask dataTask = new UserDataTask();
        if(user!=null) {

            // The trial check runs before the sync starts, so the counter the task sends already
            // reflects whether the trial ran out.
            if (!AppUtils.isDateChecked) {
                checkTrialExpiry();
            }
            updateUserUi();
            dataTask.execute(user.email);
        }else{

            // With no user the sync still runs, using the literal text "null" as the email, so app
            // details are still refreshed.
            dataTask.execute("null");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(" Home ");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);


        // Set before anything else because the helpers, prefs and views below are all built from
        // it.
        appContext = HomeActivity.this;
        contentDbHelper = ContentDatabaseHelper.getInstance(appContext);
        sessionStore = DatabaseHelper.getInstance(appContext);
        user = sessionStore.getUser();
        appDetails = sessionStore.getAppDetails();
        prefs = new AppPreferences2(appContext);
        // On the very first launch the current date is stored here, so consumedDays counts days
        // from first launch. For example, first run three days ago gives 3.
        if(prefs.getAuthToken()==null){
            String currentDate = AppUtils.getCurrentDate();
            prefs.setAuthToken(currentDate);
        }
        consumedDays = AppUtils.daysSince(prefs.getAuthToken());
        Log.e("clinicaltreatment", "ConsumedDays: "+consumedDays);
        // initViews needs toolbar, appDetails, prefs and consumedDays, so it must follow all of
        // them.
        initViews();
        setupImageSlider(appContext);
        inboxBadge = new QBadgeView(appContext);
        searchImage = (ImageView)toolbar.findViewById(R.id.img_search);
        inboxImage = (ImageView)findViewById(R.id.img_inbox);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(appContext,SearchDiseasesActivity.class);
                startActivity(intent);
            }
        });

        // inboxBadge and inboxImage must exist before the badge is updated, hence this order.
        updateInboxBadge();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // menu must be set before updateLoginState and the billing callbacks look up items in it.
        menu = navigationView.getMenu();
        purchaseItem = menu.findItem(R.id.nav_purchase);
        updateLoginState();
        // Assigned before setupBilling because the purchase checks hide this card when they grant
        // entitlement.
        whyAdsCard = findViewById(R.id.whyads);
        if(AppUtils.isDateChecked){
            whyAdsCard.setVisibility(View.GONE);
        }

        PiracyChecker piracyChecker = new PiracyChecker(appContext);
        piracyChecker.enableUnauthorizedAppsCheck().start();


        logAppOpenEvent();
        setupBilling();

        // Fetch the slider ad images
        ImagesFetchTask imagesFetchTask = new ImagesFetchTask();
        if(user!=null) {

            // A locked account is sent to the lock screen and this activity finishes, so the
            // slider image fetch is not started for it.
            if(user.isLocked==1){
                Intent intent = new Intent(appContext,AccountlockedActivity.class);
                startActivity(intent);
                finish();
            }else {
                // singleUse keyed by INTRO_SETTINGS makes this settings hint appear only once per
                // install.
                new MaterialShowcaseView.Builder(this)
                        .setTarget(settingsImage)
                        .setDismissText("GOT IT")
                        .setContentText("To enable pediatric diseases and FDA approved brands, go to settings")
                        .setDelay(500)
                        .singleUse("INTRO_SETTINGS").show();

                View headerView = navigationView.getHeaderView(0);
                TextView nav_user = (TextView) headerView.findViewById(R.id.txt_username);
                TextView nav_email = (TextView) headerView.findViewById(R.id.txt_occupation);
                nav_user.setText(user.username);

                adViewLayout = (RelativeLayout) findViewById(R.id.rl_adview);
                // Uses the flag as it stands now; billing may set it moments later, but this badge
                // and ad layout are not revisited here.
                if (AppUtils.isDateChecked) {
                    proBadgeImage.setVisibility(View.VISIBLE);
                    adViewLayout.setVisibility(View.GONE);
                } else {
                    proBadgeImage.setVisibility(View.GONE);
                    adViewLayout.setVisibility(View.VISIBLE);
                }
                imagesFetchTask.execute(String.valueOf(user.countryId));
            }
        }else{
            // Without a user the image names are requested for country id 0.
            imagesFetchTask.execute(String.valueOf(0));
        }

        // Runs checkProStatus off the main thread, then hides the purchase entry if the cached
        // subscription grants access.
        PurchaseCheckTask checkTask = new PurchaseCheckTask();
        checkTask.execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Refreshes the state that other screens can change: unread count, subscription ownership,
     * login state and ads. The chat icon is restored from its loading state. updateLoginState
     * still sees the previous user field, and the reload a few lines later only decides whether
     * the user card is filled or hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateInboxBadge();
        checkSubscriptionPurchases();

        updateLoginState();
        chatImage.setVisibility(View.VISIBLE);
        chatProgress.setVisibility(View.GONE);
        if(prefs.isDarkTheme()) {
            findContentLayout();
        }
        loadAdView();
        // Reloaded because UserDataTask and other screens write the stored user without touching
        // this field.
        user = sessionStore.getUser();
        if(user!=null){
            updateUserUi();
        }else{
            hideUserContainer();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(prefs.isDarkTheme()) {
            findContentLayout();
        }
    }

    /**
     * Builds the slider from the ';'-joined names that ImagesFetchTask saved on an earlier run, so
     * freshly fetched images appear only the next time this runs. For example "a.jpg;;b.jpg" gives
     * the list a.jpg and b.jpg, because empty pieces are skipped. A null pref gives an empty
     * slider.
     */
    public void setupImageSlider(Context context){
        // Reference to the View which you used in the xml file
        slider = (SliderView) findViewById(R.id.imageSlider);
        ArrayList<String> imageList = new ArrayList<>();

        String images = prefs.getAdImages();
        if(images!=null){
            String[] imageNames = images.split(";");
            for (int i  = 0;i<imageNames.length;i++) {
                if(imageNames[i]!=null && imageNames[i].length()>0)
                    imageList.add(imageNames[i]);
            }
        }

        // Creating adapter object
        sliderAdapter = new ImageSliderAdapter(context,imageList);
        // Setting the adapter
        slider.setSliderAdapter(sliderAdapter);
        slider.setIndicatorAnimation(IndicatorAnimations.DROP);
        // A different transform animation is picked at random each time the slider is set up.
        slider.setSliderTransformAnimation(randomEnum(SliderAnimations.class));
        slider.setAutoCycleDirection(2);
        slider.setIndicatorSelectedColor(Color.WHITE);
        slider.setIndicatorUnselectedColor(Color.GRAY);
        slider.setScrollTimeInSec(6); //set scroll delay in seconds :
        slider.startAutoCycle();

    }

    /**
     * Posts the country id to the list-ad-images endpoint and caches the returned image names for
     * setupImageSlider.
     */
    public class ImagesFetchTask extends AsyncTask<String, Void, String> {
        String errorMessage="";

        @Override
        protected String doInBackground(String... strings) {

            try{
                // Request the slider image names for the country
                OkHttpClient client = PinnedHttpClient.getClient();
                FormBody body = new FormBody.Builder()
                        .add("country_id",strings[0])
                        .build();
                Request request = new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/user/listadimages")
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                if(response!=null) {
                    // Returns the raw body whatever the HTTP status; onPostExecute decides whether
                    // the content is usable.
                    return response.body().string();
                }

            }catch (Exception ex){
                Log.e("clinicaltreatment",ex.toString());
                errorMessage = ex.toString();
            }

            // Reached only after an exception, with errorMessage holding its text for
            // onPostExecute to log.
            return null;
        }
        @Override
        protected void onPostExecute(String jsonText) {
            super.onPostExecute(jsonText);
            // Joins the names with ';' and no trailing separator: data of {name:a} and {name:b}
            // becomes "a;b". An empty data array stores an empty string. When error is true, or
            // parsing throws, nothing is written, so the previously cached list stays.
            if(jsonText!=null) {
                try {
                    JSONObject jsonObj1 = new JSONObject(jsonText);
                    boolean error = jsonObj1.getBoolean("error");
                    if (!error) {
                        JSONArray data = jsonObj1.getJSONArray("data");
                        String images = "";
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject detailsObj = data.getJSONObject(i);
                            if (i == data.length() - 1) {
                                images += detailsObj.getString("name");
                            }else{
                                images += detailsObj.getString("name") + ";";
                            }

                        }
                        prefs.setAdImages(images);

                    }
                } catch (Exception ex) {
                    Log.e("clinicaltreatment", "Post Get Images: " + ex.toString());
                }
            }else{
                Log.e("clinicaltreatment", "Adimages: "+errorMessage );
            }

        }

    }
    /**
     * Signs out of Firebase, deletes the cached users and subscription, clears the field, and then
     * refreshes the drawer so the login item shows.
     */
    public void logout(){
        FirebaseAuth.getInstance().signOut();
        sessionStore.deleteUsers();
        sessionStore.deleteSubscriptions();
        user=null;
        updateLoginState();
    }

    /**
     * Opens the target only when the installed version code is at least appDetails.versionApp. For
     * example, installed 40 with required 42 shows the download dialog instead. With no cached app
     * details nothing happens at all.
     */
    public void openActivityIfAllowed(Activity toActivity){
        if(appDetails!=null) {
            int versionCode = AppUtils.getVersionCode(appContext);
            if (versionCode < appDetails.versionApp) {
                DialogHelper.showDownloadDialog(appContext, "Sorry! App version has been expired. Kindly go to play store and download the latest version.");
            } else {
                Intent intent = new Intent(appContext,toActivity.getClass());
                startActivity(intent);
            }
        }
    }
    /**
     * Same version gate as openActivityIfAllowed, plus an entitlement check. With the flag set the
     * target opens. Without it, a user whose isTrialExpired is 1 gets a purchase or upgrade dialog
     * chosen by countryId, and anyone else opens the target during the trial. It dereferences
     * user, so callers check for login first.
     */
    public void openProActivity(Activity toActivity){
        if(appDetails!=null) {
            int versionCode = AppUtils.getVersionCode(appContext);
            if (versionCode < appDetails.versionApp) {
                DialogHelper.showDownloadDialog(appContext, "Sorry! App version has been expired. Kindly go to play store and download the latest version.");
            } else {
                if(AppUtils.isDateChecked) {
                    Intent intent = new Intent(appContext, toActivity.getClass());
                    startActivity(intent);
                }else {
                    if (user.isTrialExpired == 1) {
                        if(user.countryId==167) {
                            DialogHelper.showPurchaseDialog(appContext, "This content is for pro users. Kindly purchase annual subscription to get full access");
                        }else {
                            DialogHelper.showUpgradeDialog(appContext, "This content is for pro users. Kindly purchase annual subscription to get full access");
                        }
                    } else {
                        Intent intent = new Intent(appContext, toActivity.getClass());
                        startActivity(intent);
                    }
                }
            }
        }
    }
    /**
     * Fills the user card and shows the pro badge only when the flag is set, then logs analytics
     * events that depend on the flag and countryId. Requires a non-null user.
     */
    public void updateUserUi(){
        userContainer.setVisibility(View.VISIBLE);
        usernameText.setText(user.username);
        if (AppUtils.isDateChecked) {
            proBadgeImage.setVisibility(View.VISIBLE);
            if(user.countryId==167){
                AnalyticsHelper.logFirebaseEvent(appContext,null,"PakistanNotPurchased");
                AnalyticsHelper.logFacebookEvent(appContext,"PakistanNotPurchased");
            }
        } else {
            proBadgeImage.setVisibility(View.GONE);
            AnalyticsHelper.logFacebookEvent(appContext,"fb_mobile_deactivate_app");
            if(user.countryId==167){
                AnalyticsHelper.logFirebaseEvent(appContext,null,"PakistanNotPurchased");
                AnalyticsHelper.logFacebookEvent(appContext,"PakistanNotPurchased");
            }
        }
        // The avatar URL comes from the cached user and loads asynchronously into the circle
        // image.
        Picasso.get()
                .load(Uri.parse(user.avatar))
                .into(avatarImage);
    }

    /**
     * Asks the store for the one-year subscription's details and keeps them in oneYearSku when the
     * response is OK. The listener is called later, off this method's stack.
     */
    public void loadSkuDetails(){
        List<String> skuList = new ArrayList<>();
        skuList.add("ct.oneyear");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                            if(skuDetailsList!=null){
                                for (SkuDetails details:skuDetailsList) {
                                    String SKU = details.getSku();
                                    String price = details.getPrice();
                                    if(SKU.equals("ct.oneyear")){
                                        oneYearSku = details;
                                    }
                                }
                            }

                        }

                    }
                });
    }

    /**
     * Requests a banner only while the flag is unset. When the flag is set this method leaves the
     * ad view as it is; onCreate hides the surrounding layout for a logged-in user with the flag
     * set.
     */
    public void loadAdView(){
        if(!AppUtils.isDateChecked){
            AdView adView = (AdView)findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
    /**
     * Runs checkProStatus off the main thread, since it reads the local database, then updates the
     * menu on the main thread in onPostExecute.
     */
    public class PurchaseCheckTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            checkProStatus();

            return null;
        }
        @Override
        protected void onPostExecute(String jsonText) {
            super.onPostExecute(jsonText);
            // Hides the purchase entry whether the flag was set just now by the cached
            // subscription or earlier by a billing callback.
            if(AppUtils.isDateChecked){
                purchaseItem.setVisible(false);
            }
        }

    }
    /**
     * Syncs the user and app details with the server. The request is a JSON object of email, trial
     * counter and notification token, encrypted with AesCrypto and posted as auth_token. On
     * success the reply replaces the cached app details, user and subscription record.
     */
    public class UserDataTask extends AsyncTask<String, Void, String> {
        String errorMessage="";

        @Override
        protected String doInBackground(String... strings) {

            try{
                Map<String,String> map = new HashMap<>();
                map.put("email",strings[0]);
                // Sends the counter that checkTrialExpiry may have set to 1 before this task
                // started.
                map.put("trialexpired",String.valueOf(prefs.getCounter()));
                map.put("token",prefs.getNotificationToken());
                // Encrypt the request and post it to the server
                JSONObject obj = new JSONObject(map);
                String postData = obj.toString();
                String authToken = AesCrypto.encrypt(AesCrypto.key, AesCrypto.iv, postData);
                OkHttpClient client = PinnedHttpClient.getClient();
                FormBody body = new FormBody.Builder()
                        .add("auth_token",authToken)
                        .build();
                Request request = new Request.Builder()
                        .url(PinnedHttpClient.primaryUrl + PinnedHttpClient.secondaryUrl + "/user/getdata")
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                if(response!=null) {
                    return response.body().string();
                }

            }catch (SSLHandshakeException sslException){
                Log.e("clinicaltreatment","Sending request"+sslException.toString());
                errorMessage = "May be incorrect date and time of your device. Kindly update it in settings";
            }
            catch (UnknownHostException ex){
                errorMessage = "Unable to connect to the server/database. Kindly try again";
                Log.e("clinicaltreatment","Sending request"+ex.toString());
            }
            catch (SocketTimeoutException e) {

                Log.e("clinicaltreatment",e.toString());
                errorMessage = "Server does not responded with in the specific time. Kindly try again";
            }
            catch (Exception ex){
                Log.e("clinicaltreatment",ex.toString());
                errorMessage = ex.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String jsonText) {
            super.onPostExecute(jsonText);
            if(jsonText!=null) {
                try {
                    JSONObject jsonObj1 = new JSONObject(jsonText);
                    boolean error = jsonObj1.getBoolean("error");
                    // getString throws when msg is missing, so a reply without it is dropped
                    // entirely in the catch block.
                    errorMessage = jsonObj1.getString("msg");
                    if (!error) {

                        String authToken = jsonObj1.getString("auth_token");
                        // The reply's auth_token decrypts to JSON whose data field is itself a
                        // JSON string, hence the second parse below.
                        String data = AesCrypto.decrypt(AesCrypto.key, authToken);
                        String datastring = new JSONObject(data).getString("data");
                        JSONObject dataObj = new JSONObject(datastring);
                        // App details parsing
                        AppDetails appDetails = new AppDetails();
                        appDetails.id = dataObj.getInt("appdetails_id");
                        appDetails.bannerText = dataObj.getString("bannertext");
                        appDetails.versionApp = dataObj.getInt("version_app");
                        appDetails.versionDb = dataObj.getInt("version_db");
                        appDetails.paidCountries = dataObj.getString("paidcountries");
                        appDetails.trialDays = dataObj.getInt("trialdays");
                        appDetails.whatsapp = dataObj.getString("whatsapp");
                        appDetails.bankDetails = dataObj.getString("bankdetails");

                        // Saved before the user is parsed, so a failure later in parsing still
                        // keeps these updated app details.
                        sessionStore.updateAppDetails(appDetails);
                        if (dataObj.has("user")) {
                            JSONObject detailsObj = dataObj.getJSONObject("user");
                            // Also shadows the field; onResume picks up the stored user by reading
                            // it again.
                            User user = new User();
                            user.userId = detailsObj.getInt("user_id");
                            user.username = detailsObj.getString("username");
                            user.password = detailsObj.getString("password");
                            user.email = detailsObj.getString("email");
                            user.uuid = detailsObj.getString("uuid");
                            user.avatar = detailsObj.getString("avatar");
                            user.isLocked = detailsObj.getInt("is_locked");
                            user.lockReason = detailsObj.getString("lock_reason");
                            user.isTrialExpired = detailsObj.getInt("istrialexpired");
                            sessionStore.updateUser(user);

                            // Record object parsing
                            if (detailsObj.has("subscription")) {
                                JSONObject recordObj = detailsObj.getJSONObject("subscription");
                                // Record's generic fields hold the subscription: sectionId is
                                // days, title is price, description and note are the start and end
                                // dates, and position is is_expired, which checkProStatus reads.
                                Record record = new Record();
                                record.id = recordObj.getInt("subscription_id");
                                record.sectionId = recordObj.getInt("days");
                                record.title = recordObj.getString("price");
                                record.description = recordObj.getString("date_start");
                                record.note = recordObj.getString("date_end");
                                record.position = recordObj.getInt("is_expired");

                                sessionStore.updateSubscription(record);
                            }else{
                                // A user without a subscription in the reply has any cached one
                                // deleted, so checkProStatus stops granting from it.
                                Record record = sessionStore.getSubscription();
                                if(record!=null) {
                                    sessionStore.deleteSubscriptions();
                                }
                            }
                        }

                    }
                }catch (Exception ex){
                    Log.e("clinicaltreatment",ex.toString());
                }
            }else{
                Log.e("clinicaltreatment",errorMessage);
            }

        }
    }

    /**
     * Shows the unread count on the inbox icon and wiggles it; at zero the badge is hidden.
     * Database errors are only logged, so a failure leaves the badge as it was.
     */
    public void updateInboxBadge(){
        try {
            int total = contentDbHelper.countUnreadMessages();

            if(total>0) {
                inboxBadge.bindTarget(inboxImage)
                        .setBadgeNumber(total);
                animateImage(inboxImage);
            }else{
                inboxBadge.hide(false);
            }

        }catch (Exception ex){
            Log.e("clinicaltreatment","Update Inbox: "+ex.toString());
        }
    }

}
