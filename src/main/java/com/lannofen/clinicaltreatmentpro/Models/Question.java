/*
 * Item with a name and disease id behind accessors, plus a public Topic reference that starts
 * null. id can be set but has no getter.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Question {

    private int id;
    private String name;
    private int diseaseId;
    public Topic topic;

    public int getDiseaseId() {
        return diseaseId;
    }

    public String getName() {
        return name;
    }

    public void setDiseaseId(int diseaseId) {
        this.diseaseId = diseaseId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}
