/*
 * Plain holder pairing an int id with a label string.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Option {

    public int id;
    public String label;


}
