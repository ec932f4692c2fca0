package com.google.ads;

/**
 * Stand-in for the legacy AdMob ad handle.
 */
public interface Ad {
}
