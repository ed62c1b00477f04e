/*
 * Checks Security.verifyPurchase with freshly made RSA keys. A 2048-bit key pair signs a purchase
 * JSON with SHA1withRSA. The base64 of the public key's X.509 encoding and the base64 signature
 * are then passed in, and only the signing key with unchanged data verifies. A second test shows
 * that a key string which does not decode to an RSA public key surfaces as an IOException.
 */
package com.sytetor.snapcheats.wwf.billing.google_v2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new pair on every call, so the second key in the test always differs from the signer.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String base64(byte[] bytes) {
        // NO_WRAP keeps the output on one line, with no newlines inside the key or signature
        // strings.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Test
    public void purchaseVerifiesOnlyAgainstTheKeyThatSignedIt() throws Exception {
        KeyPair signer = newKeyPair();
        String purchaseJson = "{\"productId\":\"ad_free\",\"purchaseState\":0,\"purchaseToken\":\"token\"}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
        String signed = base64(signature.sign());

        assertTrue(Security.verifyPurchase(base64(signer.getPublic().getEncoded()), purchaseJson, signed));
        assertFalse(Security.verifyPurchase(base64(newKeyPair().getPublic().getEncoded()), purchaseJson, signed));
        // Changed data no longer matches the signature, and an empty signature never verifies.
        assertFalse(Security.verifyPurchase(base64(signer.getPublic().getEncoded()), purchaseJson.replace("0", "1"), signed));
        assertFalse(Security.verifyPurchase(base64(signer.getPublic().getEncoded()), purchaseJson, ""));
    }

    /**
     * Passes only if the call throws IOException; a plain false return would fail the test.
     */
    @Test(expected = IOException.class)
    public void keyThatIsNotAnRsaPublicKeyIsReportedAsIOException() throws Exception {
        // The billing class holds a placeholder until a real key is filled in; it must not verify.
        Security.verifyPurchase("BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER", "{}", "c2ln");
    }
}
