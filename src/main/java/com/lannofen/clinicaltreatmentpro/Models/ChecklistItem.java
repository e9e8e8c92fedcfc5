package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain public-field holder for one checklist entry with its id, order and title.
 */
public class ChecklistItem {
    public int id;
    public int order;
    public String title;
}
