package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for a named assessment and its integer score.
 */
public class Assessment {
    public int id;
    public String name;
    public int score;
}
