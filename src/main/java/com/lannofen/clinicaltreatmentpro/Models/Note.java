package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for one dosage of a brand: its weight, price and packing; nothing is validated.
 */
public class Note {
    public int id;
    public String weight;
    public String price;
    public String packing;
}
