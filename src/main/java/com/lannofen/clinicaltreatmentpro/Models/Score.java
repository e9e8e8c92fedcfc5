package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for an interaction's severity, evidence, onset and monograph.
 */
public class Score {

    public int id;
    public int severity;
    public int evidence;
    public int onset;
    public String monograph;
}
