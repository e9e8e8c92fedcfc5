package com.lannofen.clinicaltreatmentpro.Models;

/** A lab value (labvalues table) with its category; bookmarked when it comes from the bookmarks. */
public class Diagnosis {
    public int id;
    public String name;
    public String localizedLabName;
    public String fullName;
    public String localizedLabSearchNames;
    public String siValue;
    public String imperialValue;
    public String criticalValues;
    public String description;
    public String decreasedIn;
    public String increasedIn;
    public String specialGuide;
    public int categoryId;
    public Case category;
    public boolean bookmarked;
}
