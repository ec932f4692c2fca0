package com.google.ads;

import java.util.Set;

/**
 * Stand-in for a legacy AdMob ad request: it goes nowhere, so its keywords are not kept.
 */
public class AdRequest {
    public void setKeywords(Set<String> keywords) {
    }

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
