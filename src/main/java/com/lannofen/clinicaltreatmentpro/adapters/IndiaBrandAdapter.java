/*
 * Shows Indian drug brands from RecordData rows and opens IndiaBrandDetails with the tapped
 * record. Each bind copies four text fields into the row and attaches a click handler that
 * captures that row's record.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.lannofen.clinicaltreatmentpro.IndiaBrandDetails;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.Models.RecordData;

import java.util.ArrayList;

public class IndiaBrandAdapter extends RecyclerView.Adapter<IndiaBrandAdapter.IndiaBrandViewHolder>
{
    Context context;
    /**
     * The empty list is replaced by the constructor's argument, and the caller's list is then used
     * directly.
     */
    ArrayList<RecordData> brands = new ArrayList<>();

    /**
     * Holds the four text views and the ripple container, looked up once for each inflated row.
     */
    static class IndiaBrandViewHolder extends RecyclerView.ViewHolder
    {
        MaterialRippleLayout container;
        TextView companyView;
        TextView formsView;
        TextView ingredientView;
        TextView nameView;

        public IndiaBrandViewHolder(View view)
        {
            super(view);
            this.container = (MaterialRippleLayout) view.findViewById(R.id.container);
            this.nameView = (TextView) view.findViewById(R.id.txt_indiabrand_name);
            this.formsView = (TextView) view.findViewById(R.id.txt_indiabrand_forms);
            this.companyView = (TextView) view.findViewById(R.id.txt_indiabrand_company);
            this.ingredientView = (TextView) view.findViewById(R.id.txt_indiabrand_ingredient);
        }
    }

    public IndiaBrandAdapter(Context context, ArrayList<RecordData> brands)
    {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public void onBindViewHolder(IndiaBrandViewHolder indiaBrandViewHolder, int position)
    {
        final RecordData recordData = this.brands.get(position);
        // title fills the name, dosageForms the forms, manufacturer the company and ingredientTitle
        // the ingredient, each in the view with the matching id.
        indiaBrandViewHolder.nameView.setText(recordData.title);
        indiaBrandViewHolder.formsView.setText(recordData.dosageForms);
        indiaBrandViewHolder.companyView.setText(recordData.manufacturer);
        indiaBrandViewHolder.ingredientView.setText(recordData.ingredientTitle);
        // A new listener on each bind captures recordData, so a reused row does not open the
        // record it showed before.
        indiaBrandViewHolder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(IndiaBrandAdapter.this.context, IndiaBrandDetails.class);
                // The whole record is passed under "object", so RecordData must be a type that
                // putExtra accepts, and IndiaBrandDetails must read that key.
                intent.putExtra("object", recordData);
                IndiaBrandAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public IndiaBrandViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // Inflating against viewGroup without attaching lets item_indiabrand keep its layout
        // parameters; RecyclerView attaches the view later.
        return new IndiaBrandViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_indiabrand, viewGroup, false));
    }

    @Override
    public int getItemCount()
    {
        return this.brands.size();
    }
}
