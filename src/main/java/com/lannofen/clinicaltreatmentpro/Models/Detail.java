package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Notes can be set but not read back; description and name have getters.
 */
public class Detail {

    private int id;
    private String description;
    private String name;
    private String notes;

    public String getDescription(){
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName(){
        return name;
    }

    public void setNotes(String notes){
        this.notes = notes;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
