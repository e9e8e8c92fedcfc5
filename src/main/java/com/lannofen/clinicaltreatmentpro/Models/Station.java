/*
 * Holder for a named station with country, company and child-count fields; toString returns the
 * name.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import java.util.ArrayList;

public class Station {

    public int id;
    public String name;
    public int countryId;
    public int childrenCount;
    public int companyId;
    public Criterion company;
    public ArrayList<TitledItem> items;

    /**
     * Returns null for both a null and an empty list, so callers need only a null check.
     */
    public ArrayList<TitledItem> getItems(){
        if(items == null || items.size() <= 0){
            return null;
        }
        return items;
    }

    @Override
    public String toString(){
        return name;
    }

}
