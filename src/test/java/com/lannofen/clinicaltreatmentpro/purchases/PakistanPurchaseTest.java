package com.lannofen.clinicaltreatmentpro.purchases;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.PurchasepakistanActivity;
import com.lannofen.clinicaltreatmentpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PakistanPurchaseTest {
    PurchasepakistanActivity screen;

    @Before
    public void open() throws Exception {
        Purchases.start();
        Purchases.storeUser();
        screen = Robolectric.buildActivity(PurchasepakistanActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Purchases.stop();
    }

    /** Types the characters one by one, as a person would. */
    private EditText type(String key) {
        EditText field = screen.findViewById(R.id.txt_key);
        // Appending char by char lets the field's formatting run on each change: a dash goes in
        // after every fourth character, so 16 letters read "ABCD-EFGH-IJKL-MNOP" and 15 end in
        // "MNO".
        for (char c : key.toCharArray()) field.append(String.valueOf(c));
        return field;
    }

    private CharSequence submit() {
        screen.findViewById(R.id.btn_submit).performClick();
        AppDriver.settleBackground();
        // Returns the layout's error after the server reply is settled; the tests call toString on
        // it, so a null error fails them.
        return ((TextInputLayout) screen.findViewById(R.id.textField)).getError();
    }

    @Test
    public void showsTheBankDetailsAndTheLicenceServerRefusesTheKey() {
        // The stored details hold bold tags; the shown text has them rendered away.
        assertEquals("Bank Alfalah account 0011", ((TextView) screen.findViewById(R.id.txt_bankdetails)).getText().toString());
        screen.findViewById(R.id.container_whatsapp).performClick();
        // The link carries the stored phone and the user's name with the email in brackets.
        assertEquals("https://wa.me/923001234567?text=Ayesha(ayesha@example.com)", shadowOf(screen).getNextStartedActivity().getDataString());

        assertEquals("ABCD-EFGH-IJKL-MNOP", type("ABCDEFGHIJKLMNOP").getText().toString());
        // The error quotes the key without its dashes, and the field is emptied afterwards.
        assertEquals("The key ABCDEFGHIJKLMNOP is not valid", submit().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.txt_key)).getText().toString());
    }

    @Test
    public void aKeyOfOtherThanSixteenCharactersIsNotSent() {
        assertEquals("ABCD-EFGH-IJKL-MNO", type("ABCDEFGHIJKLMNO").getText().toString());
        // Fifteen characters give the length message from the screen itself.
        assertEquals("Kindly enter a valid 16 character long key", submit().toString());
    }
}
