package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Details can be set but not read back; icon and name have getters.
 */
public class Detail {

    private int id;
    private String icon;
    private String name;
    private String details;

    public String getIcon(){
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName(){
        return name;
    }

    public void setDetails(String details){
        this.details = details;
    }

    public void setIcon(String icon){
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
