package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for a database's version row: its number and the date it was updated.
 */
public class Progress {

    public int id;
    public int version;
    public String updated;
}
