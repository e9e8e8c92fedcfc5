/*
 * Purchase screen that sells two subscriptions and one one-time product through the Google Play
 * Billing client, and links to login, smart key and local payment screens. onCreate reads the
 * stored user, binds the views and then connects billing. A successful connection queries the
 * products and caches their details in fields. A button starts a billing flow only once its
 * product details are loaded. Purchase results arrive in purchaseListener, which verifies each
 * signature against AppUtils.lastValue (set by FullscreenActivity), acknowledges new purchases and
 * sets AppUtils.isDateChecked.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AnalyticsHelper;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.utils.SignatureVerifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HowToBuyActivity extends AppCompatActivity {
    TextView buyPakText;
    TextView watchVideoText;
    PurchasesUpdatedListener purchaseListener;
    AcknowledgePurchaseResponseListener acknowledgeListener;
    private BillingClient billingClient;
    Button monthlyButton;
    Button yearlyButton;
    /**
     * Product details stay null until a query returns them; the purchase buttons check for null
     * before launching.
     */
    SkuDetails yearlySku;
    SkuDetails monthlySku;
    Button freeCreditsButton;

    SkuDetails lifetimeSku;
    Button lifetimeButton;

    Button smartKeyButton;



    RelativeLayout paytmContainer;

    /**
     * The stored user; when it is non-null the extra payment container and its video link are
     * shown.
     */
    User planInfo;
    Context context;
    public String logTag= "clinicaltreatment";

    /**
     * Verifies with the key that FullscreenActivity's InitConfigTask stored from native code. An
     * IOException counts as an invalid signature.
     */
    private boolean verifyPurchaseSignature(String base64signedData, String base64Signature) {
        try {
            return SignatureVerifier.verifyPurchase(AppUtils.lastValue, base64signedData,
                    base64Signature);
        } catch (IOException e) {
            return false;
        }
    }

    public void setupBillingClient(){
        // Receives the result of every billing flow started by this activity.
        purchaseListener=new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult DR, List<Purchase> list) {

                int responseCode=DR.getResponseCode();
                // Any code other than OK, including the user cancelling, shows the generic toast
                // and ignores the list.
                if(responseCode==BillingClient.BillingResponseCode.OK){
                    for(Purchase purchase:list){

                        // Pending purchases reach the listener in PENDING state and are skipped by
                        // this check.
                        if(purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED){

                            boolean validSignature = verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature());
                            // Returning here also skips any later purchases in the same list.
                            if (!validSignature) {
                                Toast.makeText(context, "Invalid purchase", Toast.LENGTH_LONG).show();
                                return;
                            }

                            boolean acknowledged=purchase.isAcknowledged();

                            // Google Play refunds purchases that are not acknowledged within a few
                            // days, so only new ones are acknowledged.
                            if(!acknowledged){
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                                        .newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams,acknowledgeListener);
                            }

                            // The flag is set without waiting for the acknowledgment, whose result
                            // acknowledgeListener only logs.
                            AppUtils.isDateChecked=true;




                        }
                    }
                }

                else{
                    Toast.makeText(context,"Sorry! something went wrong",Toast.LENGTH_LONG).show();
                }
            }
        };

        acknowledgeListener=new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult DR) {
                int resPonseCode=DR.getResponseCode();
                Log.e(logTag,"Billing Result Code: "+resPonseCode);
            }
        };

        // enablePendingPurchases lets slow-payment purchases arrive as PENDING, so they are
        // delivered to purchaseListener.
        billingClient= BillingClient.newBuilder(context)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult DR) {
                int responseCode=DR.getResponseCode();

                // Products are queried only after a successful connection. The disconnect callback
                // does nothing, so later queries come only from the lifetime button.
                if(responseCode== BillingClient.BillingResponseCode.OK){
                    Log.e(logTag,"Billing Client ready");
                    querySubscriptionSkus();
                    queryLifetimeSku();
                }else if(responseCode== BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    Toast.makeText(context,"Item already purchased",Toast.LENGTH_LONG).show();
                    AppUtils.isDateChecked=true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    public void initViews(){

        paytmContainer=(RelativeLayout)findViewById(R.id.container_paytm);
        watchVideoText=(TextView)findViewById(R.id.txt_watchvideo);


        //learn how to buy
        buyPakText=(TextView)findViewById(R.id.txt_buypak);
        buyPakText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,PurchasepakistanActivity.class);
                startActivity(intent);
            }
        });


        freeCreditsButton=(Button)findViewById(R.id.btn_freecredits);
        monthlyButton=(Button)findViewById(R.id.btn_subscription_monthly);
        yearlyButton=(Button)findViewById(R.id.btn_subscription_yearly);
        lifetimeButton=(Button)findViewById(R.id. btn_lifetime);
        smartKeyButton=(Button)findViewById(R.id.btn_smartkey);

        smartKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a signed-in user, the login screen replaces this one.
                if(!isUserLoggedIn()){
                    Intent intent=new Intent(context,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    if(isUserLoggedIn()){

                        FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        FirebaseUser currentUser = mAuth.getCurrentUser();

                        if(currentUser!=null){

                            // The number is null when the account has no phone number; it is
                            // passed on unchanged as the "phone" extra.
                            String phoneNumber=currentUser.getPhoneNumber();


                            Intent intent=new Intent(context,SmartkeyActivity.class);
                            intent.putExtra("phone",phoneNumber);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        });

        freeCreditsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing until the subscription query has returned this product.
                if(monthlySku!=null){
                    launchPurchase(monthlySku);
                }
            }
        });

        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(yearlySku!=null){
                    launchPurchase(yearlySku);
                }
            }
        });

        lifetimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing lifetime product triggers a fresh query; the user must tap again once
                // it arrives.
                if(lifetimeSku==null){
                    queryLifetimeSku();
                    Toast.makeText(context,"Unable to start purchase. Kindly try again.",Toast.LENGTH_LONG).show();
                }else{
                    launchLifetimePurchase();
                }
            }
        });

        // planInfo is read in onCreate before initViews, so this branch sees the stored user.
        if(planInfo!=null){
            paytmContainer.setVisibility(View.VISIBLE);

            watchVideoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri=Uri.parse("https://youtu.be/npPXM-c_CVk");
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });

        }



    }

    public boolean isUserLoggedIn(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            return true;
        }

        return false;
    }

    public void queryLifetimeSku(){

        List<String> skuList = new ArrayList<> ();
        // Queried as a one-time INAPP product, separate from the subscription query, because a
        // details request takes a single product type.
        skuList.add("com.lannofen.ct.premium");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult DR, List<SkuDetails> skuDetails) {
                if(DR.getResponseCode()== BillingClient.BillingResponseCode.OK){
                    if(skuDetails!=null){
                        for(SkuDetails skuDetail:skuDetails){
                            String sku=skuDetail.getSku();
                            String price=skuDetail.getPrice();
                            Log.e(logTag,price);

                            // Only the matching product is kept, and its localized price string
                            // replaces the button text.
                            if(sku.equals("com.lannofen.ct.premium")){
                                lifetimeSku=skuDetail;
                                lifetimeButton.setText(price);
                            }
                        }
                    }
                }
            }
        });
    }

    public void querySubscriptionSkus(){
        List<String> skuList = new ArrayList<> ();
        skuList.add("ct.oneyear");
        skuList.add("ct.onemonth");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult dr, List<SkuDetails> skuDetails) {

                // Response code 0 is BillingResponseCode.OK. Each returned product fills the field
                // and button matching its id; missing products leave theirs null.
                if (dr.getResponseCode() == 0) {
                    if(skuDetails!=null){
                        for(SkuDetails skuDetail:skuDetails){
                            String sku=skuDetail.getSku();
                            String price=skuDetail.getPrice();
                            Log.e(logTag,price);
                            if(sku.equals("ct.oneyear")){
                                yearlySku=skuDetail;
                                Log.e(logTag,"Subscription: "+sku);
                                Log.e(logTag,"Price: "+price);
                                yearlyButton.setText(price);
                            }

                            if(sku.equals("ct.onemonth")){
                                monthlySku=skuDetail;
                                monthlyButton.setText(price);
                            }

                        }
                    }

                }
            }
        });
    }

    /**
     * Expects lifetimeSku to be non-null; the lifetime button calls it only after checking.
     */
    public void launchLifetimePurchase(){
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(lifetimeSku)
                .build();

        billingClient.launchBillingFlow(this,billingFlowParams);
    }

    public void launchPurchase(SkuDetails skuDetails){
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        billingClient.launchBillingFlow(this,billingFlowParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_buy);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Purchase");

        context=this;
        // The user is read before initViews, and billing starts after it, because the billing
        // callbacks write to buttons that must already be bound.
        DatabaseHelper dbHelper=DatabaseHelper.getInstance(this);
        planInfo=dbHelper.getUser();
        initViews();
        setupBillingClient();

        AnalyticsHelper.logFirebaseEvent(context,null,"begin_checkout");
        AnalyticsHelper.logFacebookEvent(context,"fb_mobile_add_to_cart");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like Back and closes this screen.
        onBackPressed();
        return true;
    }


}
