package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Id has a setter but no getter; topic is a public field.
 */
public class Question {

    private int id;
    private String name;
    private int marks;
    public Topic topic;

    public int getMarks() {
        return marks;
    }

    public String getName() {
        return name;
    }

    public void setMarks(int marks) {
        this.marks = marks;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}
