/*
 * Computes MD5 digests as lowercase hex strings, either of a whole file read in 1024-byte blocks
 * or of a byte array in memory.
 */
package com.drarilor.mobile.firefly.a12.connect.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    /**
     * Returns null when the path is not a regular file or when opening or reading fails; the error
     * is printed rather than thrown.
     */
    public static  String getFileMD5(File file) {
        String md5 = null;
        if (file.isFile()) {
            MessageDigest digest = null;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                BigInteger bigInt = new BigInteger(1, digest.digest());
                // Padded to 32 hex digits, so a digest starting with zero bits keeps its leading zeros.
                md5 = String.format("%032x", bigInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5;
    }


    /**
     * Each digest byte becomes two hex digits, so the result is 32 characters. Unlike getFileMD5,
     * a missing MD5 algorithm surfaces as a RuntimeException.
     */
    public static String md5(final byte[] pData) {
        final byte[] data;

        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            data = digest.digest(pData);
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        // Create Hex String
        final StringBuilder hexString = new StringBuilder(data.length * 2);
        for (final byte b : data) {
            // Masking makes the byte unsigned: byte -1 gives 255, written "ff", and byte 10 gives
            // 10, written "0a" after the padding below.
            int value = b & 0xFF;
            if (value < 0x10) {
                // values below 0x10 need a leading zero
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(value));
        }

        return hexString.toString();
    }


}
