package com.lannofen.clinicaltreatmentpro.Models;

import java.io.Serializable;

/**
 * Sorts by name, not by system. chapter is a back reference, so serializing a Topic also writes its
 * Chapter.
 */
public class Topic implements Comparable<Topic>, Serializable {

    private int id;
    private String name;
    private int systemId;
    public Chapter chapter;

    @Override
    public int compareTo(Topic o) {
        return name.compareTo(o.name);
    }

    public int getId(){
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSystemId(){
        return systemId;
    }

    public void setId(int id){
        this.id=id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }
}
