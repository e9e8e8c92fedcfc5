/*
 * Displays one brand passed in as a serialized RecordData under the intent extra "object": its
 * title, ingredient and manufacturer, plus one table row per dose variant fetched by brand id from
 * LibraryDatabaseHelper. Banner and interstitial ads are used only while AppUtils.isDateChecked is
 * false. The interstitial manager is obtained in onCreate and shown when the user leaves with back
 * or up.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lannofen.clinicaltreatmentpro.Models.ContactInfo;
import com.lannofen.clinicaltreatmentpro.Models.RecordData;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;
import com.lannofen.clinicaltreatmentpro.database.LibraryDatabaseHelper;

import java.util.ArrayList;

public class IndiaBrandDetails extends AppCompatActivity {
Context context;
LibraryDatabaseHelper repository;
RecordData brand;
TextView drugNameText;
TextView brandNameText;
TextView companyNameText;
TableLayout variantTable;
InterstitialAdManager adManager;
    /**
     * Makes the banner visible and requests an ad only when AppUtils.isDateChecked is false;
     * otherwise the AdView keeps the visibility set in its layout.
     */
    public void loadBannerAd(){
        //ad
        if(!AppUtils.isDateChecked){
            AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
    /**
     * Requires brand and repository to be set first, as onCreate does before calling it. Each call
     * appends rows to tbl_container, so a second call would list every variant again. A null dose
     * list adds no rows.
     */
    public void showBrandInfo(){
        brandNameText = findViewById(R.id.txt_indiabrandname);
        drugNameText = findViewById(R.id.txt_indiadrugname);
        companyNameText = findViewById(R.id.txt_indiacompanyname);
        variantTable = findViewById(R.id.tbl_container);

        // show brand info
        brandNameText.setText(brand.title);
        drugNameText.setText(brand.ingredientTitle);
        companyNameText.setText(brand.manufacturer);
        //fetch and process list
        ArrayList<ContactInfo> itemList = repository.getBrandDoses(brand.id);
        if(itemList !=null) {
            // Each ContactInfo becomes one inflated item_indiabrand_subitem row showing dose type,
            // dose, quantity and price.
            for (ContactInfo data : itemList) {
                //create and add results layout
                View view = LayoutInflater.from(context).inflate(R.layout.item_indiabrand_subitem, null);
                // Bind the values
                TextView formText = view.findViewById(R.id.txt_form);
                formText.setText(data.doseType);
                TextView strengthText = view.findViewById(R.id.txt_strength);
                strengthText.setText(data.dose);
                TextView packingText = view.findViewById(R.id.txt_packing);
                packingText.setText(data.quantity);
                TextView priceText = view.findViewById(R.id.txt_price);
                priceText.setText(data.price);

                variantTable.addView(view);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_india_brand_details);

        //toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Brand Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        context = this;
        repository = LibraryDatabaseHelper.getInstance(this);
        brand = (RecordData) getIntent().getSerializableExtra("object");
        showBrandInfo();
        loadBannerAd();


        //ad
        if(!AppUtils.isDateChecked){
        adManager = InterstitialAdManager.getInstance(context);

        }

    }
    @Override public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The interstitial is shown after back navigation has begun. adManager is assigned in onCreate
     * only under the same flag, so this relies on AppUtils.isDateChecked not becoming false after
     * onCreate ran with it true.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(!AppUtils.isDateChecked){
            //show ad
           adManager.showAd(this);

        }



    }
}
