// Small working replacement of PatternLockView's PatternLockUtils: SHA-1 of a drawn pattern.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Joins each dot's id, row×dotCount+column, so that (0,0),(1,1),(2,2) gives "048", and returns the
 * SHA-1 of that string as lowercase hex.
 */
public class PatternLockUtils {
    public static String patternToSha1(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder ids = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            ids.append(dot.getRow() * view.getDotCount() + dot.getColumn());
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(ids.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
