/*
 * Holds one global, mutable switch for animating on forward scrolling.
 */
package com.lannofen.clinicaltreatmentpro.database;

public class FeatureFlags {
    public static boolean animateOnForwardScrolling=true;


}
