/*
 * Lists the brands of one drug, chosen by the integer "id" extra, as rows that show the decrypted
 * brand name and the company text. When AppUtils.isDateChecked is false, an ad is shown. If
 * AppPreferences2 holds an ad URL, the ad is an image loaded with Picasso from that URL; otherwise
 * it is a Google banner.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lannofen.clinicaltreatmentpro.Models.EncryptedRecord;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BrandsActivity extends AppCompatActivity {
    Context context;
    ContentDatabaseHelper database;
    LinearLayout brandsContainer;
    AppPreferences appPreferences;
    AppPreferences2 preferences;
    AdView adView;
    ImageView adImage;

    /**
     * Rows are appended to brandsContainer without clearing it first, so each call adds a further
     * set of rows.
     */
    public void showBrands(ArrayList<EncryptedRecord> brands) {
       for (EncryptedRecord brand: brands) {
           // each brand gets its own row view
           final View view = LayoutInflater.from(context).inflate(R.layout.item_brand, null);
           TextView brandNameText = (TextView) view.findViewById(R.id.txt_brandname);
           TextView companyNameText = (TextView) view.findViewById(R.id.txt_companyname);
           brandNameText.setText("Brand: " + brand.getDecryptedText());
           // Each brand must carry a company object, since the company name is read from it
           // unchecked.
           companyNameText.setText("Company: " + brand.company.getText());
           brandsContainer.addView(view);
       }
    }

    public void loadBannerAd() {
        // The flag is checked here as well as in onCreate, so calling this method on its own shows
        // no banner while isDateChecked is set.
        if (!AppUtils.isDateChecked) {
            adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands);
        context = this;
        preferences = new AppPreferences2(context);
        database = ContentDatabaseHelper.getInstance(context);
        // This empty list is replaced by the query result below, which may be null. The null check
        // before showBrands handles that case.
        ArrayList<EncryptedRecord> brands = new ArrayList<>();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Brands");
        Intent intent = getIntent();
        // A missing extra gives drug id 0, which is passed to listDrugs unchanged.
        int drugId = intent.getIntExtra("id", 0);
        brands = database.listDrugs(drugId);
        appPreferences = new AppPreferences(context);
        adView = (AdView) findViewById(R.id.adView);
        brandsContainer = (LinearLayout) findViewById(R.id.ll_brands);
        adImage = (ImageView) findViewById(R.id.img_ad);
        if (brands != null && brands.size() > 0) {
            showBrands(brands);
        }

        if (!AppUtils.isDateChecked) {
            // A stored ad URL takes priority: the banner is hidden and the image is shown instead.
            // A null or empty URL falls back to the banner.
            if (preferences.getAdUrl() != null && preferences.getAdUrl().length() > 0) {
                adView.setVisibility(View.GONE);
                adImage.setVisibility(View.VISIBLE);

                // Picasso loads the image asynchronously. The try catches only errors thrown while
                // the request is built, which are logged instead of crashing the screen.
                try {
                    Picasso.get().load(preferences.getAdUrl()).into(adImage);
                } catch (Exception e) {
                    Log.e("clinicaltreatment", "Picaco Load Ad: " + e.toString());
                }
            } else {
                loadBannerAd();
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves as a back press.
        onBackPressed();
        return true;
    }

}
