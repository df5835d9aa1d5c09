/*
 * Computes the SHA-1 digest of a string's ISO-8859-1 bytes and returns it as lowercase hex: sha1
 * hashes the bytes, then toHex turns the 20-byte digest into 40 characters.
 */
package com.veldadex.euclidea.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSha1 {

    public static String sha1(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");

        byte[] sha1hash;
        // Each char becomes one byte; chars above U+00FF become the charset's replacement byte.
        byte[] strByte = str.getBytes("iso-8859-1");

        sha1.update(strByte, 0, strByte.length);

        sha1hash = sha1.digest();

        return toHex(sha1hash);
    }

    private static String toHex(byte[] buf) {
        StringBuilder strbuf = new StringBuilder();
        int len = buf.length;
        for (int j = 0; j < len; j++) {
            // The unsigned shift plus mask gives the high nibble even for a negative byte: 0xAB
            // gives high 10 ('a'), then low 11 ('b').
            int high = (buf[j] >>> 4) & 0x0f;
            // First pass writes the high nibble, second pass the low nibble.
            int twoHalfs = 0;

            do {
                strbuf.append((0 <= high) && (high <= 9) ? (char) ('0' + high)
                        : (char) ('a' + (high - 10)));

                high = buf[j] & 0x0f;
            } while (twoHalfs++ < 1);
        }

        return strbuf.toString();
    }
}
