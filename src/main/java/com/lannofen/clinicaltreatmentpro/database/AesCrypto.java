/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, and decrypts it again. Results are passed
 * as Base64 text that carries the IV after a colon. Both methods first force the key string to
 * exactly 16 characters, so the same key string gives the same key bytes in each. decrypt reads
 * its IV from the cipher text instead of taking one as a parameter. Any failure is printed and
 * returned as null.
 */
package com.lannofen.clinicaltreatmentpro.database;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    private static String transformation = "AES/CBC/PKCS5PADDING";
    /**
     * Used both as the AES block size and as the key length in characters; with ISO-8859-1, each
     * such character becomes one byte, giving a 128-bit key.
     */
    private static int blockSize = 16;

    /**
     * encrypt and decrypt each take their own key parameter, which hides this field inside them.
     */
    public static String key = "dummy123";
    public static String iv = "dummy123";

    public static String encrypt(String key, String iv, String clearText) {
        try {
            // Pad the key with '0' or cut it to the block size
            if (key.length() < blockSize) {
                // For example, a 10-character key gets 6 zeros appended, and a 20-character key is
                // cut to its first 16 characters.
                int npad = blockSize - key.length();

                for (int i=0; i<npad; i++)
                    key += "0";
            }
            else if (key.length() > blockSize) {
                key = key.substring(0, blockSize);
            }

            StringBuilder result = new StringBuilder();

            byte[] raw;
            IvParameterSpec ivSpec;

            ivSpec = new IvParameterSpec(iv.getBytes("ISO-8859-1"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            raw = cipher.doFinal(clearText.getBytes());

            // Result is "<base64 cipher text>:<base64 iv>"
            result.append(Base64.encodeToString(raw, Base64.DEFAULT));
            result.append(":");
            // The IV is encoded from the same ISO-8859-1 bytes used for ivSpec, and decrypt
            // decodes these back into its IvParameterSpec.
            result.append(Base64.encodeToString(iv.getBytes("ISO-8859-1"), 0));

            return result.toString();
        }
        catch (Exception ex) {
            // Any exception, such as a key or IV the cipher rejects, is only printed, and the
            // caller gets null.
            ex.printStackTrace();
            return  null;
        }
    }

    public static String decrypt(String key, String cipherText) {
        try {
            // Must stay identical to the normalization in encrypt; otherwise decryption uses
            // different key bytes and usually ends in a padding error and a null result.
            if (key.length() < blockSize) {
                int npad = blockSize - key.length();

                for (int i=0; i<npad; i++)
                    key += "0";
            }
            else if (key.length() > blockSize) {
                key = key.substring(0, blockSize);
            }

            byte[] raw;
            // Base64 output contains no colon, so the first part is the cipher text and the second
            // is the IV. Input without a colon throws on parts[1] and yields null.
            String[] parts = cipherText.split(":");

            IvParameterSpec ivSpec = new IvParameterSpec(Base64.decode(parts[1], Base64.DEFAULT));

            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES");

            Cipher cipher = Cipher.getInstance(transformation);

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);

            raw = cipher.doFinal(Base64.decode(parts[0], Base64.DEFAULT));

            return  new String(raw);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
