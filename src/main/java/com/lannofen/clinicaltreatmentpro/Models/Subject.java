/*
 * Id-name holder whose toString returns the name for display.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Subject {
    public int id;
    public String name;



    @Override
    public String toString(){
        return name;
    }

}
