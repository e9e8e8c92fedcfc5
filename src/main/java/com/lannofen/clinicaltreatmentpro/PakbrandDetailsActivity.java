/*
 * Shows the details of one brand: its name, ingredients and company, plus a table row per dosage
 * form with strength, pack size and retail price. onCreate takes a serialized Exam from the "pbm"
 * extra, but only its id is used. It opens PakBrandDatabaseHelper only when pharmabook.db already
 * exists on the device, and populateViews then reloads the full record by that id. The banner ad
 * and the interstitial shown after leaving both depend on AppUtils.isDateChecked being false.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lannofen.clinicaltreatmentpro.Models.BrandItem;
import com.lannofen.clinicaltreatmentpro.Models.Choice;
import com.lannofen.clinicaltreatmentpro.Models.Exam;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.PakBrandDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;

import java.io.File;
import java.util.ArrayList;

public class PakbrandDetailsActivity extends AppCompatActivity {
    Exam pakbrand;
    TextView nameText, ingredientsText, companyText;
    TableLayout formsContainer;
    PakBrandDatabaseHelper pakbrandRepository;
    Context context;
    File databaseFile;

    /**
     * populate ui with data
     */
    public void populateViews() {
        nameText = findViewById(R.id.txt_pakbrandname);
        ingredientsText = findViewById(R.id.txt_pakdrugname);
        companyText = findViewById(R.id.txt_pakcompanyname);
        formsContainer = findViewById(R.id.tbl_container);

        // Without a repository, which means no database file, only the view lookups happen and
        // every field keeps its layout default.
        if (pakbrandRepository != null) {
            // get brand by id
            pakbrand = pakbrandRepository.getBrandById(pakbrand.id);
            if (pakbrand != null) {
                nameText.setText(pakbrand.title);
                StringBuilder drugsBuilder = new StringBuilder();
                // Each ingredient is followed by a newline, so the builder length counts one extra
                // character per ingredient.
                for (Choice choice : pakbrand.ingredients) {
                    drugsBuilder.append(choice.text).append("\n");
                }

                // Long lists are cut to 50 characters plus a marker, and a tap opens the full list
                // in a dialog. For example, three ingredients of 20 characters make 63 characters,
                // so only the first 50 are shown.
                if (drugsBuilder.length() > 50) {
                    String ingredients = drugsBuilder.substring(0, 50) + "... More";
                    ingredientsText.setText(ingredients);
                    // listens text view click
                    ingredientsText.setOnClickListener(view -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Ingredients");
                        builder.setMessage(drugsBuilder.toString());
                        builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    });
                } else {
                    ingredientsText.setText(drugsBuilder);
                }

                companyText.setText(pakbrand.companyName);
            }


            ArrayList<BrandItem> items = pakbrand != null ? pakbrand.items : null;
            if (items != null && items.size() > 0) {
                for (BrandItem item : items) {
                    // create dynamic views
                    View view = LayoutInflater.from(context).inflate(R.layout.item_pakbrand_subitem, null);
                    TextView formText = view.findViewById(R.id.txt_form);
                    // The form extension is appended after a space only when present; otherwise
                    // only the form is shown.
                    if (item.dosageFormExtension != null) {
                        formText.setText(item.dosageForm + " " + item.dosageFormExtension);
                    } else {
                        formText.setText(item.dosageForm);
                    }
                    TextView strengthText = view.findViewById(R.id.txt_strength);
                    strengthText.setText(item.strength);
                    TextView packingText = view.findViewById(R.id.txt_packing);
                    packingText.setText(item.packSize);
                    TextView priceText = view.findViewById(R.id.txt_price);
                    priceText.setText(item.retailPrice);
                    formsContainer.addView(view);
                }
            }
        }
    }

    /**
     * Load admob
     */
    public void loadAd() {
        // When AppUtils.isDateChecked is true, the banner keeps its layout's default visibility
        // and no request is sent.
        if (!AppUtils.isDateChecked) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    InterstitialAdManager adsHelper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!AppUtils.isDateChecked) {
            // adsHelper is created in onCreate only under the same condition. The ad is shown
            // after super has already started finishing the activity.
            adsHelper.showAd(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pakbrand_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Brand Details");
        context = this;
        pakbrand = (Exam) getIntent().getSerializableExtra("pbm");
        // The file is checked before the helper is fetched, so this screen only opens the database
        // when the file is already present.
        databaseFile = new File(context.getDatabasePath("pharmabook.db").getAbsolutePath());
        if (databaseFile.exists()) {
            pakbrandRepository = PakBrandDatabaseHelper.getInstance(context);
        }
        populateViews();
        loadAd();
        if (!AppUtils.isDateChecked)
            adsHelper = InterstitialAdManager.getInstance(context);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
