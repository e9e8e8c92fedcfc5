package com.lannofen.clinicaltreatmentpro.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.HowToBuyActivity;
import com.lannofen.clinicaltreatmentpro.LoginActivity;
import com.lannofen.clinicaltreatmentpro.PurchasepakistanActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.SmartkeyActivity;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HowToBuyTest {
    @Before
    public void setUp() throws Exception {
        Purchases.start();
    }

    @After
    public void tearDown() {
        Purchases.stop();
    }

    /**
     * Settles background work started while the screen is created, so assertions see its finished
     * state.
     */
    private HowToBuyActivity open() {
        HowToBuyActivity screen = Robolectric.buildActivity(HowToBuyActivity.class).setup().get();
        AppDriver.settleBackground();
        return screen;
    }

    /**
     * getNextStartedActivity consumes one queued intent per call, so each click is checked once;
     * an explicit intent gives its class name, an implicit one its action, a space and its data
     * URI.
     */
    private static String next(HowToBuyActivity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void withoutAStoreTheOffersStayUnpaidAndTheLinksLead() {
        HowToBuyActivity screen = open();
        assertEquals("Monthly subscription", ((Button) screen.findViewById(R.id.btn_subscription_monthly)).getText().toString());
        // With no billing store, the lifetime offer only shows the toast and isDateChecked stays
        // false.
        screen.findViewById(R.id.btn_lifetime).performClick();
        assertEquals("Unable to start purchase. Kindly try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isDateChecked);
        assertEquals(View.GONE, screen.findViewById(R.id.container_paytm).getVisibility());

        screen.findViewById(R.id.txt_buypak).performClick();
        assertEquals(PurchasepakistanActivity.class.getName(), next(screen));
        // With no one signed in, the smart key button goes to the login screen and finishes this
        // one.
        screen.findViewById(R.id.btn_smartkey).performClick();
        assertEquals(LoginActivity.class.getName(), next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSignedInUserGoesToTheSmartKeyAndMayWatchTheVideo() {
        // Both a local user row and a phone sign-in are set up, and the smart key button then
        // opens the smart key screen instead of login.
        Purchases.storeUser();
        Purchases.signIn("+923001234567");
        HowToBuyActivity screen = open();
        screen.findViewById(R.id.txt_watchvideo).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://youtu.be/npPXM-c_CVk", next(screen));
        screen.findViewById(R.id.btn_smartkey).performClick();
        assertEquals(SmartkeyActivity.class.getName(), next(screen));
    }

    @Test
    public void aPurchaseCountsOnlyWhenSignedWithTheLicenceKey() throws Exception {
        KeyPair licence = SignatureVerifierTest.keyPair();
        // Encoded with NO_WRAP, unlike SignatureVerifierTest, which uses DEFAULT; both tests pass,
        // so the verifier takes either form.
        AppUtils.lastValue = Base64.encodeToString(licence.getPublic().getEncoded(), Base64.NO_WRAP);
        // The listener is read by reflection and called directly, standing in for the billing
        // library's callback after a purchase flow.
        PurchasesUpdatedListener play = ReflectionHelpers.getField(open(), "purchaseListener");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The same JSON string is both the purchase's data and the signed bytes, so only the
        // signing key differs between the two calls.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"com.lannofen.ct.premium\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}";

        // Signed by a freshly generated key, not the licence key, so the purchase is refused.
        play.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json, SignatureVerifierTest.sign(SignatureVerifierTest.keyPair(), json))));
        assertEquals("Invalid purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.isDateChecked);

        // Signed by the licence key's private half, so verification passes and the purchase is
        // accepted.
        play.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json, SignatureVerifierTest.sign(licence, json))));
        assertTrue(AppUtils.isDateChecked);
    }
}
