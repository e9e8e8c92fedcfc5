/*
 * Serializable holder of a record's dosage forms, titles, manufacturer and id, all kept as
 * strings.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import java.io.Serializable;

public class RecordData implements Serializable
{
    public String dosageForms;
    public String title;
    public String ingredientTitle;
    public String manufacturer;
    public String id;
}
