package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder of one dose of a brand, with no checks. Any field left unset stays null.
 */
public class ContactInfo {
    public String doseType;
    public String dose;
    public String quantity;
    public String price;
}
