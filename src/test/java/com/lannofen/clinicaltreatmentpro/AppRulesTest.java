/*
 * Robolectric checks of the app's helper rules. They cover day counting from yyyy-MM-dd strings,
 * the version read from the package, and whether AesCipher can decrypt text that AesCrypto
 * encrypted. They also check the cleanup that removes outdated database files. Each test stands
 * alone; only the last one touches files, and it writes them into the app's database directory.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lannofen.clinicaltreatmentpro.database.AesCrypto;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.tasks.AesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rules of the app's own helpers: dates of the trial, versions, content decryption, old databases. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    @Test
    public void daysSinceCountsWholeDaysAndMarksUnreadableOrFutureDates() {
        // Ten days is 10 × 86,400,000 ms, and one extra hour (3,600,000 ms) moves the instant a
        // little further back. The formatter then drops the time of day, leaving the date ten
        // calendar days ago.
        String tenDaysAgo = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 10L * 86_400_000 - 3_600_000));
        assertEquals(10, AppUtils.daysSince(tenDaysAgo));
        // Today's own date counts as zero days, not one.
        assertEquals(0, AppUtils.daysSince(AppUtils.getCurrentDate()));
        // A future date only has to come out negative; the exact value is not fixed here.
        assertTrue(AppUtils.daysSince("2999-01-01") < 0);
        // An unparseable string maps to exactly -1.
        assertEquals(-1, AppUtils.daysSince("not a date"));
    }

    @Test
    public void theVersionIsTheManifests() {
        // The expected values 1 and "1.0" are the test application's own version code and name.
        assertEquals(1, AppUtils.getVersionCode(TestApp.context()));
        assertEquals("1.0", AppUtils.getVersionName(TestApp.context()));
    }

    @Test
    public void theContentCipherReadsWhatAesCryptoWrites() throws Exception {
        String key = "contentkey", iv = "0123456789abcdef";
        // The same key, IV and third argument are used for writing and reading, so only the two
        // cipher implementations differ.
        String stored = AesCrypto.encrypt(key, iv, "Amoxicillin 500 mg");
        assertEquals("Amoxicillin 500 mg", AesCipher.create(key, iv, new byte[16]).decrypt(stored));
        // Taking only the text before the first ":" still decrypts to the same plaintext, so any
        // suffix after a colon is not needed to read it. A string without a colon is passed
        // through whole.
        assertEquals("Amoxicillin 500 mg", AesCipher.create(key, iv, new byte[16]).decrypt(stored.split(":")[0]));
        String withOtherKey;
        // A wrong key may either throw or return other text; both count as a pass, with a throw
        // recorded as null.
        try {
            withOtherKey = AesCipher.create("otherkey", iv, new byte[16]).decrypt(stored);
        } catch (Exception e) {
            withOtherKey = null;
        }
        assertNotEquals("Amoxicillin 500 mg", withOtherKey);
    }

    @Test
    public void fixingTheAppDeletesOldContentDatabasesOnly() throws Exception {
        // A fresh sandbox may lack the databases directory, and without it createNewFile would
        // fail.
        TestApp.context().getDatabasePath("x").getParentFile().mkdirs();
        for (String name : new String[] {"ct_v4.db", "ct_v5.db", "calc_v4.db"})
            TestApp.context().getDatabasePath(name).createNewFile();
        // Only ct_v4.db is expected to go. The newer ct_v5.db and the calculator's calc_v4.db must
        // survive.
        AppUtils.deleteOldDatabase(TestApp.context());
        assertFalse(TestApp.context().getDatabasePath("ct_v4.db").exists());
        assertTrue(TestApp.context().getDatabasePath("ct_v5.db").exists() && TestApp.context().getDatabasePath("calc_v4.db").exists());
    }
}
