package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for a labelled value with its unit; nothing is validated.
 */
public class Note {
    public int id;
    public String label;
    public String value;
    public String unit;
}
