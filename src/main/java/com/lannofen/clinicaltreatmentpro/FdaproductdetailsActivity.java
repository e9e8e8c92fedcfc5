/*
 * Shows one FDA product passed in the launching intent under the key object, then lists each form
 * row that ContentDatabaseHelper returns for the same drug and sponsor. Each row is inflated from
 * a sub-item layout and appended to a table. When AppUtils.isDateChecked is false, a banner is
 * requested and an interstitial is shown on leaving, whether by Back or by Up.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lannofen.clinicaltreatmentpro.Models.FdaProduct;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.database.ContentDatabaseHelper;
import com.lannofen.clinicaltreatmentpro.database.InterstitialAdManager;

import java.util.ArrayList;

public class FdaproductdetailsActivity extends AppCompatActivity {
    Context context;
    TextView productNameText;
    TextView ingredientsText;
    TextView companyText;
    TableLayout formsTable;
    FdaProduct product;
    CardView nativeAdCard;
    ContentDatabaseHelper repository;
    InterstitialAdManager adHelper;

    /**
     * Fills the header from the argument but queries the rows with the product field; onCreate
     * assigns that field before calling, so both refer to the same object.
     */
    public void showProduct(FdaProduct _product) {
        // The views are looked up on each call, and rows are appended to whatever the table
        // already holds.
        nativeAdCard = (CardView) findViewById(R.id.card_nativead);
        productNameText = (TextView) findViewById(R.id.txt_fdaproductname);
        ingredientsText = (TextView) findViewById(R.id.txt_fdaproductingredients);
        companyText = (TextView) findViewById(R.id.txt_fdaproductcompany);
        formsTable = (TableLayout) findViewById(R.id.tbl_container);

        productNameText.setText(_product.drugName);
        ingredientsText.setText(_product.activeIngredient);
        companyText.setText(_product.sponsorName);

        ArrayList<FdaProduct> items = repository.listFdaProductsByDrugAndSponsor(product);
        // A null result leaves the table empty, with only the header filled.
        if (items != null) {
            for (FdaProduct item : items) {
                // Inflated with no parent, then added to the table as its next row.
                final View view = LayoutInflater.from(context).inflate(R.layout.item_fdadetails_subitem, null);
                TextView formText = (TextView) view.findViewById(R.id.txt_fda_form);
                formText.setText(item.form);
                TextView routeText = (TextView) view.findViewById(R.id.txt_fda_route);
                routeText.setText(item.formDetail);
                TextView strengthText = (TextView) view.findViewById(R.id.txt_fda_strength);
                strengthText.setText(item.strength);
                TextView marketStatusText = (TextView) view.findViewById(R.id.txt_fda_mktstatus);
                marketStatusText.setText(item.marketingStatus);
                formsTable.addView(view);
            }
        }

    }

    public void loadAd(){
        if(!AppUtils.isDateChecked) {
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * The interstitial is requested after the normal back handling, and only under the same flag
     * that decided in onCreate whether adHelper was created, so adHelper is set whenever this
     * branch runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(!AppUtils.isDateChecked) {
            adHelper.showAd(FdaproductdetailsActivity.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdaproductdetails);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Brand Details");
        context=this;
        repository=ContentDatabaseHelper.getInstance(this);
        // The caller must put a serializable FdaProduct under this key; it is read before
        // showProduct uses it.
        product = (FdaProduct) getIntent().getSerializableExtra("object");
        showProduct(product);
        loadAd();
        if(!AppUtils.isDateChecked) {
            adHelper = InterstitialAdManager.getInstance(context);
        }
    }
    /**
     * Up goes through onBackPressed, so it also triggers the interstitial.
     */
    @Override
    public boolean onSupportNavigateUp() {

        onBackPressed();
        return true;
    }
}
