/*
 * Holder for a string id and its text; toString returns the text for display.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Choice {

    public String id;
    public String text;

    @Override
    public String toString(){
        return text;
    }

}
