/*
 * Id-name holder whose toString returns the name, for widgets that display objects through
 * toString.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Category {

    public int id;
    public String name;

    @Override
    public String toString(){
        return name;
    }
}
