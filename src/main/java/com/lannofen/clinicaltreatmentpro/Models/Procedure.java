/*
 * Holder for a named code with its description and unit; toString returns the name.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Procedure {
    public int id;
    public String name;
    public String code;
    public String description;
    public String unit;

    @Override
    public String toString(){
        return name;
    }
}
