/*
 * Computes MD5 digests as 32-character lower-case hex strings. md5Dir hashes listing metadata
 * rather than file contents, so two calls return the same string as long as no entry is added,
 * removed, resized or touched.
 */
package com.evdazo.android.common.util.crypto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * MD5 digests (lower-case hex) used to notice changes in a directory.
 */
public class DigestUtils {

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; the exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff" rather
            // than a sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * @return the digest of no bytes at all
     */
    public static String md50byte() {
        return hex(md5().digest());
    }

    /**
     * @return the digest of the directory's listing (name, size and modification time of each
     * entry, sorted by name); the digest of no bytes when the directory is missing or empty
     */
    public static String md5Dir(File dir) {
        MessageDigest digest = md5();
        File[] files = dir.listFiles();
        if (files != null) {
            // Sorting fixes the order listFiles returns, which is unspecified, so the same listing
            // always gives the same digest.
            Arrays.sort(files);
            for (File f : files) {
                digest.update((f.getName() + "|" + f.length() + "|" + f.lastModified() + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        return hex(digest.digest());
    }
}
