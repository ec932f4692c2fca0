package com.google.ads;

/**
 * Stand-in for the legacy AdMob banner sizes, in dp.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_BANNER = new AdSize(468, 60);
    public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);

    public AdSize(int width, int height) {
    }
}
