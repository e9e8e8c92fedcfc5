/*
 * Robolectric tests of the formula tags on BrandSearchActivity: values passed as Payloads in the
 * "tags" extra appear with a delete mark, "Tap to Show" reveals the Add control, typing a formula
 * and tapping Add appends a tag, and tapping a tag removes it.
 */
package com.lannofen.clinicaltreatmentpro.brands;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.lannofen.clinicaltreatmentpro.BrandSearchActivity;
import com.lannofen.clinicaltreatmentpro.Models.Payload;
import com.lannofen.clinicaltreatmentpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FormulaTagsTest {
    /**
     * Types into the autocomplete field and taps Add; the Add control is visible only after "Tap
     * to Show" has been tapped.
     */
    private static void add(BrandSearchActivity screen, String formula) {
        ((EditText) screen.findViewById(R.id.autoCTV)).setText(formula);
        LibraryFiles.click(screen, "Add");
    }

    @Test
    public void showsTheGivenTagsAddsATypedFormulaAndDeletesATag() {
        ArrayList<Payload> tags = new ArrayList<>();
        for (String value : new String[] {"Paracetamol", "Caffeine"}) {
            Payload tag = new Payload();
            tag.value = value;
            tags.add(tag);
        }
        BrandSearchActivity screen = Robolectric.buildActivity(BrandSearchActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), BrandSearchActivity.class).putExtra("tags", tags)).setup().get();
        // Each tag shows its value followed by two spaces and a multiplication sign.
        assertEquals("Tap to Show|Paracetamol  ×|Caffeine  ×|", LibraryFiles.texts(screen));

        LibraryFiles.click(screen, "Tap to Show");
        add(screen, "Aspirin");
        LibraryFiles.click(screen, "Paracetamol  ×");
        // The new tag goes to the end, and the toggle's label changes to "Tap to Hide".
        assertEquals("Tap to Hide|Add|Caffeine  ×|Aspirin  ×|", LibraryFiles.texts(screen));
    }

    @Test
    public void opensWithoutTagsAndTakesATypedFormula() {
        // With no extra, the screen starts with no tags.
        BrandSearchActivity screen = Robolectric.buildActivity(BrandSearchActivity.class).setup().get();
        LibraryFiles.click(screen, "Tap to Show");
        add(screen, "Aspirin");
        assertEquals("Tap to Hide|Add|Aspirin  ×|", LibraryFiles.texts(screen));
    }
}
