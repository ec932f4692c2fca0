/*
 * Fills the PitchGauge folder on Robolectric's external storage with small JPEGs, then builds
 * ViewPagerActivity and checks its "position/total" title, the enabled state of its four buttons,
 * the e-mail share through the app's FileProvider, deletion behind a confirmation dialog and how
 * large a full-size photo is decoded. The folder exists only once photos() runs, so the last test
 * sees no folder at all. Each test reads the photo shown through the title, assertShows() and the
 * shared URI. The @After step clears FileProvider's static cache, so each test's content URIs
 * resolve against its own folder.
 */
package com.solvotor.pitchgauge;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvotor.pitchgauge.PhotoPreview.ViewPagerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo album over the PitchGauge folder, and the file provider that lends its photos out.
 */
public class ViewPagerActivityTest extends AppTestCase {

    /**
     * Created only by photos(); the album reads whatever files are in it when the activity is set
     * up, so photos() must run before album().
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "PitchGauge");

    /** FileProvider keeps each authority's roots, and so one test's storage folder, in a static map. */
    @After
    public void forgetProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Writes roof1.jpg to roofN.jpg; with a count of 0 it still creates the empty folder.
     */
    private void photos(int count) throws IOException {
        folder.mkdirs();
        for (int i = 1; i <= count; i++) {
            // try-with-resources closes each stream before the album or the provider reads the
            // file, so length() in the e-mail test counts every written byte.
            try (FileOutputStream out = new FileOutputStream(new File(folder, "roof" + i + ".jpg"))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    private ViewPagerActivity album() {
        // Unlike StartTileActivityControllerTest.start(), no idleFor follows setup; the first
        // assertions read the state that setup itself leaves.
        return Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
    }

    private static String title(ViewPagerActivity album) {
        // The counter reads position over total, 1-based, e.g. "2/3" for the middle of three
        // photos and "0/0" when there are none.
        return ((TextView) album.findViewById(R.id.title_total_picture_count)).getText().toString();
    }

    @Test
    public void opensOnTheLastPhotoAndTheArrowsFollowThePosition() throws IOException {
        photos(3);
        ViewPagerActivity album = album();
        // The album opens on the last photo: with three photos, 3/3, left enabled and right
        // disabled.
        assertEquals("3/3", title(album));
        assertTrue(album.findViewById(R.id.imageButton_left).isEnabled());
        assertFalse(album.findViewById(R.id.imageButton_right).isEnabled());

        album.findViewById(R.id.imageButton_left).performClick();
        album.findViewById(R.id.imageButton_left).performClick();
        // Two left taps from 3/3 give 1/3; the title and arrows are read only after idleFor(1000).
        idleFor(1000);
        assertEquals("1/3", title(album));
        assertFalse(album.findViewById(R.id.imageButton_left).isEnabled());
        assertTrue(album.findViewById(R.id.imageButton_right).isEnabled());

        // One right tap from 1/3 gives 2/3, where both arrows are enabled.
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
        // The click yields a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the photo as a
        // content URI under the provider's authority.
        album.findViewById(R.id.imageButton_email).performClick();
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri photo = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", photo.getScheme());
        assertEquals("com.solvotor.pitchgauge.provider", photo.getAuthority());

        // Queries the provider through the app's ContentResolver. FileProvider on its own returns
        // only the display name and size, so the MIME type and _data columns show that the
        // provider adds them.
        try (Cursor cursor = app.getContentResolver().query(photo, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("roof1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(folder, "roof1.jpg").length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            assertTrue(cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0);
        }
    }

    /**
     * ViewPager keeps neighbouring pages as children in no set order, so the child for the current
     * item is found by the position field of its ViewPager.LayoutParams, read by reflection. Each
     * child must be an ImageView holding a BitmapDrawable.
     */
    private static void assertShows(ViewPagerActivity album, File photo) {
        ViewPager pager = album.findViewById(R.id.pager_for_imageview);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if ((int) ReflectionHelpers.getField(page.getLayoutParams(), "position") == pager.getCurrentItem()) {
                Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
                // Robolectric records the file a shadow bitmap was decoded from, which ties the
                // page to a photo file.
                assertEquals(photo.getPath(), shadowOf(shown).getCreatedFromPath());
                return;
            }
        }
        // Reached only when no child holds the current item, i.e. that page was never built.
        fail("no page at " + pager.getCurrentItem());
    }

    @Test
    public void deleteAfterConfirmationRemovesTheShownPhotoUntilThePlaceholderShows() throws IOException {
        photos(3);
        ViewPagerActivity album = album();
        album.findViewById(R.id.imageButton_delete).performClick();
        // The negative button cancels the dialog, so all three files stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertEquals(3, folder.list().length);

        album.findViewById(R.id.imageButton_left).performClick();
        idleFor(1000);
        // Taken as the photo shown at 2/3, which assumes listFiles() lists the files in the same
        // order as the album.
        File middle = folder.listFiles()[1];
        album.findViewById(R.id.imageButton_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertFalse(middle.exists());
        File[] left = folder.listFiles();
        // After the middle of three is deleted, the album shows the first remaining photo: 1/2,
        // left[0].
        assertEquals("1/2", title(album));
        assertShows(album, left[0]);
        album.findViewById(R.id.imageButton_right).performClick();
        idleFor(1000);
        assertEquals("2/2", title(album));
        assertFalse(album.findViewById(R.id.imageButton_right).isEnabled());
        assertShows(album, left[1]);
        album.findViewById(R.id.imageButton_email).performClick();
        Intent email = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared URI's last segment is the file name, so the e-mail carries the photo now
        // shown and not one chosen before the delete.
        assertEquals(left[1].getName(), ((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // Deletes the last two photos in turn; after each delete the folder holds 1, then 0 files.
        for (int remaining = 1; remaining >= 0; remaining--) {
            album.findViewById(R.id.imageButton_delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleFor(1000);
            assertEquals(remaining, folder.list().length);
        }
        // Once the last photo is gone, the title falls back to 0/0 and delete is disabled.
        assertEquals("0/0", title(album));
        assertFalse(album.findViewById(R.id.imageButton_delete).isEnabled());
    }

    @Test
    public void aFullSizePhotoIsDecodedNoLargerThanNeededForTheScreen() throws IOException {
        photos(1);
        // Makes Robolectric report this file as 4000x3000, so the album must size a full photo
        // rather than the 40x30 one written.
        ShadowBitmapFactory.provideWidthAndHeightHints(new File(folder, "roof1.jpg").getPath(), 4000, 3000);
        ViewPagerActivity album = album();
        ViewPager pager = album.findViewById(R.id.pager_for_imageview);
        Bitmap shown = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
        // The screen's longer side is the bound: with 800 pixels, a decoded width of 1000 passes,
        // while 500 (smaller than the screen) or 2000 (at least twice it) fails.
        int screenSide = Math.max(album.getResources().getDisplayMetrics().widthPixels, album.getResources().getDisplayMetrics().heightPixels);
        assertTrue(shown.getWidth() < 2 * screenSide);
        assertTrue(shown.getWidth() >= screenSide);
    }

    @Test
    public void aMissingFolderShowsThePlaceholderWithNothingToDo() {
        // photos() is never called, so the folder does not exist; the album shows 0/0 and disables
        // all four buttons.
        ViewPagerActivity album = album();
        assertEquals("0/0", title(album));
        assertFalse(album.findViewById(R.id.imageButton_left).isEnabled());
        assertFalse(album.findViewById(R.id.imageButton_right).isEnabled());
        assertFalse(album.findViewById(R.id.imageButton_email).isEnabled());
        assertFalse(album.findViewById(R.id.imageButton_delete).isEnabled());
    }
}
