/*
 * Serializable, so a product can be passed whole as an Intent or Bundle extra.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import java.io.Serializable;
import java.util.ArrayList;

/** An FDA product (fda_products with its sponsor and marketing status). */
public class FdaProduct implements Serializable {
    public String applNo;
    public String productNo;
    public String activeIngredient;
    public String drugName;
    public String form;
    public String formDetail;
    public String strength;
    public String sponsorName;
    public String marketingStatus;
    /**
     * Starts as an empty list rather than null, so callers can add to it without checking for null
     * first.
     */
    public ArrayList<String> forms = new ArrayList<>();
}
