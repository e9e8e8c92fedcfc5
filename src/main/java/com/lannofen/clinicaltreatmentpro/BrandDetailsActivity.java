/*
 * Shows one brand, chosen by the "brandid" extra: its name in upper case, a formula built from its
 * items, and one expandable section per form type that lists its dosages with packing and weight.
 * Banner and interstitial ads are used unless AppUtils.isDateChecked is set, and the interstitial
 * is shown on back navigation once it has loaded. A background task checks whether the stored
 * user's country has a local brand database file. If that file is absent, the task adds an alert
 * that points to SettingsActivity.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lannofen.clinicaltreatmentpro.Models.Note;
import com.lannofen.clinicaltreatmentpro.Models.Reference;
import com.lannofen.clinicaltreatmentpro.Models.Station;
import com.lannofen.clinicaltreatmentpro.Models.TitledItem;
import com.lannofen.clinicaltreatmentpro.Models.User;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.DatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;

import java.io.File;
import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class BrandDetailsActivity extends AppCompatActivity {
    ContentDatabaseHelper database;
    LinearLayout formContainer;
    Context context;
    TextView brandNameText, formulaText;
    AdView adView;
    User account;
    RelativeLayout infoContainer;
    /**
     * Stays null until the load callback delivers an ad, so a back press before loading finishes
     * shows nothing.
     */
    InterstitialAd interstitialAd;


    /**
     * The ad is requested asynchronously with the unit id from InterstitialAdManager. A failed
     * load leaves interstitialAd as it was.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, InterstitialAdManager.adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd mInterstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                interstitialAd = mInterstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        });
    }
    /**
     * brand.name must be non-null because it is upper-cased directly. When the brand has no item
     * list, formulaText keeps its layout text.
     */
    public void showBrand(Station brand) {

        String brandName = brand.name.toUpperCase();
        brandNameText = (TextView) findViewById(R.id.txt_brandname);
        formulaText = (TextView) findViewById(R.id.txt_formulaname);
        brandNameText.setText(brandName);
        if (brand.getItems() != null) {
            // One line per item, with the weight only when non-empty, for example "Paracetamol
            // 500mg\n" then "Caffeine\n".
            String formula = "";
            for (TitledItem titledItem : brand.getItems()) {
                if (titledItem.weight != null && titledItem.weight.length() > 0)
                formula += titledItem.title + " " + titledItem.weight + "\n";
                else formula += titledItem.title + "\n";
            }
            formulaText.setText(formula);
        }
        // Forms are queried by brand id, then dosages are queried by brand id and form id for each
        // form. A brand with three forms therefore makes four queries.
        ArrayList<Reference> forms = database.listFormTypes(brand.id);
        if (forms != null && forms.size() > 0) {
            for (Reference form : forms) {
                // Each form row is inflated with a null parent, so layout params from the XML root
                // are not applied when the row is added to formContainer.
                final View itemView = LayoutInflater.from(context).inflate(R.layout.item_expandable, null);
                TextView titleText = (TextView) itemView.findViewById(R.id.title);
                RelativeLayout titleContainer = (RelativeLayout) itemView.findViewById(R.id.rl_title);
                LinearLayout dosageContainer = (LinearLayout) itemView.findViewById(R.id.container);
                titleContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ExpandableLayout is looked up inside this row's own view when
                        // clicked, so each title toggles only its own dosage list.
                        ExpandableLayout expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
                        expandableLayout.toggle();
                    }
                });
                titleText.setText(form.title);
                ArrayList<Note> dosages = database.listDrugForms(brand.id, form.id);
                // A form with no dosages still gets a row, with an empty expandable container.
                if (dosages != null && dosages.size() > 0) {
                    for (Note dosage : dosages) {
                        View dosageView = LayoutInflater.from(context).inflate(R.layout.item_dosage, null);
                        TextView packingText = (TextView) dosageView.findViewById(R.id.packing);
                        TextView weightText = (TextView) dosageView.findViewById(R.id.weight);
                        packingText.setText(dosage.packing);
                        weightText.setText(dosage.weight);
                        dosageContainer.addView(dosageView);
                    }
                }
                formContainer.addView(itemView);
            }
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Brand Details");
        context = this;
        database = ContentDatabaseHelper.getInstance(this);
        formContainer = (LinearLayout) findViewById(R.id.form_container);
        adView = (AdView) findViewById(R.id.adView);
        infoContainer = (RelativeLayout) findViewById(R.id.container_info);
        Intent intent = getIntent();
        // A missing extra yields 0, which fails the check below, so no brand is shown.
        int brandId = intent.getIntExtra("brandid", 0);

        if (brandId > 0) {
            Station station = database.getBrandById(brandId);
            if (station != null) {
                showBrand(station);
            }
        }
        // When isDateChecked is set, the banner is hidden and the interstitial is never shown on
        // back. The interstitial is still loaded in both cases.
        if (!AppUtils.isDateChecked) loadBannerAd();
        else adView.setVisibility(View.GONE);

        loadInterstitialAd();
        // The file check runs off the main thread. Its result is applied in onPostExecute on the
        // main thread, where infoContainer can be modified.
        new DatabaseCheckTask().execute();

    }

    @Override
    public void onBackPressed() {
        // super runs first, so a loaded interstitial is shown as the activity is leaving.
        super.onBackPressed();
        if (!AppUtils.isDateChecked) {
            if (interstitialAd != null) interstitialAd.show(BrandDetailsActivity.this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        finish();
        return true;
    }

    public void loadBannerAd() {

        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }
    public class DatabaseCheckTask extends AsyncTask<Void, Void, String> {

        /**
         * databaseExists becomes true only when a matching file exists. It stays false when no
         * user is stored or the country id matches neither branch.
         */
        boolean databaseExists;
        File databaseFile;
        DatabaseCheckTask() {
            databaseExists = false;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {
            // The user is read on the background thread and kept in the activity's account field,
            // which onPostExecute reads afterwards.
            account = DatabaseHelper.getInstance(context).getUser();
            if (account != null) {
                // Only the two country ids checked here map to a file. For any other id,
                // databaseFile stays null, which suppresses the alert later.
                if (account.countryId == 167) {
                    // getDatabasePath gives the path of the named file in the app's database
                    // directory. The file's existence is only tested; it is not opened.
                    databaseFile = new File(getApplication().getDatabasePath("pharmabook.db").getAbsolutePath());
                } else if (account.countryId == 101) {
                    databaseFile = new File(getApplication().getDatabasePath("libraryind.db").getAbsolutePath());
                }
                if (databaseFile != null && databaseFile.exists()) databaseExists = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The alert appears only when a user is stored whose country has a local file, and that
            // file is missing.
            if (!databaseExists) {
                if (account != null && databaseFile != null) {
                    String msg = "";
                    if (account.countryId == 167) msg = "Local pakistani brands available with latest prices. Tap settings to install.";
                    else if (account.countryId == 101) msg = "Local indian brands available with latest prices. Tap settings to install.";
                    // The alert is inflated without a parent and appended to infoContainer, and
                    // its close label is reused as a Settings button.
                    final View itemView = LayoutInflater.from(context).inflate(R.layout.purple_alert_green, null);
                    TextView messageText = (TextView) itemView.findViewById(R.id.txt_alertmsg);
                    messageText.setText(msg);
                    TextView installButton = (TextView) itemView.findViewById(R.id.txt_alertclose);
                    installButton.setText("Settings");
                    installButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, SettingsActivity.class);
                            startActivity(intent);
                        }
                    });
                    infoContainer.addView(itemView);

                }
            }
        }



    }
}
