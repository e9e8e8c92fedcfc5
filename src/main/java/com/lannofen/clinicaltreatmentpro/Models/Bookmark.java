/*
 * Public-field holder for a bookmarked title with its station and section details.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Bookmark {
    public int id;
    public String title;
    public int stationId;
    public int sectionId;
    public String sectionName;
}
