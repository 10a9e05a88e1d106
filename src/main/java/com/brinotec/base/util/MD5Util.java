/*
 * MD5 digests of strings as lowercase hex text: crypt gives all 32 characters, crypt16 the middle
 * 16 of them. Used to derive preference names, keys and device ids.
 */
package com.brinotec.base.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * MD5 of the string's UTF-8 bytes, e.g. crypt("") is "d41d8cd98f00b204e9800998ecf8427e".
     */
    public static String crypt(String str) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
        byte[] bytes = digest.digest(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16));
            hex.append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /**
     * Characters 8 to 23 of crypt, e.g. crypt16("") is "8f00b204e9800998".
     */
    public static String crypt16(String str) {
        return crypt(str).substring(8, 24);
    }
}
