package com.lannofen.clinicaltreatmentpro.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class Exam implements Serializable {

    public int id;
    public String title;
    public String description;
    public String code;
    public ArrayList<BrandItem> groups;
    public ArrayList<Choice> choices;

    /**
     * Both lists start empty rather than null, so callers can add to them without a check.
     */
    public Exam(){
        groups = new ArrayList<>();
        choices = new ArrayList<>();
    }
}
