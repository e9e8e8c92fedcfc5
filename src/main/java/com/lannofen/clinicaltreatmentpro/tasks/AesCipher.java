package com.lannofen.clinicaltreatmentpro.tasks;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The content cipher: AES-CBC with PKCS5 padding, as AesCrypto. The key is padded with '0' or cut
 * to 16 characters; a value is "<base64 cipher>:<base64 iv>", or the base64 cipher alone, which
 * is then read with the IV given at creation.
 */
public class AesCipher {
    private static final int blockSize = 16;
    private final SecretKeySpec key;
    private final byte[] iv;

    private AesCipher(SecretKeySpec key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    /** The salt is accepted for the callers' signature; the key and IV are used as given. */
    public static AesCipher create(String key, String iv, byte[] salt) {
        String k = key == null ? "" : key;
        while (k.length() < blockSize) k += "0";
        try {
            return new AesCipher(new SecretKeySpec(k.substring(0, blockSize).getBytes("ISO-8859-1"), "AES"),
                    iv == null ? null : iv.getBytes("ISO-8859-1"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String value) throws Exception {
        String[] parts = value.split(":");
        byte[] ivBytes = parts.length > 1 ? Base64.decode(parts[1], Base64.DEFAULT) : iv;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
        return new String(cipher.doFinal(Base64.decode(parts[0], Base64.DEFAULT)), "UTF-8");
    }
}
