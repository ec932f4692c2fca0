package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob ad request; it carries nothing, as no ad server exists here.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
