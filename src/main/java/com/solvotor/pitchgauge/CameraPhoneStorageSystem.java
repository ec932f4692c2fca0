package com.solvotor.pitchgauge;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the camera screens keep their photos: the PitchGauge folder on external storage, which the
 * photo album lists.
 */
public class CameraPhoneStorageSystem {

    private static Context mContext;

    public static void setmContext(Context context) {
        mContext = context;
    }

    public static boolean canSaveOnExternalStorage() {
        return CameraPreview.canSaveOnExternalStorage();
    }

    /**
     * A path for a new JPEG in the folder, named after the current time and unique there; the
     * folder is created when missing.
     */
    public static String returnImageNewNameForExternalMemory() {
        File folder = photoFolder();
        folder.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = mContext.getString(R.string.app_name).replace(" ", "") + "_" + stamp;
        File photo = new File(folder, name + ".jpg");
        for (int copy = 1; photo.exists(); copy++) {
            photo = new File(folder, name + "_" + copy + ".jpg");
        }
        return photo.getPath();
    }

    /**
     * The newest photo in the folder, or null when there is none.
     */
    public static String returnLastImageInExternalMemory() {
        File[] photos = photoFolder().listFiles();
        File last = null;
        if (photos != null) {
            for (File photo : photos) {
                if (photo.isFile() && (last == null || photo.lastModified() > last.lastModified())) {
                    last = photo;
                }
            }
        }
        return last == null ? null : last.getPath();
    }

    private static File photoFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/PitchGauge/");
    }
}
