/*
 * Record with a title, company, dosage forms, a BrandItem list and a Choice list; the constructor
 * starts both lists empty rather than null.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class Exam implements Serializable {

    public int id;
    public String title;
    public String companyName;
    public String dosageForms;
    public ArrayList<BrandItem> items;
    public ArrayList<Choice> ingredients;

    public Exam(){
        items = new ArrayList<>();
        ingredients = new ArrayList<>();
    }
}
