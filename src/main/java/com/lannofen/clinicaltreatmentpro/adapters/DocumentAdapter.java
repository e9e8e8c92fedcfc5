/*
 * Shows Diagnosis entries as expandable rows with names, reference ranges and optional sections. A
 * bookmark can be added through a listener or removed through the lab-values database. Binding
 * reads the Diagnosis at the position, fills the text views and hides each section whose field
 * holds a marker value. Tapping a row toggles its expandable part, and the bookmarked flag decides
 * which bookmark button is shown. A successful delete removes the entry from the list given to the
 * constructor, which the caller also holds, and then notifies the RecyclerView.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.lannofen.clinicaltreatmentpro.Models.Diagnosis;
import com.lannofen.clinicaltreatmentpro.R;
import com.lannofen.clinicaltreatmentpro.database.LabValuesDatabaseHelper;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

    Context context;
    ArrayList<Diagnosis> documents;
    OnDocumentClickListener listener;


    public DocumentAdapter(Context context, ArrayList<Diagnosis> documents, OnDocumentClickListener listener) {
        this.context = context;
        this.documents = documents;
        this.listener = listener;
    }

    /**
     * Holds the row's views, looked up once. The two bookmark buttons share the row, and binding
     * shows exactly one of them.
     */
    public static class DocumentViewHolder extends RecyclerView.ViewHolder{
        MaterialRippleLayout container;
        TextView documentName, documentFullName, imperialValue, category;
        MaterialTextView description, referenceValues, criticalValues, decreasedText, increasedText, specialGuideText;
        LinearLayout decreasedContainer, increasedContainer, specialContainer;
        ExpandableLayout expandableLayout;
        MaterialButton bookmarkButton, bookmarkDeleteButton;

        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            expandableLayout = itemView.findViewById(R.id.expandable_layout);
            documentName = itemView.findViewById(R.id.txt_lv_documentname);
            documentFullName = itemView.findViewById(R.id.txt_lv_documentfullname);
            imperialValue = itemView.findViewById(R.id.txt_lv_imperialvalue);
            category = itemView.findViewById(R.id.txt_lv_category);
            description = itemView.findViewById(R.id.txt_lv_description);
            referenceValues = itemView.findViewById(R.id.txt_lv_refrencevalues);
            criticalValues = itemView.findViewById(R.id.txt_lv_criticalvalues);
            decreasedContainer = itemView.findViewById(R.id.container_decreasedin);
            increasedContainer = itemView.findViewById(R.id.container_increasedin);
            decreasedText = itemView.findViewById(R.id.txt_lv_decreasedin);
            increasedText = itemView.findViewById(R.id.txt_lv_increasedin);
            specialContainer = itemView.findViewById(R.id.container_special);
            specialGuideText = itemView.findViewById(R.id.txt_lv_specialguide);

            bookmarkButton = itemView.findViewById(R.id.btn_lvdocument_bookmark);
            bookmarkDeleteButton = itemView.findViewById(R.id.btn_lvdocument_bookmark_delete);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentAdapter.DocumentViewHolder viewHolder, int i) {

        Diagnosis document = documents.get(i);

        viewHolder.documentName.setText(document.name);

        viewHolder.documentFullName.setText(document.fullName);

        viewHolder.imperialValue.setText(document.imperialValue);

        // A null description empties the text the holder showed for an earlier row.
        if (document.description != null){
            viewHolder.description.setText(document.description);
        } else {
            viewHolder.description.setText("");
        }

        String refValuesText;

        // When both unit systems give the same text, the SI part is left out. For example,
        // imperial "5" and SI "5" show "Reference Values: 5". imperialValue must be non-null
        // because equals is called on it.
        if (document.imperialValue.equals(document.siValue)){
            refValuesText = "Reference Values: "+document.imperialValue;
        }else {
            refValuesText = "Reference Values: "+document.imperialValue+"[Sl units: "+document.siValue+"]";
        }
        viewHolder.referenceValues.setText(refValuesText);


        // A criticalValues of "0" means there are no critical values and hides the line. Each
        // branch sets visibility both ways, because a recycled holder may still have this line
        // hidden from an earlier row. The field must be non-null.
        if (!document.criticalValues.equals("0")){
            String criticalValuesText = "Critical Values: "+document.criticalValues;
            viewHolder.criticalValues.setText(criticalValuesText);
            viewHolder.criticalValues.setVisibility(View.VISIBLE);
        }else {
            viewHolder.criticalValues.setVisibility(View.GONE);
        }


        // "N/A" hides the whole decreased-in container, its label included. The increasedIn check
        // below follows the same rule.
        if (!document.decreasedIn.equals("N/A")){
            viewHolder.decreasedContainer.setVisibility(View.VISIBLE);
            viewHolder.decreasedText.setText(document.decreasedIn);
        }else {
            viewHolder.decreasedContainer.setVisibility(View.GONE);
        }

        if (!document.increasedIn.equals("N/A")){
            viewHolder.increasedContainer.setVisibility(View.VISIBLE);
            viewHolder.increasedText.setText(document.increasedIn);
        }else {
            viewHolder.increasedContainer.setVisibility(View.GONE);
        }

        // As with critical values, "0" means there is no special guide, and its container is
        // hidden.
        if (!document.specialGuide.equals("0")){
            viewHolder.specialContainer.setVisibility(View.VISIBLE);
            viewHolder.specialGuideText.setText(document.specialGuide);
        }else {
            viewHolder.specialContainer.setVisibility(View.GONE);
        }


       // toggle() acts on the holder's own expandable layout, and binding never resets it, so a
       // row's expanded state stays with the view.
       viewHolder.container.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               viewHolder.expandableLayout.toggle();
           }
       });

       // Bookmarked entries show only the delete button. All other entries show only the add
       // button, which passes the Diagnosis to the listener.
       if (document.bookmarked){
           viewHolder.bookmarkDeleteButton.setVisibility(View.VISIBLE);
           viewHolder.bookmarkDeleteButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // A result above zero counts as success. The entry is then removed at the
                   // position captured when this row was bound, and the rows after it are rebound
                   // so their positions update.
                   long delete = LabValuesDatabaseHelper.getInstance(context).deleteBookmarks(document.id);
                   if (delete >0){
                       documents.remove(i);
                       notifyItemRemoved(i);
                       notifyItemRangeChanged(i, documents.size());
                   }else {
                       Toast.makeText(context,"Unable to delete bookmark", Toast.LENGTH_LONG).show();
                   }
               }
           });
           viewHolder.bookmarkButton.setVisibility(View.GONE);
       }else {
           viewHolder.bookmarkDeleteButton.setVisibility(View.GONE);
           viewHolder.bookmarkButton.setVisibility(View.VISIBLE);
           viewHolder.bookmarkButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   listener.onDocumentClick(document);
               }
           });
       }

       // Category is optional; without one, the label is hidden so a recycled row does not keep an
       // earlier name.
       if (document.category != null){
           viewHolder.category.setVisibility(View.VISIBLE);
           viewHolder.category.setText(document.category.name);
       }else{
           viewHolder.category.setVisibility(View.GONE);
       }

    }

    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lv_document, viewGroup, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Called when the bookmark button of a row that is not bookmarked is tapped.
     */
    public interface OnDocumentClickListener{
        void onDocumentClick(Diagnosis document);
    }
}
