/*
 * Public id and text fields with a getter for text and setters for both; id has no getter.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class Criterion {
    public int id;
    public String text;

    public String getText(){
        return text;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setText(String text){
        this.text = text;
    }
}
