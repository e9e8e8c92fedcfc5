package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Only name can be read back; id and order are write-only here.
 */
public class Subtopic {
    private int id;
    private String name;
    private int order;

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setId(int id){
        this.id=id;
    }

    public void setOrder(int order){
        this.order = order;
    }
}
