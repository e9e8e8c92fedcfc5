package com.lannofen.clinicaltreatmentpro.Models;

import java.util.ArrayList;

/**
 * Holds one lab category. labValues holds Diagnosis objects and is null until assigned.
 */
public class Case {

    public int id;
    public String name;
    public String image;
    public String sampleValues;
    public ArrayList<Diagnosis> labValues;
}
