package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for a legacy AdMob ad request: it keeps its keywords and goes nowhere.
 */
public class AdRequest {
    private final Set<String> keywords = new HashSet<>();

    public void setKeywords(Set<String> newKeywords) {
        keywords.clear();
        keywords.addAll(newKeywords);
    }

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
