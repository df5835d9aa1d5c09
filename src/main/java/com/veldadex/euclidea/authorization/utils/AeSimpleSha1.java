/*
 * Computes the SHA-1 digest of a string's ISO-8859-1 bytes and returns it as lowercase hex.
 * Because the digest is 20 bytes, the result is always 40 characters.
 */
package com.veldadex.euclidea.authorization.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helper class to calculate SHA-1 from String
 */

public class AeSimpleSha1 {

    public static String hash(String x)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        String sha1;
        byte[] tmp = x.getBytes("iso-8859-1");
        md.update(tmp, 0, tmp.length);
        byte[] b = md.digest();
        sha1 = toHex(b);
        return sha1;
    }

    /**
     * Writes each byte as two hex digits, high nibble first. The `>>> 4 & 0x0F` masks off
     * sign-extension bits, and the `<<= 4` shifts the low nibble up for the second pass.
     */
    private static String toHex(byte[] b) {
        StringBuilder result = new StringBuilder();
        for (byte element : b) {
            for (int j = 0; j <= 1; j++) {
                int val = element >>> 4 & 0x0F;
                // Adding 48 maps 0–9 to '0'–'9', and adding 87 maps 10–15 to 'a'–'f'. For example,
                // the byte 0x3A gives '3' then 'a'.
                if ((val >= 0) && (val <= 9))
                    val += 48;
                else
                    val += 87;
                result.append((char) val);
                element <<= 4;
            }
        }
        return result.toString();
    }
}
