package com.lannofen.clinicaltreatmentpro.Models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shares the selected Case. Read it through getCase; replace it through setCase.
 */
public class SelectedCaseViewModel extends ViewModel {

    private androidx.lifecycle.s<Case> caseData = new androidx.lifecycle.s<>();

    public LiveData<Case> getCase(){
        return caseData;
    }

    public void setCase(Case data){
        caseData.n(data);
    }
}
