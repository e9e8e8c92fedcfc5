package com.lannofen.clinicaltreatmentpro.Models;

import android.util.Log;

import com.lannofen.clinicaltreatmentpro.tasks.AesCipher;
import com.lannofen.clinicaltreatmentpro.database.AppUtils;

public class EncryptedRecord {
    private int sortIndex;
    private int level;
    private int pages;
    public Criterion detail;
    private String cipherText;
    /**
     * One cipher is shared by every record and is built once, when the class first loads.
     */
    static AesCipher cipher = AesCipher.create(AppUtils.cachedValue,
            AppUtils.pendingValue,
            new byte[16]);

    public int getPages() {
        return pages;
    }

    /**
     * Returns the decrypted text. If decryption throws, it logs the exception and returns an empty
     * string.
     */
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

    public void setDetail(Criterion detail) {
        this.detail = detail;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
