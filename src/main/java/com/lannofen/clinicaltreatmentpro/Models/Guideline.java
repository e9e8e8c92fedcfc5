package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for a guideline's title and body text.
 */
public class Guideline {
    public int id;
    public String title;
    public String body;
}
