package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for one prescription line. Its fields are read and written directly.
 */
public class PrescriptionItem {
    public int number;
    public String name;
    public String route;
    public String dose;
    public String frequency;
    public String notes;
    public int quantity;
}
