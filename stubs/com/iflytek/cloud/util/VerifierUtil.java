package com.iflytek.cloud.util;

import java.security.SecureRandom;

/**
 * Stand-in for iFlytek MSC's VerifierUtil: makes the digit passwords read aloud for a voiceprint.
 */
public class VerifierUtil {
    private static final SecureRandom random = new SecureRandom();

    public static String generateNumberPassword(int length) {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < length; i++) {
            password.append(random.nextInt(10));
        }
        return password.toString();
    }
}
