/*
 * Defines the camera-screen tests once and runs them through a subclass for each screen. Each
 * subclass names the activity, gives ten view ids indexed by the LABEL to ACCEPT constants, and
 * says how to reach the open Camera. Two shadows stand in for the device. FakeGeocoder returns
 * whatever address list or IOException a test sets in its static fields. TorchCamera reports off,
 * auto and torch as flash modes, and it can hand a prepared JPEG to takePicture. setUpCamera
 * resets those statics and grants permissions before each test, so a test sets them only after
 * setup has run. A photo is taken through snap, which presses the button, lets the subclass
 * deliver a frame, then steps the main looper until a toast appears.
 */
package com.solvotor.pitchgauge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera jobs, run on each of the three camera screens (one subclass each) with Robolectric's
 * shadow camera as the device: a back camera whose flash offers off, auto and torch.
 */
@Config(shadows = {CameraScreenTestCase.FakeGeocoder.class, CameraScreenTestCase.TorchCamera.class})
public abstract class CameraScreenTestCase<T extends Activity> extends AppTestCase {

    /** The screen's class, then its views: pitch label, overlay, menu toggle, pitch toggle, torch, album, location, location label, snap, accept. */
    protected abstract Class<T> screen();

    // view indexes this array by the constants below, so an array shorter than ten throws
    // ArrayIndexOutOfBoundsException for the higher indices.
    protected abstract int[] ids();

    /** The android.hardware.Camera the screen has open. */
    protected abstract Camera camera(T activity);

    /** Whatever the device does after the shutter: by default nothing, the picture comes at once. */
    protected void deliverFrame(T activity) {
    }

    // These are positions in ids(). For example, view(camera, SNAP) is findViewById(ids()[8]).
    protected static final int LABEL = 0, OVERLAY = 1, MENU = 2, PITCH = 3, TORCH = 4, ALBUM = 5, LOCATE = 6,
            ADDRESS = 7, SNAP = 8, ACCEPT = 9;

    @Implements(Geocoder.class)
    public static class FakeGeocoder {
        /**
         * The field is static because Robolectric creates the shadow instance itself, so the test
         * can reach it only through a static. A null list is passed to the screen as it stands,
         * which the no-answer test relies on.
         */
        static List<Address> addresses = Collections.emptyList();
        static boolean unreachable;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // The failure is checked first, so unreachable wins over any address list that is set.
            if (unreachable) {
                throw new IOException("The geocoding service cannot be reached");
            }
            return addresses;
        }
    }

    @Implements(Camera.class)
    public static class TorchCamera extends ShadowCamera {
        /** The JPEG the shutter delivers; null leaves Robolectric's empty one. */
        static byte[] jpeg;

        @RealObject
        Camera self;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // With no prepared JPEG the stock shadow behaviour runs. Otherwise the jpeg callback
            // alone is called at once, on the caller's thread, with the test's bytes and the real
            // Camera.
            if (jpeg == null) {
                super.takePicture(shutter, raw, jpegCallback);
            } else {
                jpegCallback.onPictureTaken(jpeg, self);
            }
        }

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // Sets the "flash-mode-values" key, from which Camera.Parameters reads its supported
            // flash modes. It is set on every Parameters object returned, so the three modes
            // appear however often the screen asks.
            parameters.set("flash-mode-values", "off,auto,torch");
            return parameters;
        }
    }

    @Before
    public void setUpCamera() {
        // Registers camera id 0 as back-facing. The upside-down test later adds id 0 again with an
        // orientation of 180.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The permissions are granted before any screen starts, so the screens open the camera and
        // location without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadows' statics outlive each test's Application, so they are put back to their
        // defaults here.
        FakeGeocoder.addresses = Collections.emptyList();
        FakeGeocoder.unreachable = false;
        TorchCamera.jpeg = null;
    }

    // setup runs create, start and resume, then the controller is dropped. A screen opened this
    // way is therefore never destroyed.
    protected T start(Intent intent) {
        return Robolectric.buildActivity(screen(), intent).setup().get();
    }

    protected View view(Activity activity, int which) {
        return activity.findViewById(ids()[which]);
    }

    private String text(Activity activity, int which) {
        return ((TextView) view(activity, which)).getText().toString();
    }

    @Test
    public void showsTheCalibratedPitchInTheChosenUnits() {
        // The offset is atan(2/12) - atan(6/12), about 0.1651 - 0.4636 = -0.2985 rad. The expected
        // "2.0" follows from the screen adding this offset to the 6-in-12 pose: 0.4636 - 0.2985 =
        // 0.1651, which is 2 in 12.
        prefs.edit().putFloat("CalibrationOffsetKey", (float) (Math.atan(2 / 12.0) - Math.atan(6 / 12.0))).commit();
        T camera = start(null);
        tiltTo(camera, 6);
        assertEquals("2.0", text(camera, LABEL));
        prefs.edit().putBoolean("yesMetricNoStandard", true).commit();
        tiltTo(camera, 6);
        // In metric the same calibrated angle shows in degrees: atan(2/12) is about 9.46,
        // formatted as "9.5". The default locale is used so that a comma-decimal locale still
        // matches.
        assertEquals(String.format(Locale.getDefault(), "%.1f", Math.toDegrees(Math.atan(2 / 12.0))), text(camera, LABEL));
    }

    @Test
    public void theSlideOutMenuReopensAtStartAndRemembersBeingClosed() {
        T camera = start(null);
        // Advances the looper clock a full second so the menu's slide has finished before its
        // margin is read.
        idleFor(1000);
        View menu = (View) view(camera, MENU).getParent();
        int open = ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).rightMargin;
        // The open menu sits at a right margin of -3 dp converted by the display density, within 1
        // pixel.
        assertEquals(Math.round(-3 * camera.getResources().getDisplayMetrics().density), open, 1);

        view(camera, MENU).performClick();
        idleFor(1000);
        assertTrue(prefs.getBoolean("shouldSlideOutMenuBeClosed", false));
        assertTrue(((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).rightMargin < open);

        // A second screen is started after the closed flag is stored, so it must open with the
        // menu still closed.
        T next = start(null);
        idleFor(1000);
        assertTrue(((ViewGroup.MarginLayoutParams) ((View) view(next, MENU).getParent()).getLayoutParams()).rightMargin < open);
    }

    @Test
    public void thePitchToggleHidesTheOverlayAndTheLightToggleSwitchesTheTorch() {
        T camera = start(null);
        view(camera, PITCH).performClick();
        assertEquals(View.GONE, view(camera, OVERLAY).getVisibility());
        view(camera, PITCH).performClick();
        assertEquals(View.VISIBLE, view(camera, OVERLAY).getVisibility());

        view(camera, TORCH).performClick();
        // The torch is read back through TorchCamera.getParameters, so the flash mode the screen
        // last set shows here.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(camera).getParameters().getFlashMode());
        view(camera, TORCH).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(camera).getParameters().getFlashMode());
    }

    @Test
    public void theAlbumButtonOpensThePhotoAlbum() {
        T camera = start(null);
        view(camera, ALBUM).performClick();
        // Only the intent's action is checked, not a component.
        assertEquals("com.solvotor.pitchgauge.PhotoPreview.ViewPagerActivity", shadowOf(camera).getNextStartedActivity().getAction());
    }

    // Enables the GPS provider, clicks the location button so the screen can start listening, then
    // feeds it the fix. idleFor(0) runs whatever the screen posted to the main looper in response.
    private void locate(T camera, Location fix) {
        LocationManager locationManager = (LocationManager) camera.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        view(camera, LOCATE).performClick();
        shadowOf(locationManager).simulateLocation(fix);
        idleFor(0);
    }

    private static Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7);
        fix.setLongitude(-74.0);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void aLocatedAddressChosenInTheDialogEndsOnTheOverlayLabel() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St");
        FakeGeocoder.addresses = Collections.singletonList(address);
        T camera = start(null);
        locate(camera, fix());

        assertEquals("40.7", prefs.getString("latitude", null));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Each offered item is the address line with a trailing space, followed by the Manual
        // entry. For example, the line "1 Main St" becomes "1 Main St ".
        assertEquals(Arrays.asList("1 Main St ", camera.getString(R.string.Manual)), Arrays.asList(toStrings(shadowOf(choice).getItems())));
        shadowOf(choice).clickOnItem(0);
        assertEquals("1 Main St ", text(camera, ADDRESS));
        assertTrue(view(camera, LOCATE).isShown());
    }

    // The dialog items are CharSequences, which need not equal Strings of the same text.
    // Converting them lets Arrays.asList compare by content.
    private static String[] toStrings(CharSequence[] items) {
        String[] strings = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            strings[i] = items[i].toString();
        }
        return strings;
    }

    @Test
    public void noGeocoderAnswerSaysSoAndAnAddressWithoutLinesIsComposed() {
        // The null list reaches the screen directly as the geocoder's answer. The second locate on
        // the same screen then uses the one-address list set below.
        FakeGeocoder.addresses = null;
        T camera = start(null);
        locate(camera, fix());
        assertEquals("No Address returned!", text(camera, ADDRESS));

        Address address = new Address(Locale.US);
        address.setLocality("Springfield");
        address.setAdminArea("IL");
        FakeGeocoder.addresses = Collections.singletonList(address);
        locate(camera, fix());
        // The address has no address lines, so the offered text is built from its locality and
        // admin area. trim drops the surrounding spaces.
        assertEquals("Springfield, IL", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString().trim());
    }

    @Test
    public void aGeocoderFailureAsksForTheAddress() {
        // With unreachable set, every getFromLocation throws IOException, and the screen falls
        // back to a dialog that asks for the address.
        FakeGeocoder.unreachable = true;
        T camera = start(null);
        locate(camera, fix());

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(camera.getString(R.string.Enter_Current_Address), shadowOf(ask).getTitle());
        ((EditText) shadowOf(ask).getView()).setText("12 Oak Rd");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks the dialog click posted, so the label update lands before the assertion.
        idleFor(0);
        assertEquals("12 Oak Rd", text(camera, ADDRESS));
    }

    @Test
    public void aLongPressOnTheLocationButtonEditsTheLabel() {
        T camera = start(null);
        // A long click, not a plain click, opens the label editor, and no location fix is needed
        // for it.
        view(camera, LOCATE).performLongClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("Back slope");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("Back slope", text(camera, ADDRESS));
    }

    /** Presses and releases the snap button, then waits for the toast that ends the save. */
    protected String snap(T camera) throws InterruptedException {
        // Clears the last toast so that the wait below stops only on a toast raised by this snap.
        ShadowToast.reset();
        touch(view(camera, SNAP), MotionEvent.ACTION_DOWN);
        touch(view(camera, SNAP), MotionEvent.ACTION_UP);
        // The snap button hides as soon as it is released. This check shows that the release
        // started a capture.
        assertFalse(view(camera, SNAP).isShown());
        // CameraPreview overrides this to send a preview frame. The other screens get their
        // picture at once from takePicture.
        deliverFrame(camera);
        // Polls for up to 5000 ms in 50 ms steps, at most 100 rounds. Thread.sleep gives work on
        // other threads real time, and idleFor advances the main looper so the toast it posts can
        // show. The method returns null if no toast appears in time.
        for (int waited = 0; waited < 5000 && ShadowToast.getTextOfLatestToast() == null; waited += 50) {
            Thread.sleep(50);
            idleFor(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aSnapSavesThePhotoWithTheOverlayAsAJpegInPitchGauge() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        T camera = start(null);
        tiltTo(camera, 6);
        assertEquals(camera.getString(R.string.SAVED), snap(camera));
        // Exactly one file is expected under PitchGauge in external storage, with the .jpg name
        // and a non-zero size.
        File[] photos = new File(Environment.getExternalStorageDirectory(), "PitchGauge").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        assertTrue(photos[0].length() > 0);
        assertTrue(view(camera, SNAP).isShown());
    }

    /**
     * A photo the camera takes upside down (EXIF and sensor both at 180 degrees) is turned and
     * saved at the size of the first view in the given preview stack.
     */
    protected void assertAnUpsideDownPhotoIsSavedAtThePreviewSize(int previewStack) throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 180;
        // Adds id 0 again with an orientation of 180, replacing the plain back camera registered
        // in setUpCamera for this test.
        ShadowCamera.addCameraInfo(0, back);
        // A 64x48 JPEG is written to a temp file so ExifInterface can tag it with ROTATE_180. The
        // tagged bytes are then read back for TorchCamera to hand over.
        File shot = File.createTempFile("upside", ".jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        TorchCamera.jpeg = Files.readAllBytes(shot.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        T camera = start(null);
        assertEquals(camera.getString(R.string.SAVED), snap(camera));
        // The first child of the preview stack gives the expected size, as laid out at the time of
        // the snap.
        View preview = ((ViewGroup) camera.findViewById(previewStack)).getChildAt(0);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight, so the saved file's size is read
        // without decoding its pixels.
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "PitchGauge").listFiles()[0].getPath(), saved);
        assertEquals(preview.getWidth(), saved.outWidth);
        assertEquals(preview.getHeight(), saved.outHeight);
    }

    @Test
    public void withThePitchHiddenAndAnAddressSetASnapStillSavesThePhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        T camera = start(null);
        view(camera, PITCH).performClick();
        ((TextView) view(camera, ADDRESS)).setText("12 Oak Rd");
        assertEquals(camera.getString(R.string.SAVED), snap(camera));
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "PitchGauge").listFiles().length);
    }

    @Test
    public void aSnapThatCannotBeSavedSaysSoAndGivesTheSnapButtonBack() throws Exception {
        // With storage unmounted the save cannot complete, and the expected toast is the literal
        // "Error".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        T camera = start(null);
        assertEquals("Error", snap(camera));
        assertTrue(view(camera, SNAP).isShown());
    }

    @Test
    public void leavingTheScreenReleasesTheSensors() {
        // The screen is built here instead of through start, so the controller stays at hand for
        // the teardown.
        ActivityController<T> controller = Robolectric.buildActivity(screen()).setup();
        controller.pause().stop().destroy();
        assertFalse(listensToSensors(controller.get()));
    }

    @Test
    public void inReturnModeAcceptHandsBackTheShownPitch() {
        // The extra's value 10 comes back as the result code. Snap is hidden and accept is shown
        // in this mode.
        T camera = start(new Intent(app, screen()).putExtra("needsToReturnPitch10Yes0No", 10));
        assertFalse(view(camera, SNAP).isShown());
        assertTrue(view(camera, ACCEPT).isShown());
        tiltTo(camera, 6);
        view(camera, ACCEPT).performClick();
        assertEquals(10, shadowOf(camera).getResultCode());
        // Accept returns the pitch as the String "6.0" under "capturedPitch", read here with
        // getStringExtra.
        assertEquals("6.0", shadowOf(camera).getResultIntent().getStringExtra("capturedPitch"));
    }
}
