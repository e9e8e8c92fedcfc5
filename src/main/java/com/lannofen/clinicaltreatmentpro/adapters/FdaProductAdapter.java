/*
 * Shows FDA products with drug name, sponsor and dosage forms, and opens FdaproductdetailsActivity
 * with the whole product when a row is tapped. joinForms turns the forms list into the single line
 * shown in the forms view.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannofen.clinicaltreatmentpro.FdaproductdetailsActivity;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.FdaProduct;

import java.util.ArrayList;
import java.util.Iterator;

public class FdaProductAdapter extends RecyclerView.Adapter<FdaProductAdapter.FdaProductViewHolder>
{


    Context context;
    ArrayList<FdaProduct> products = new ArrayList<>();

    public class FdaProductViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout container;
        TextView companyView;
        TextView formsView;
        TextView nameView;



        public FdaProductViewHolder(View view)
        {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.txt_fdaproduct_name);
            this.companyView = (TextView) view.findViewById(R.id.txt_fdaproduct_company);
            this.formsView = (TextView) view.findViewById(R.id.txt_fdaproduct_forms);
            this.container = (RelativeLayout) view.findViewById(R.id.container);
        }
    }

    public FdaProductAdapter(ArrayList<FdaProduct> products, Context context)
    {
        this.products = products;
        this.context = context;
    }

    /**
     * Wraps each form as " form |" and then drops the final character. Example: ["Tablet",
     * "Capsule"] builds " Tablet | Capsule |" and returns " Tablet | Capsule ", keeping the
     * leading and trailing spaces.
     */
    public String joinForms(ArrayList<String> list)
    {
        Iterator<String> it = list.iterator();
        String joined = "";
        while (it.hasNext())
        {
            joined = joined + " " + it.next() + " |";
        }
        // nothing to trim when the list is empty
        if (joined.isEmpty())
        {
            return joined;
        }
        return joined.substring(0, joined.length() - 1);
    }

    @Override
    public void onBindViewHolder(FdaProductViewHolder fdaProductViewHolder, int position)
    {
        final FdaProduct fdaProduct = this.products.get(position);
        // The fields are read directly off FdaProduct; forms must be non-null because joinForms
        // iterates over it.
        fdaProductViewHolder.nameView.setText(fdaProduct.drugName);
        fdaProductViewHolder.companyView.setText(fdaProduct.sponsorName);
        fdaProductViewHolder.formsView.setText(joinForms(fdaProduct.forms));
        fdaProductViewHolder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(FdaProductAdapter.this.context, FdaproductdetailsActivity.class);
                // The product travels as the "object" extra, so FdaProduct must be a type that
                // putExtra accepts, and the details screen must read it from that key.
                intent.putExtra("object", fdaProduct);
                FdaProductAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public FdaProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return new FdaProductViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_fdaproduct, viewGroup, false));
    }

    @Override
    public int getItemCount()
    {
        return this.products.size();
    }
}
