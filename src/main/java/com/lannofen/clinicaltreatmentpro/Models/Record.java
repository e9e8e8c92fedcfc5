/*
 * Public-field row with section id, title, description, note, position and code.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Record {
    public int id;
    public int sectionId;
    public String title;
    public String description;
    public String note;
    public int position;
    public String code;
}
