package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for earned versus total points, with a count and label.
 */
public class Score {

    public int id;
    public int total;
    public int earned;
    public int count;
    public String label;
}
