/*
 * Serializable record with an id, name, icon and int pediatric value behind getters and setters.
 * It also has a public topics list, which the constructor starts empty. Instances sort by name.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Sorts by name. When serialized, the topics list goes along with it.
 */
public class Chapter implements Comparable<Chapter>, Serializable {

    private int id;
    private String name;
    private String icon;
    private int pediatric;
    public ArrayList<Topic> topics;

    @Override
    public int compareTo(Chapter o) {
        return name.compareTo(o.getName());
    }

    public Chapter(){
        topics = new ArrayList<>();
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getPediatric() {
        return pediatric;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPediatric(int pediatric) {
        this.pediatric = pediatric;
    }

    public void setName(String name) {
        this.name = name;
    }
}
