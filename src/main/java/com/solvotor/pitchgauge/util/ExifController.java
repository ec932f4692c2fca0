package com.solvotor.pitchgauge.util;

import android.support.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Reads the orientation a JPEG's EXIF data records.
 */
public class ExifController {

    /**
     * The clockwise rotation, in degrees (0, 90, 180 or 270), that turns the image upright; 0 when
     * the JPEG records none or cannot be read.
     */
    public static int getOrientation(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            return exif.getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }
}
