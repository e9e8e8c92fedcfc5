package com.lannofen.clinicaltreatmentpro.Models;

import java.io.Serializable;

/**
 * Serializable, so instances can travel in Intent extras or a Bundle. All fields are strings.
 */
public class RecordData implements Serializable
{
    public String description;
    public String value;
    public String unit;
    public String reference;
    public String label;
}
