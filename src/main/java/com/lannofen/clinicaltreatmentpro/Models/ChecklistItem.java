package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain public-field holder for one lab bookmark with its id, lab value id and title.
 */
public class ChecklistItem {
    public int id;
    public int labValueId;
    public String title;
}
