package com.lannofen.clinicaltreatmentpro.Models;

/**
 * Differential diagnosis subsystem with its title, system (detail) and flags. name has a setter but
 * no getter.
 */
public class Subsystem {
    private int id;
    private String title;
    private String name;
    private Detail detail;
    /**
     * systemId starts at 0, and starred and done start false.
     */
    private int systemId=0;
    private boolean starred;
    private boolean done;

    public Detail getDetail(){
        return detail;
    }

    public int getId() {
        return id;
    }

    public String getTitle(){
        return title;
    }

    public int getSystemId(){
        return systemId;
    }

    public boolean isStarred(){
        return starred;
    }

    public boolean isDone() {
        return done;
    }

    public void setStarred(boolean starred){
        this.starred = starred;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }
}
