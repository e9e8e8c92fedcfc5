package com.lannofen.clinicaltreatmentpro.Models;

import java.util.ArrayList;

/**
 * Sorts by name and ignores the disease id; a null name throws on compare. fields starts empty.
 */
public class Group implements Comparable<Group>{

    private int id;
    private String name;
    private int diseaseId;
    public ArrayList<EncryptedField> fields = new ArrayList<>();

    @Override
    public int compareTo(Group o) {
        return name.compareTo(o.name);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setDiseaseId(int diseaseId){
        this.diseaseId = diseaseId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

}
