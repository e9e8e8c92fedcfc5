package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for answer text and the marks it carries.
 */
public class Answer {

    public int id;
    public int marks;
    public String text;
}
