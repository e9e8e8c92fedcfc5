package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for a labelled count.
 */
public class Progress {

    public int id;
    public int count;
    public String label;
}
