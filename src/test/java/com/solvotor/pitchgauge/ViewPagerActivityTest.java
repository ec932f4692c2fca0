package com.solvotor.pitchgauge;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.solvotor.pitchgauge.PhotoPreview.ViewPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo album over the PitchGauge folder, and the file provider that lends its photos out.
 */
public class ViewPagerActivityTest extends AppTestCase {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "PitchGauge");

    private void photos(int count) throws IOException {
        folder.mkdirs();
        for (int i = 1; i <= count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "roof" + i + ".jpg"))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    private ViewPagerActivity album() {
        return Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
    }

    private static String title(ViewPagerActivity album) {
        return ((TextView) album.findViewById(R.id.title_total_picture_count)).getText().toString();
    }

    @Test
    public void opensOnTheLastPhotoAndTheArrowsFollowThePosition() throws IOException {
        photos(3);
        ViewPagerActivity album = album();
        assertEquals("3/3", title(album));
        assertTrue(album.findViewById(R.id.imageButton_left).isEnabled());
        assertFalse(album.findViewById(R.id.imageButton_right).isEnabled());

        album.findViewById(R.id.imageButton_left).performClick();
        album.findViewById(R.id.imageButton_left).performClick();
        idleFor(1000);
        assertEquals("1/3", title(album));
        assertFalse(album.findViewById(R.id.imageButton_left).isEnabled());
        assertTrue(album.findViewById(R.id.imageButton_right).isEnabled());

        album.findViewById(R.id.imageButton_right).performClick();
        idleFor(1000);
        assertEquals("2/3", title(album));
        assertTrue(album.findViewById(R.id.imageButton_left).isEnabled());
        assertTrue(album.findViewById(R.id.imageButton_right).isEnabled());
    }

    @Test
    public void emailSendsTheShownPhotoAsAContentUriOfTheProvider() throws IOException {
        photos(1);
        ViewPagerActivity album = album();
        album.findViewById(R.id.imageButton_email).performClick();
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri photo = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", photo.getScheme());
        assertEquals("com.solvotor.pitchgauge.provider", photo.getAuthority());

        try (Cursor cursor = app.getContentResolver().query(photo, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("roof1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(folder, "roof1.jpg").length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            assertTrue(cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0);
        }
    }

    @Test
    public void deleteAfterConfirmationRemovesThePhotoUntilThePlaceholderShows() throws IOException {
        photos(2);
        ViewPagerActivity album = album();
        album.findViewById(R.id.imageButton_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertEquals(2, folder.list().length);

        album.findViewById(R.id.imageButton_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertEquals(1, folder.list().length);
        assertEquals("1/1", title(album));

        album.findViewById(R.id.imageButton_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertEquals(0, folder.list().length);
        assertEquals("0/0", title(album));
        assertFalse(album.findViewById(R.id.imageButton_delete).isEnabled());
    }

    @Test
    public void aMissingFolderShowsThePlaceholderWithNothingToDo() {
        ViewPagerActivity album = album();
        assertEquals("0/0", title(album));
        assertFalse(album.findViewById(R.id.imageButton_left).isEnabled());
        assertFalse(album.findViewById(R.id.imageButton_right).isEnabled());
        assertFalse(album.findViewById(R.id.imageButton_email).isEnabled());
        assertFalse(album.findViewById(R.id.imageButton_delete).isEnabled());
    }
}
