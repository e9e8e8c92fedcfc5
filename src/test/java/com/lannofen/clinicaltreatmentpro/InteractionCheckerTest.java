/*
 * Robolectric tests of the interaction checker over druginteraction.db. Setup drops the cached
 * helper, opens the screen so the database is copied, and then inserts three drugs, two monographs
 * and four interaction rows. pick types a prefix, opens the suggestion list and clicks its first
 * entry, which adds one chip. check presses the check button and waits for the background lookup.
 * The tests then read the result list, the not-found message and the report and clear buttons.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lannofen.clinicaltreatmentpro.database.DrugInteractionDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InteractionCheckerTest {
    InteractioncheckerActivity screen;

    @Before
    public void openWithDrugs() {
        // The helper is forgotten so that a new one is opened over the copied file, not one cached
        // by an earlier test.
        ToolsData.forget(DrugInteractionDbHelper.class);
        screen = Robolectric.buildActivity(InteractioncheckerActivity.class).setup().get();
        AppDriver.settleBackground();   // first opening: the database is copied from the assets
        // The rows are inserted only after the copy, so they go into the file the screen reads.
        // Monograph 12 is left out on purpose, so the first interaction row points at nothing.
        ToolsData.sql("druginteraction.db",
                "INSERT INTO drug_generic_name VALUES (1,'Aspirin'),(2,'Warfarin'),(3,'Paracetamol')",
                "INSERT INTO int_warn_mono VALUES (10,2,1,2,'Raises the bleeding risk'),(11,4,1,0,'Minor')",
                "INSERT INTO interactions VALUES (2,1,'Warfarin:Aspirin',12),(1,2,'Aspirin:Warfarin',10),(2,1,'Warfarin:Aspirin',10),(1,3,'Aspirin:Paracetamol',11)");
    }

    void pick(String typed) {
        AutoCompleteTextView input = screen.findViewById(R.id.autoctv_di_generic);
        input.setText(typed);
        AppDriver.settleBackground();
        // Showing the dropdown needs the filter to have run first, which is why background work is
        // settled both before and after.
        input.showDropDown();   // the suggestions (a window without focus here does not show them itself)
        AppDriver.settleBackground();
        // This reads AutoCompleteTextView's private mPopup field by reflection, so it depends on
        // that field name.
        ListView list = ReflectionHelpers.<ListPopupWindow>getField(input, "mPopup").getListView();
        // Position 0 is the only match for each seeded prefix, for example Aspirin for "Asp".
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    void check() {
        screen.findViewById(R.id.btn_check).performClick();
        AppDriver.settleBackground();
    }

    @Test
    public void listsTheInteractionsOfThePickedDrugsOnce() {
        pick("Asp");
        pick("Warf");
        ChipGroup chips = screen.findViewById(R.id.chipgroup);
        // Chips keep the pick order: Aspirin at 0, Warfarin at 1.
        assertEquals("Warfarin", ((Chip) chips.getChildAt(1)).getText().toString());
        check();
        RecyclerView list = screen.findViewById(R.id.recyclerview_interactions);
        assertEquals(1, list.getAdapter().getItemCount());   // the reverse pair is dropped, and the row whose monograph (12) is missing
        View row = list.getChildAt(0);
        assertEquals("Aspirin:Warfarin", ((TextView) row.findViewById(R.id.txt_drugs)).getText().toString());
        assertEquals("Severity: Major", ((TextView) row.findViewById(R.id.txt_severity)).getText().toString());
        assertEquals("Onset: Delayed", ((TextView) row.findViewById(R.id.txt_onset)).getText().toString());
        // Clicking the row reveals its monograph text, which is hidden until then.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_monograph).getVisibility());
        assertEquals("Raises the bleeding risk", ((TextView) row.findViewById(R.id.txt_monograph)).getText().toString());
    }

    @Test
    public void closingAChipOrClearingLeavesNoneAndNothingFoundOffersTheReport() {
        pick("Para");
        pick("Warf");
        ChipGroup chips = screen.findViewById(R.id.chipgroup);
        ((Chip) chips.getChildAt(0)).performCloseIconClick();
        assertEquals(1, chips.getChildCount());
        check();
        TextView message = screen.findViewById(R.id.txt_msg);
        assertEquals(screen.getString(R.string.interactionnotfound), message.getText().toString());
        // A mail app is registered for a mailto SENDTO intent so the report button finds an app to
        // start.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "Mail";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        screen.findViewById(R.id.btn_reportinteraction).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Clear removes every chip and hides the button container.
        screen.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, chips.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.container_buttons).getVisibility());
    }
}
