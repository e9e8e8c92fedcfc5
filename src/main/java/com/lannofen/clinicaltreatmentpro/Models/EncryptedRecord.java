/*
 * Holds one row's ids, its company and a cipher text, and decrypts the text on request through one
 * cipher shared by every instance. An exception during decryption is logged and turns into an
 * empty string, so callers never receive it.
 */
package com.lannofen.clinicaltreatmentpro.Models;

import android.util.Log;

import com.lannofen.clinicaltreatmentpro.tasks.AesCipher;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;

public class EncryptedRecord {
    private int id;
    private int treatmentBodyId;
    private int companyId;
    public Criterion company;
    private String cipherText;
    /**
     * Built once when the class is loaded and reused by every record's getDecryptedText.
     */
    static AesCipher cipher = AesCipher.create(AppUtils.cachedValue,
            AppUtils.pendingValue,
            new byte[16]);

    public int getCompanyId() {
        return companyId;
    }

    public String getDecryptedText() {
        try {
            return cipher.decrypt(cipherText);
        } catch (Exception e) {
            Log.e("clinicaltreatment", e.toString());
        }
        return "";
    }

    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }

    public void setCompany(Criterion company) {
        this.company = company;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTreatmentBodyId(int treatmentBodyId) {
        this.treatmentBodyId = treatmentBodyId;
    }
}
