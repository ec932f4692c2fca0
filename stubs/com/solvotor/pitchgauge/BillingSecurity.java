package com.solvotor.pitchgauge;

import java.security.SecureRandom;

/**
 * Stand-in for the store's billing security helper: only the request nonce is made here.
 */
public class BillingSecurity {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static long generateNonce() {
        return RANDOM.nextLong();
    }
}
