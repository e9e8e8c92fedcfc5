/*
 * Plain holder for an id and its text, with no methods.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Label {
    public int id;
    public String text;
}
