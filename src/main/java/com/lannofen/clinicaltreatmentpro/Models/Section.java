/*
 * Plain holder for a section's id, title, order and icon string.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Section {
    public int id;
    public String title;
    public int order;
    public String icon;
}
