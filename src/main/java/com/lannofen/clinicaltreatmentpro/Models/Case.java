package com.lannofen.clinicaltreatmentpro.Models;

import java.util.ArrayList;

/**
 * Holds one case. sections holds Diagnosis objects and is null until assigned.
 */
public class Case {

    public int id;
    public String name;
    public String description;
    public String code;
    public ArrayList<Diagnosis> sections;
}
