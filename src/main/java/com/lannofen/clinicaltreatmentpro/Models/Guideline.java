package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for a field's content and its label.
 */
public class Guideline {
    public int id;
    public String content;
    public String label;
}
