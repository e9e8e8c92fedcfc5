/*
 * Robolectric tests that open the dosage calculator fresh before each test and drive it through
 * the calculate helper. The helper picks a rule by clicking its button, fills that rule's fields,
 * presses its calculate button and returns the result text. The rule is clicked first so that its
 * panel is shown before the fields are filled. Each test then compares the result text, the
 * visible panel or the latest toast with the expected rule output.
 */
package com.lannofen.clinicaltreatmentpro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DosageCalculatorTest {
    DosageCalculatorActivity screen;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(DosageCalculatorActivity.class).setup().get();
    }

    /**
     * fieldsAndValues alternates a view id and the text for it. An odd count throws
     * ArrayIndexOutOfBoundsException at i + 1, and a value of the wrong type throws
     * ClassCastException.
     */
    String calculate(int rule, int button, int result, Object... fieldsAndValues) {
        screen.findViewById(rule).performClick();
        for (int i = 0; i < fieldsAndValues.length; i += 2)
            ((EditText) screen.findViewById((int) fieldsAndValues[i])).setText((String) fieldsAndValues[i + 1]);
        screen.findViewById(button).performClick();
        return ((TextView) screen.findViewById(result)).getText().toString();
    }

    @Test
    public void weightBasedGivesTheDayAndDoseAndVolume() {
        // The worked case: 10 kg at 25 mg/kg gives 250 mg a day. Two doses a day gives 125 mg
        // each, and 250 mg in 5 ml is 50 mg/ml, so 125 mg is 2.5 ml.
        String result = calculate(R.id.btn_weightbased, R.id.btn_wb_calculate, R.id.txt_wb_result,
                R.id.wb_edt_weight, "10", R.id.wb_edt_dosage, "25", R.id.wb_edt_mg, "250", R.id.wb_edt_ml, "5");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.calc_weightbased).getVisibility());
        assertEquals("Weight Based", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Per Day Dosage: 250MG\n\nTwo times a day\nPer Dose: 125MG\nPer Dose(Liquid): 2.5ML", result);
    }

    @Test
    public void thePerDoseFollowsTheFrequency() {
        ((MaterialSpinner) screen.findViewById(R.id.spinner_dosagedivide)).setSelectedIndex(2);
        String result = calculate(R.id.btn_weightbased, R.id.btn_wb_calculate, R.id.txt_wb_result,
                R.id.wb_edt_weight, "12", R.id.wb_edt_dosage, "30");
        // No mg or ml strength is entered, so the liquid line is empty and only its trailing
        // newline remains.
        assertEquals("Per Day Dosage: 360MG\n\nFour times a day\nPer Dose: 90MG\n", result);
    }

    @Test
    public void clarksRuleIsTheWeightOver150OfTheAdultDose() {
        // The worked case: 30 / 150 × 500 = 100, shown to two decimals.
        assertEquals("Per dose: 100.00MG", calculate(R.id.btn_clarksrule, R.id.btn_clark_calculate, R.id.txt_clark_result,
                R.id.clark_edt_weight, "30", R.id.clark_edt_adultdosage, "500"));
    }

    @Test
    public void youngsRuleTakesTheAgeInMonths() {
        // 72 months is 6 years, and the asserted 100 is one third of 300, which matches 6 / (6 +
        // 12).
        assertEquals("Per dose: 100.00MG", calculate(R.id.btn_youngsrule, R.id.btn_young_calculate, R.id.txt_young_result,
                R.id.young_edt_age, "72", R.id.young_edt_adultdosage, "300"));
    }

    @Test
    public void anEmptyFieldIsAskedFor() {
        // Only the weight is filled, so the adult dosage field stays empty and the calculation is
        // refused with a toast.
        calculate(R.id.btn_clarksrule, R.id.btn_clark_calculate, R.id.txt_clark_result, R.id.clark_edt_weight, "30");
        assertEquals("Adult dosage field is required", ShadowToast.getTextOfLatestToast());
    }
}
