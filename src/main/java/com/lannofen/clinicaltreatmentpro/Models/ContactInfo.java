package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder of contact fields with no checks. Any field left unset stays null.
 */
public class ContactInfo {
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
}
