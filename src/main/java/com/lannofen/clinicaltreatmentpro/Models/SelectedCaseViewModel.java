/*
 * ViewModel holding the chosen Case in LiveData. setCase uses setValue, so call it on the main
 * thread; observers receive each new case.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SelectedCaseViewModel extends ViewModel {

    private MutableLiveData<Case> caseData = new MutableLiveData<>();

    public LiveData<Case> getCase(){
        return caseData;
    }

    public void setCase(Case data){
        caseData.setValue(data);
    }
}
