package com.lannofen.clinicaltreatmentpro.Models;

/**
 * The signed-in user as the server sends it and the local user table keeps it. countryId 167 is
 * Pakistan, 101 India; isLocked and isTrialExpired are 0 or 1.
 */
public class User {
    public int userId;
    public String username;
    public String password;
    public String email;
    public String avatar;
    public int countryId;
    public int stateId;
    public int cityId;
    public int occupationId;
    public String occupationTitle;
    public String uuid;
    public int isLocked;
    public String lockReason;
    public String created;
    public int isTrialExpired;
    public String lastLogin;
}
