/*
 * Holds one encrypted string with its id and title id, and decrypts it with a cipher shared by
 * every instance.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import android.util.Log;

import com.lannofen.clinicaltreatmentpro.database.AppUtils;
import com.lannofen.clinicaltreatmentpro.tasks.AesCipher;

public class EncryptedField {

    private int id;
    private int titleId;
    public String encryptedValue;
    /**
     * Built once when the class loads, from AppUtils.cachedValue, AppUtils.pendingValue and a new
     * 16-byte array. Later reassignment of those fields does not reach it.
     */
    static AesCipher cipher = AesCipher.create(AppUtils.cachedValue, AppUtils.pendingValue, new byte[16]);

    public String decrypt(){
        // Any exception is logged and turned into an empty string, so callers cannot tell a failed
        // decrypt from empty text.
        try {
            return cipher.decrypt(encryptedValue);
        }catch(Exception e){
            Log.e("clinicaltreatment", "In model: " + e.toString());
            return "";
        }
    }

    public int getId(){
        return id;
    }

    public void setEncryptedValue(String value){
        encryptedValue = value;
    }

    public void setId(int id){
        this.id = id;
    }

    public void setTitleId(int titleId){
        this.titleId = titleId;
    }

}
