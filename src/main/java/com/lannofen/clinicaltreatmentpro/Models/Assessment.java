package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for an OSCE body and the id of its title.
 */
public class Assessment {
    public int id;
    public String body;
    public int titleId;
}
