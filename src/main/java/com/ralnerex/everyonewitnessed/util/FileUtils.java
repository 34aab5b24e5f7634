/*
 * Computes a file's MD5 digest as lower-case hex, turning a null path, a path that is not a
 * regular file, and read or digest errors into an empty string instead of an exception.
 */
package com.ralnerex.everyonewitnessed.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /**
     * The file's MD5 as lower-case hex, or "" when the file is missing or unreadable.
     */
    public static String getFileMD5ToString(String filePath) {
        if (filePath == null) {
            return "";
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return "";
        }
        // The file is read in 8 KB chunks, so it is never held whole in memory, and
        // try-with-resources closes the stream on every path out.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Masking with 0xff turns the signed byte into 0 to 255 so that %02x prints two
                // digits: byte -1 becomes 255 and prints ff, byte 10 prints 0a, and the 16 digest
                // bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
