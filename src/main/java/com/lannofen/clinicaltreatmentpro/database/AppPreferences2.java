/*
 * Wraps one private SharedPreferences file, named by LOG_TAG, with typed getters and setters for
 * display options, flags, tokens, a counter and a country id. Each setter opens its own editor and
 * calls apply(), so the write reaches disk asynchronously while a getter called right after
 * already sees the new value in memory. Values written through setEncryptedString are encrypted by
 * CryptoHelper under CryptoHelper.keyAlias and must be read back with getEncryptedString;
 * isCountryAllowed decrypts its stored list the same way. PakBrandDatabaseHelper passes the static
 * names encKey, encIv and dbPassphraseKey to getEncryptedString to load its database passphrase
 * and AES key and IV.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

public class AppPreferences2 {
    SharedPreferences prefs;
    /**
     * Obtained once from CryptoHelper.getInstance and used by setEncryptedString,
     * getEncryptedString and isCountryAllowed with the same keyAlias, so all three agree on the
     * key.
     */
    CryptoHelper crypto;
    Context context;
    public static String LOG_TAG = "clinicaltreatment";
    /**
     * These three are preference key names, not the values themselves; the values are read through
     * getEncryptedString.
     */
    public static String encKey = "_9098";
    public static String encIv = "ak989009";
    public static String dbPassphraseKey = "_098909";
    /**
     * The file is opened in MODE_PRIVATE with LOG_TAG as its name, so changing the log tag would
     * also point every getter at a different, empty file.
     */
    public AppPreferences2 (Context currentContext){
        context = currentContext;
        prefs = context.getSharedPreferences(LOG_TAG,Context.MODE_PRIVATE);
        crypto = CryptoHelper.getInstance(context);
    }

    public void setFontSize(int fontSize){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("fontsize",fontSize);
        editor.apply();
    }

    public void setFdaCombinations(boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("09098890",flag);
        editor.apply();
    }

    /**
     * Only a non-null value is encrypted; a null is passed to putString unchanged, which
     * SharedPreferences treats as removing the key, so getEncryptedString then returns null.
     */
    public void setEncryptedString(String key, String value){
        String newStr = value;

        if(newStr != null){
            newStr = crypto.encrypt(value,CryptoHelper.keyAlias);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,newStr);
        editor.apply();
    }
    public void setPediatric(boolean pediatric){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("_001124_",pediatric);
        editor.apply();
    }

    public void setPhoneNumber(String phoneNumber){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("phonenumber", phoneNumber);
        editor.apply();
    }

    /**
     * Only ever sets the flag to true; this class has no getter that reads it back.
     */
    public void markPhoneUpdated(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("phoneupdated", true);
        editor.apply();
    }

    public void setAppRated(boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("_9098890", flag);
        editor.apply();
    }

    public void setShowNotification(boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("shownotification", flag);
        editor.apply();
    }

    public void setNotificationToken(String token){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("notification_token", token);
        editor.apply();
    }

    public void setCounter(int counter){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("_9_498",counter);
        editor.apply();

    }

    public String getAdUrl(){
        return prefs.getString("adurl", null);
    }

    /**
     * Drops a single trailing semicolon, e.g. "a.png;b.png;" becomes "a.png;b.png", but "a;;" only
     * becomes "a;". Null and empty values are returned as stored.
     */
    public String getAdImages(){
        String result = prefs.getString("adimages", null);
        if(result != null && result.length() > 0 && result.charAt(result.length() -1) == ';'){
            result = result.substring(0, result.length() - 1);

        }
        return result;
    }

    public String getAuthToken(){
        return prefs.getString("_k3k2j4k32l", null);
    }


    public boolean isIntroShown(){
        return prefs.getBoolean("jkl099098", false);
    }
    public boolean isCollapseSystems(){
        return prefs.getBoolean("collapsesystems", false);
    }
    public int getCountryId(){return prefs.getInt("countryid", 0);}
    public boolean isDarkTheme(){return prefs.getBoolean("darktheme",false);}
    public boolean isFdaBrands(){return prefs.getBoolean("_0909890",false);}
    /**
     * Returns 16 until setFontSize stores a value.
     */
    public int getFontSize(){
        return prefs.getInt("fontsize", 16);
    }

    /**
     * Returns null when the key is absent; otherwise the stored text is decrypted with the same
     * alias setEncryptedString used to encrypt it.
     */
    public String getEncryptedString(String key){
        String originalValue = prefs.getString(key,null);

        if(originalValue != null){
            originalValue = crypto.decrypt(originalValue,CryptoHelper.keyAlias);
        }

        return originalValue;
    }
    /**
     * Defaults to true until setPediatric stores a value under the same key.
     */
    public boolean isPediatric(){
        return prefs.getBoolean("_001124_",true);
    }
    public String getPhoneNumber(){ return prefs.getString("phonenumber", null);}

    public boolean isAppRated(){return prefs.getBoolean("_9098890", false);}
    /**
     * Notifications count as enabled until setShowNotification(false) is called.
     */
    public boolean isShowNotification(){return prefs.getBoolean("shownotification", true);}
    public String getNotificationToken(){
        return prefs.getString("notification_token", null);
    }

    public int getCounter(){
        return prefs.getInt("_9_498", 0);
    }

    /**
     * Reads the device's ANDROID_ID from system settings rather than from this preferences file.
     */
    public String getAndroidId(){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isFdaCombinations(){ return prefs.getBoolean("09098890",false);}

    /**
     * Decrypts the stored semicolon-separated list and returns true at the first entry that is a
     * prefix of countryCode, e.g. list "PK;IN" with code "PKR" matches "PK". Java's split discards
     * trailing empty entries, so a list ending in ';' adds no extra entry.
     */
    public boolean isCountryAllowed(String countryCode){
        boolean result = false;

        String encAllowedCountries = prefs.getString("_0102", null);
        String allowedCountries = crypto.decrypt(encAllowedCountries,CryptoHelper.keyAlias);

        String[] countries = allowedCountries.split(";");
        for(int i = 0; i < countries.length ; i ++){
            if(countryCode.startsWith(countries[i])){
                result = true;
             Log.e(LOG_TAG, "Fount country " + countries[i]);
                break;
            } else {
                Log.e(LOG_TAG, "Country: " + countries[i]);
            }
        }

        return result;
    }




    public void setAdImages(String adImages){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("adimages", adImages);
        editor.apply();
    }
    public void setAuthToken(String authToken){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("_k3k2j4k32l", authToken);
        editor.apply();
    }


    public void setIntroShown(boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("jkl099098",flag);
        editor.apply();
    }
    public void setCollapseSystems(boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("collapsesystems",flag);
        editor.apply();
    }
    public void setCountryId(int countryId){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("countryid",countryId);
        editor.apply();
    }
    public void setDarkTheme(boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("darktheme",flag);
        editor.apply();
    }
    public void setFdaBrands(boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("_0909890",flag);
        editor.apply();
    }


}
