/*
 * Pairs a code with a label; toString returns the label, so list widgets show it.
 */
package com.lannofen.clinicaltreatmentpro.Models;

public class NameOption {
    public String code;
    public String label;

    public String toString(){
        return label;
    }
}
