package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Plain holder for a document's text and the id of its chapter.
 */
public class Answer {

    public int id;
    public int chapterId;
    public String text;
}
