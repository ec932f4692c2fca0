package com.commonsware.cwac.cam2;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for CWAC-Cam2's picture request: where the JPEG goes, and whether the media scanner is
 * told about it. This stand-in never rotates pictures, so the second flag changes nothing.
 */
public class PictureTransaction {
    Context context;
    Uri uri;
    boolean updateMediaStore;

    public static class Builder {
        private final PictureTransaction transaction = new PictureTransaction();

        public Builder toUri(Context context, Uri uri, boolean updateMediaStore, boolean keepOrientation) {
            transaction.context = context;
            transaction.uri = uri;
            transaction.updateMediaStore = updateMediaStore;
            return this;
        }

        public PictureTransaction build() {
            return transaction;
        }
    }
}
