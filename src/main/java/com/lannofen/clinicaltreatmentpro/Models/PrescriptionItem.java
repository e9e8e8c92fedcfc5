package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for one inbox message, a row of the inbox table. Its fields are read and written
 * directly.
 */
public class PrescriptionItem {
    public int id;
    public String title;
    public String imageUrl;
    public String body;
    public String webUrl;
    public String created;
    public int isRead;
}
