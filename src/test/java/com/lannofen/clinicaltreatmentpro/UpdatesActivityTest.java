/*
 * Opens the updates screen on a fresh app and checks the two version texts, and that the update
 * button starts an ACTION_VIEW intent for the website.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatesActivityTest {
    @Test
    public void showsTheVersionsAndOpensTheWebsite() {
        MessagesFixtures.freshApp(ApplicationProvider.getApplicationContext());
        UpdatesActivity updates = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
        assertEquals("Version Code: 1", ((TextView) updates.findViewById(R.id.txt_v_software)).getText().toString());
        assertEquals("Version: 19", ((TextView) updates.findViewById(R.id.txt_v_database)).getText().toString());

        // The intent is read from the shadow's queue of started activities; both its action and
        // its data string are checked.
        updates.findViewById(R.id.btn_updatesoftware).performClick();
        Intent site = shadowOf(updates).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://medref.example/", site.getDataString());
    }
}
