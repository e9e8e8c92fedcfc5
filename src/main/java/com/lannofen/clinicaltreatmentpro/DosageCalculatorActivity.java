/*
 * Computes pediatric doses by three rules inside one activity, each with its own input layout
 * shown in a sliding-up panel. onCreate builds the frequency list for the spinner, wires three
 * rule buttons and three calculate buttons, then requests a banner ad. A rule button expands the
 * panel, sets the title and leaves only its own layout visible. The matching calculate button
 * reads that layout's fields at click time and writes the result into that layout's text view, or
 * shows a toast when a required field is empty.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class DosageCalculatorActivity extends AppCompatActivity {

    Context context;
    Button weightCalculateButton, clarkCalculateButton, youngCalculateButton;
    RelativeLayout weightBasedButton, clarkRuleButton, youngRuleButton;
    MaterialSpinner dosageSpinner;
    SlidingUpPanelLayout slidingPanel;
    TextView titleText;
    LinearLayout weightBasedLayout, clarkLayout, youngLayout;
    /**
     * Holds the three fixed frequency choices, in the order two, three and four times a day; this
     * is the list handed to the spinner.
     */
    ArrayList<DosageFrequency> frequencies;
    /**
     * Set by the spinner listener, then overwritten from the spinner's current index each time the
     * weight-based result is computed.
     */
    DosageFrequency selectedFrequency;

    /**
     * Clark's rule scales the adult dose by weight over 150. If either field is empty, a toast is
     * shown and the result text keeps its previous value.
     */
    public void calculateClark() {
        TextView resultText = (TextView) findViewById(R.id.txt_clark_result);
        EditText weightEdt = (EditText) findViewById(R.id.clark_edt_weight);
        EditText dosageEdt = (EditText) findViewById(R.id.clark_edt_adultdosage);

        String weight = weightEdt.getText().toString();
        String adultdosage = dosageEdt.getText().toString();

        if (weight.length() < 1) {
            Toast.makeText(context, "Weight field is required", Toast.LENGTH_LONG).show();
            return;
        }

        if (adultdosage.length() < 1) {
            Toast.makeText(context, "Adult dosage field is required", Toast.LENGTH_LONG).show();
            return;
        }

        // Dividing by 150f forces float arithmetic, so a weight below 150 does not truncate to
        // zero. Example: weight 75 and adult dosage 500 give 75 / 150 = 0.5, times 500 = 250,
        // shown as Per dose: 250.00MG.
        final float perDose= (Integer.parseInt(weight) / 150f) * Integer.parseInt(adultdosage);
        resultText.setText("Per dose: " +
                String.format("%.2f", perDose) +
                "MG");
    }

    /**
     * Must run after setContentView, because every view here is found with findViewById.
     */
    public void setupViews() {
        weightCalculateButton = (Button) findViewById(R.id.btn_wb_calculate);

        clarkCalculateButton = (Button) findViewById(R.id.btn_clark_calculate);
        youngCalculateButton = (Button) findViewById(R.id.btn_young_calculate);
        weightBasedLayout = (LinearLayout) findViewById(R.id.calc_weightbased);
        clarkLayout = (LinearLayout) findViewById(R.id.calc_clark);
        youngLayout = (LinearLayout) findViewById(R.id.calc_young);
        titleText = (TextView) findViewById(R.id.txt_title);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // The panel starts hidden, so no calculator shows until a rule button is tapped.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        weightBasedButton = (RelativeLayout) findViewById(R.id.btn_weightbased);
        clarkRuleButton = (RelativeLayout) findViewById(R.id.btn_clarksrule);
        youngRuleButton = (RelativeLayout) findViewById(R.id.btn_youngsrule);

        // Each rule button expands the panel and makes exactly one of the three layouts visible,
        // so only one calculator is on screen at a time.
        weightBasedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                titleText.setText("Weight Based");
                weightBasedLayout.setVisibility(View.VISIBLE);
                clarkLayout.setVisibility(View.GONE);
                youngLayout.setVisibility(View.GONE);
            }
        });
        clarkRuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                titleText.setText("Clark's Rule(Per Dose)");
                weightBasedLayout.setVisibility(View.GONE);
                clarkLayout.setVisibility(View.VISIBLE);
                youngLayout.setVisibility(View.GONE);
            }
        });
        youngRuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                titleText.setText("Young's Rule(Per Dose)");
                youngLayout.setVisibility(View.VISIBLE);
                weightBasedLayout.setVisibility(View.GONE);
                clarkLayout.setVisibility(View.GONE);
            }
        });

        // The calculate buttons only delegate; each calculation method looks up its own inputs
        // when clicked, so it reads whatever is currently typed.
        weightCalculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateWeightBased();
            }
        });
        clarkCalculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateClark();
            }
        });
        youngCalculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calculateYoung();
            }
        });
    }

    /**
     * dosageSpinner is assigned here, so this must have run before calculateWeightBased reads the
     * spinner.
     */
    public void setupDosageSpinner() {
        dosageSpinner = (MaterialSpinner) findViewById(R.id.spinner_dosagedivide);
        frequencies = new ArrayList<>();
        DosageFrequency frequencyB = new DosageFrequency();
        frequencyB.timesPerDay = 2;
        frequencyB.abbreviation = "B.i.D";
        frequencyB.description = "Two times a day";
        frequencies.add(frequencyB);
        DosageFrequency frequencyT = new DosageFrequency();
        frequencyT.timesPerDay = 3;
        frequencyT.abbreviation = "T.i.D";
        frequencyT.description = "Three times a day";
        frequencies.add(frequencyT);
        DosageFrequency frequencyQ = new DosageFrequency();
        frequencyQ.timesPerDay = 4;
        frequencyQ.abbreviation = "Q.i.D";
        frequencyQ.description = "Four times a day";
        frequencies.add(frequencyQ);


        dosageSpinner.setItems(frequencies);
        dosageSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // The listener receives the DosageFrequency object itself, because the spinner was
                // given those objects rather than strings.
                selectedFrequency = (DosageFrequency) item;
            }
        });
    }

    /**
     * The daily dose is weight times dose per unit of weight, split by the chosen frequency, with
     * an optional liquid volume worked out from a strength given as mg in ml.
     */
    public void calculateWeightBased() {
        TextView resultText = (TextView) findViewById(R.id.txt_wb_result);
        EditText weightEdt = (EditText) findViewById(R.id.wb_edt_weight);
        EditText dosageEdt = (EditText) findViewById(R.id.wb_edt_dosage);

        EditText mgEdt = (EditText) findViewById(R.id.wb_edt_mg);
        EditText mlEdt = (EditText) findViewById(R.id.wb_edt_ml);

        String result = "";
        int perDosage =0;

        if (weightEdt.getText().toString().length() < 1) {
            Toast.makeText(context, "Weight field is required", Toast.LENGTH_LONG).show();
        } else if (dosageEdt.getText().toString().length() < 1) {
            Toast.makeText(context, "Dosage field is required", Toast.LENGTH_LONG).show();
        } else {
            // Integer product of the two fields. Example: weight 20 and dosage 30 give a daily
            // dose of 600.
            int perDay=Integer.parseInt(weightEdt.getText().toString()) * Integer.parseInt(dosageEdt.getText().toString());
            // Reads the spinner's current index directly, so the result follows what the spinner
            // shows whether or not the selection listener has fired.
            int selectedIndex = dosageSpinner.getSelectedIndex();
            selectedFrequency = (DosageFrequency) dosageSpinner.getItems().get(selectedIndex);

            result += "Per Day Dosage: " + perDay + "MG\n\n";
            if (selectedFrequency != null) {
                 // Integer division drops the remainder. Example: 600 / 3 for T.i.D gives 200,
                 // while 100 / 3 would give 33.
                 perDosage=perDay / selectedFrequency.timesPerDay;
            }
            result += selectedFrequency.description + "\n";
            result += "Per Dose: " + perDosage + "MG\n";
        }

        // The liquid part sits after the if/else, so it is reached even when a toast was shown; in
        // that case perDosage is still 0 and the volume printed is 0.0.
        String sMG = mgEdt.getText().toString();
        String sML = mlEdt.getText().toString();
        if ((sMG.length() > 0) && (sML.length() > 0)) {
            // The per-dose milligrams are divided by the milligrams in the stated volume, then
            // multiplied by that volume. Example: 200 mg per dose with 250 mg in 5 ml gives 200 /
            // 250 = 0.8, times 5 = 4.0ML.
            final float perDoseLiquid = ((float) perDosage / (float) Integer.parseInt(sMG)) * (float) Integer.parseInt(sML);
            result += "Per Dose(Liquid): " + perDoseLiquid + "ML";
        }

        // Set on every call, so a run that fails validation replaces the earlier result with an
        // empty or liquid-only string.
        resultText.setText(result);
    }

    /**
     * Young's rule, with the age field divided by 12 before use. Both fields must be filled;
     * otherwise a toast is shown and nothing is written.
     */
    public void calculateYoung() {
        TextView resultText = (TextView) findViewById(R.id.txt_young_result);
        EditText ageEdt = (EditText) findViewById(R.id.young_edt_age);
        EditText dosageEdt = (EditText) findViewById(R.id.young_edt_adultdosage);

        String age = ageEdt.getText().toString();
        String adultDosage = dosageEdt.getText().toString();

        if (age.length() < 1) {
            Toast.makeText(context, "Age field is required", Toast.LENGTH_LONG).show();
            return;
        }

        if (adultDosage.length() < 1) {
            Toast.makeText(context, "Adult dosage field is required", Toast.LENGTH_LONG).show();
            return;
        }

        final float ageInYears = (float) Integer.parseInt(age) / 12f;
        Log.e("clinicaltreatment","Age: "+ageInYears);
        // The adult dosage is parsed as a float here, unlike the integer parsing in the other two
        // rules. Example: age field 72 gives 6.0, so 6.0 / (12 + 6.0) = 0.333, times 300 =
        // 100.00MG.
        final float perDose = (ageInYears / (12f + ageInYears)) * Float.parseFloat(adultDosage);
        resultText.setText("Per dose: " +
                String.format("%.2f", perDose) +
                "MG");
    }
    /**
     * Shows and requests the banner only when AppUtils.isDateChecked is false; otherwise the ad
     * view keeps the visibility set in the layout.
     */
    public void loadAd(){
        if(!AppUtils.isDateChecked) {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
    /**
     * context is assigned before the setup calls so that later toasts can use it, and loadAd runs
     * last, after the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dosage_calculator);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Peds Dosage Calculator");
        }
        setupDosageSpinner();
        setupViews();
        loadAd();
    }

    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }

    /**
     * One dosing frequency. timesPerDay is the divisor for the per-dose figure, and description is
     * printed in the weight-based result.
     */
    public class DosageFrequency {

        public int timesPerDay;
        public String abbreviation;
        public String description;

        @Override
        public String toString() {
            // The spinner lists each entry by this text, so the abbreviation is what the user
            // sees.
            return abbreviation;
        }
    }

}
