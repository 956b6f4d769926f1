package com.pelsanex.ezauth;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

/**
 * Static helper that signs a string with HMAC-SHA1 and returns the result as Base64.
 */
public class Sha1 {
    // name of the hash algorithm as required by javax.crypto.Mac
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    /**
     * Returns null rather than throwing when encoding fails, and the caller passes that null on as
     * its own result.
     */
    private static String toBase64(byte[] bytes) {
        try {
            return Base64.encodeBytes(bytes);
        }
        catch (Exception e) {
            EZLog.e("ERROR",e.toString());
            return null;
        }
    }

    /**
     * Compute RFC 2104-compliant HMAC signature.
     * @param data
     * The data to be signed.
     * @param key
     * The signing key.
     * @return
     * The Base64-encoded RFC 2104-compliant HMAC signature, or null when encoding fails.
     * @throws NoSuchAlgorithmException
     * when the HmacSHA1 algorithm is not available
     * @throws InvalidKeyException
     * when the key cannot initialize the Mac
     */
    public static String calculateRFC2104HMAC(String data, String key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        String result;
        // get an hmac_sha1 key from the raw key bytes
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);

        // get an hmac_sha1 Mac instance and initialize with the signing key
        Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
        mac.init(signingKey);

        // compute the hmac on input data bytes
        try {
            byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));


            // base64-encode the hmac
            result = toBase64(rawHmac);

        }
        catch (Exception e) {

            // Hashing or encoding failures are logged and become a null result; only getInstance
            // and init errors reach the caller as exceptions.
            Log.e("Sha1", e.getMessage(),e);
            result=null;

        }
        return result;

    }
}
