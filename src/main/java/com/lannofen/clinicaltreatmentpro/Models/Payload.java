/*
 * Serializable wrapper around one string value, which lets it be stored in a Bundle.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import java.io.Serializable;

public class Payload implements Serializable {

    public String value;

}
