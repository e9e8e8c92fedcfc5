package com.lannofen.clinicaltreatmentpro.Models;

/**
 * The app's settings from the server (/user/getappdetails, /user/getdata), kept in the local
 * appdetails table.
 */
public class AppDetails {
    public int id;
    public String bannerText;
    public int versionApp;
    public int versionDb;
    public String paidCountries;
    public int trialDays;
    public String whatsapp;
    public String bankDetails;
    public String appKey;
    public String appSalt;
    public String appCipher;
    public String updated;
}
