/*
 * ViewModel holding a list of Diagnosis objects in LiveData. setItems uses setValue, so it must be
 * called on the main thread, and observers receive each new list.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class ItemsViewModel extends ViewModel {

    private MutableLiveData<ArrayList<Diagnosis>> items = new MutableLiveData<>();

    public LiveData<ArrayList<Diagnosis>> getItems(){
        return items;
    }

    public void setItems(ArrayList<Diagnosis> data){
        items.setValue(data);
    }

}
