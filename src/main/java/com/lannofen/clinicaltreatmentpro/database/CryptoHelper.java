package com.lannofen.clinicaltreatmentpro.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the app keeps in its preferences (AES/GCM). Each alias has its own random
 * key, made on first use and kept in the app's private "cryptokeys" preferences.
 * A value is stored as base64(iv + ciphertext).
 */
public class CryptoHelper {
    public static String keyAlias = "clinicaltreatment";
    private static final String transformation = "AES/GCM/NoPadding";
    private static final int ivLength = 12;
    private static CryptoHelper instance;

    private final SharedPreferences keys;
    private final SecureRandom random = new SecureRandom();

    public CryptoHelper(Context context) {
        keys = context.getApplicationContext().getSharedPreferences("cryptokeys", Context.MODE_PRIVATE);
    }

    public static CryptoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CryptoHelper(context);
        }
        return instance;
    }

    private synchronized SecretKeySpec key(String alias) {
        String stored = keys.getString(alias, null);
        if (stored == null) {
            byte[] raw = new byte[32];
            random.nextBytes(raw);
            stored = Base64.encodeToString(raw, Base64.NO_WRAP);
            keys.edit().putString(alias, stored).commit();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }

    /** Null for a null value or on failure. */
    public String encrypt(String value, String alias) {
        if (value == null) return null;
        try {
            byte[] iv = new byte[ivLength];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key(alias), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("clinicaltreatment", "Encrypt: " + e.toString());
            return null;
        }
    }

    /** Null for a null value, or one that was not sealed under this alias. */
    public String decrypt(String value, String alias) {
        if (value == null) return null;
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key(alias), new GCMParameterSpec(128, in, 0, ivLength));
            return new String(cipher.doFinal(in, ivLength, in.length - ivLength), "UTF-8");
        } catch (Exception e) {
            Log.e("clinicaltreatment", "Decrypt: " + e.toString());
            return null;
        }
    }
}
