/*
 * Checks Security.verifyPurchase against a fresh 2048-bit RSA pair. The key goes in as base64 of
 * its X.509 encoding, and the data is signed with SHA1withRSA. Only the untouched triple verifies;
 * a changed input gives false, except an unreadable key, which throws IOException.
 */
package com.ralmeria.polygonapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import security.Security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void verifyPurchaseAcceptsOnlyDataSignedWithTheKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String data = "{\"productId\":\"vertices_100\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        byte[] signed = signer.sign();
        String signature = Base64.getEncoder().encodeToString(signed);

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Replacing '0' with '1' changes the data after signing, so the old signature no longer
        // fits.
        assertFalse(Security.verifyPurchase(key, data.replace('0', '1'), signature));
        // Flipping a single bit of the signature is enough to fail.
        signed[10] ^= 1;
        assertFalse(Security.verifyPurchase(key, data, Base64.getEncoder().encodeToString(signed)));
        assertFalse(Security.verifyPurchase(key, data, "not base64 !"));
        // An empty key, data or signature each gives false rather than an exception.
        assertFalse(Security.verifyPurchase("", data, signature));
        assertFalse(Security.verifyPurchase(key, "", signature));
        assertFalse(Security.verifyPurchase(key, data, ""));
        assertThrows(IOException.class, () -> Security.verifyPurchase("bm90IGEga2V5", data, signature));
    }
}
