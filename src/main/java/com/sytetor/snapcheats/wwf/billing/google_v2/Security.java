/*
 * Verifies in-app purchase data. verifyPurchase rejects empty inputs, builds an RSA public key
 * from its Base64 X.509 form, then checks a SHA1withRSA signature over the UTF-8 bytes of the
 * signed JSON. A malformed key becomes an IOException, and a malformed or non-matching signature
 * becomes false. A missing algorithm becomes an unchecked RuntimeException, so callers see only
 * these three outcomes.
 */
package com.sytetor.snapcheats.wwf.billing.google_v2;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the developer's RSA public key.
 */
class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @param base64PublicKey The X.509 public key, Base64 encoded.
     * @param signedData The purchase JSON that was signed.
     * @param signature The Base64 signature of signedData.
     * @return true only if signature is a valid signature of signedData by the key's owner.
     * @throws IOException If the key cannot be decoded as an RSA public key.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // An empty argument leaves nothing to check, so the purchase fails before any crypto code
        // runs.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // RSA is available on every Android device.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on bad input, so bad Base64 and bad
            // key bytes both surface as IOException.
            throw new IOException("Invalid key specification: " + e);
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // A signature that is not valid Base64 cannot match, so it counts as a failed check
            // rather than an error.
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            // The signature covers these exact UTF-8 bytes, so any change to the JSON text, even
            // whitespace, makes verify return false.
            signatureAlgorithm.update(signedData.getBytes(StandardCharsets.UTF_8));
            return signatureAlgorithm.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            return false;
        }
    }
}
