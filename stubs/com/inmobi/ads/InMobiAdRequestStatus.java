package com.inmobi.ads;

/**
 * Stand-in for InMobi's request status.
 */
public class InMobiAdRequestStatus {
}
