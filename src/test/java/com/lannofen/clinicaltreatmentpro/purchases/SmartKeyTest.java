package com.lannofen.clinicaltreatmentpro.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.lannofen.clinicaltreatmentpro.AppDriver;
import com.lannofen.clinicaltreatmentpro.KeyDetailsActivity;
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

@RunWith(RobolectricTestRunner.class)
public class SmartKeyTest {
    SmartkeyActivity screen;

    @Before
    public void open() throws Exception {
        Purchases.start();
        Purchases.signIn("+923001234567");
        screen = Robolectric.buildActivity(SmartkeyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Purchases.stop();
    }

    /**
     * Sets the whole key at once, then settles the server reply before the caller reads the toast
     * or the field error.
     */
    private EditText activate(String key) {
        EditText field = screen.findViewById(R.id.edit_keycode);
        field.setText(key);
        screen.findViewById(R.id.btn_activate).performClick();
        AppDriver.settleBackground();
        return field;
    }

    @Test
    public void theLicenceServerRefusesTheKeyAndNoneIsStored() {
        activate("ABCDEFGHIJKLMNOP");
        assertEquals("This smart key is not valid", ShadowToast.getTextOfLatestToast());
        // The screen finishes even when the key is refused.
        assertTrue(screen.isFinishing());
        assertFalse(AppUtils.isPurchased(screen));

        // A details screen opened afterwards reads whatever key was stored; the empty text shows
        // none was.
        KeyDetailsActivity details = Robolectric.buildActivity(KeyDetailsActivity.class).setup().get();
        assertEquals("", ((TextView) details.findViewById(R.id.txt_key)).getText().toString());
    }

    @Test
    public void aUserWithoutAPhoneHasTheKeyRefusedByTheServerToo() throws Exception {
        // Switches the signed-in user to a Google account without a phone, and the screen is
        // rebuilt so it reads that user.
        AppDriver.signInWithGoogle("bilal@example.com", "Bilal");
        screen = Robolectric.buildActivity(SmartkeyActivity.class).setup().get();
        activate("ABCDEFGHIJKLMNOP");
        assertEquals("This smart key is not valid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKeyOfOtherThanSixteenCharactersIsNotSent() {
        // A nine-character key gets the field error, and the screen not finishing shows no
        // activation went ahead.
        assertEquals("Type a valid 16 digit code", activate("ABCD-EFGH").getError().toString());
        assertFalse(screen.isFinishing());
    }
}
