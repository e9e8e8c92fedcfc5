/*
 * Launches AboutActivity under Robolectric and checks its version label and action bar title.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsTheVersion() {
        // setup() drives the activity through create, start and resume, so its views are
        // populated.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("version: 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        assertEquals("About", about.getSupportActionBar().getTitle());
    }
}
