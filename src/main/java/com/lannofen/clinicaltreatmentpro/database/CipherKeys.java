package com.lannofen.clinicaltreatmentpro.database;

/** The content cipher's key and IV, as PakBrandDatabaseHelper reads them from the encrypted preferences. */
public class CipherKeys {
    public static String key;
    public static String iv;
}
