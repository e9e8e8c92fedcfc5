/*
 * Checks SignatureVerifier.verifyPurchase with RSA 2048 key pairs generated on each run and
 * SHA1withRSA signatures over the UTF-8 bytes of the data, Base64-encoded. keyPair and sign are
 * also used by HowToBuyTest to build signed purchases. A matching key and unchanged data pass;
 * changed data, another key's signature or a non-Base64 signature fail; a null or empty key fails;
 * a Base64 string that is no key throws.
 */
package com.lannofen.clinicaltreatmentpro.purchases;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.lannofen.clinicaltreatmentpro.utils.SignatureVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    static String sign(KeyPair key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void onlyTheLicenceKeysSignatureOverTheSameDataPasses() throws Exception {
        KeyPair licence = keyPair();
        // DEFAULT wraps the Base64 text with line breaks, so this test also covers a key given
        // with newlines.
        String publicKey = Base64.encodeToString(licence.getPublic().getEncoded(), Base64.DEFAULT);
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"ct.oneyear\"}";
        String signature = sign(licence, json);

        assertTrue(SignatureVerifier.verifyPurchase(publicKey, json, signature));
        // Changing one word of the signed data makes the same signature fail.
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, json.replace("oneyear", "onemonth"), signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, json, sign(keyPair(), json)));
        // An undecodable signature gives false rather than an exception.
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, json, "not a signature"));
    }

    @Test
    public void withoutAUsableKeyEveryPurchaseIsRefused() throws Exception {
        KeyPair licence = keyPair();
        String json = "{\"orderId\":\"GPA.2\"}";
        // A null or empty key gives false, but a decodable non-key throws IOException, so callers
        // must handle both outcomes.
        assertFalse(SignatureVerifier.verifyPurchase(null, json, sign(licence, json)));
        assertFalse(SignatureVerifier.verifyPurchase("", json, sign(licence, json)));
        assertThrows(java.io.IOException.class, () -> SignatureVerifier.verifyPurchase("bm90IGEga2V5", json, sign(licence, json)));
    }
}
