package com.lannofen.clinicaltreatmentpro.database;

/** Key and salt of AppPreferences' cipher. */
public class Constants {
    public static String cipherKey = "";
    public static String cipherSalt = "";
}
