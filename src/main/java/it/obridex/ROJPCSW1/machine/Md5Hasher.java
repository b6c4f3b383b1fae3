/*
 * Implements Md5Calculator by hashing a byte array with the platform MD5 MessageDigest. It returns
 * the 16-byte result as 32 lowercase hex characters, or null when MD5 is unavailable.
 */
package it.obridex.ROJPCSW1.machine;

import app.firmware.download.Md5Calculator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher implements Md5Calculator {
    @Override
    public String digest(byte[] content) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(content);
            byte[] md5Bytes = m.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte md5Byte : md5Bytes) {
                // Masking with 0xFF turns negative bytes into 0–255, and the padding gives each
                // byte two digits, e.g. 0x0A becomes "0a".
                String hex = Integer.toHexString(0xFF & md5Byte);
                while (hex.length() < 2) hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (final NoSuchAlgorithmException ignored) {
            return null;
        }
    }
}
