/*
 * Plain holder for a titled URL with its id.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Reference {
    public int id;
    public String title;
    public String url;
}
