/*
 * Drives the main gauge screen with simulated accelerometer readings. It checks the shown pitch
 * and units, the hold-to-calibrate count, the navigation buttons, the camera choice and the
 * camera-permission paths. SettingsView is built next to it because its choices are stored in the
 * shared preferences the gauge reads. start clears the static showConsentFormAfterLoad flag before
 * each build. Tests that expect a camera screen either grant CAMERA on the app or feed
 * onRequestPermissionsResult by hand.
 */
package com.solvotor.pitchgauge;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main gauge screen and the settings screen.
 */
public class PitchGaugeViewControllerTest extends AppTestCase {

    /**
     * The flag is static, so it is cleared on every start. The first two tests build the screen
     * directly, without clearing it.
     */
    private PitchGaugeViewController start() {
        ApplicationDelegate.showConsentFormAfterLoad = false;
        return Robolectric.buildActivity(PitchGaugeViewController.class).setup().get();
    }

    private static String reading(PitchGaugeViewController main) {
        return ((TextView) main.findViewById(R.id.textView2)).getText().toString();
    }

    @Test
    public void showsTheLivePitchAsRisePer12OrInDegreesAsTheSettingsSay() {
        // The screen is built directly here so the controller is kept for pause and resume.
        ActivityController<PitchGaugeViewController> controller = Robolectric.buildActivity(PitchGaugeViewController.class).setup();
        PitchGaugeViewController main = controller.get();
        tiltTo(main, 6);
        assertEquals("6.0", reading(main));
        assertEquals(main.getString(R.string.Roof_Pitch_Label_Standard), ((TextView) main.findViewById(R.id.roofPitchLabelText)).getText());

        SettingsView settings = Robolectric.buildActivity(SettingsView.class).setup().get();
        // Ticking the metric box in a separate SettingsView stores the choice. The pause and
        // resume then let the gauge pick it up, and the same 6-in-12 pose reads atan(0.5) = 26.565
        // degrees, shown as "26.6".
        settings.findViewById(R.id.metricCheckBox).performClick();
        controller.pause().resume();
        tiltTo(main, 6);
        assertEquals("26.6", reading(main));
        assertEquals(main.getString(R.string.Roof_Pitch_Label_Degree), ((TextView) main.findViewById(R.id.roofPitchLabelText)).getText());
    }

    @Test
    public void readingsSteeperThan40In12AreIgnored() {
        PitchGaugeViewController main = start();
        // A 41-in-12 reading is dropped, so the display keeps its initial "0.0".
        tiltTo(main, 41);
        assertEquals("0.0", reading(main));
    }

    @Test
    public void holdingCalibrateCountsDownSavesTheOffsetVibratesAndTheSamePoseThenReadsZero() {
        PitchGaugeViewController main = start();
        // The pose is atan(4/12), about 0.3218 rad, and is the angle that the calibration below
        // captures.
        tiltTo(main, 4);
        TextView countDown = main.findViewById(R.id.calibrationCountDown);

        touch(main.findViewById(R.id.calibrateButton), MotionEvent.ACTION_DOWN);
        // The count starts at 3 on press and drops by one each second. After 3 s in all, the
        // offset is saved.
        assertEquals("3", countDown.getText().toString());
        idleFor(1000);
        assertEquals("2", countDown.getText().toString());
        idleFor(2000);

        // The stored offset is the negative of the held angle, about -0.3218. The tolerance covers
        // the float that shared preferences hold.
        assertEquals(-Math.atan(4 / 12.0), prefs.getFloat("CalibrationOffsetKey", 0), 1e-4);
        assertEquals(2, prefs.getInt("CalibrationOrientation", 0));
        // The vibrator shadow records a 300 ms vibration for a finished calibration.
        assertEquals(300, shadowOf((Vibrator) main.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(main.findViewById(R.id.calibratedText).isShown());
        assertFalse(main.findViewById(R.id.calibrationHeading).isShown());
        // Sending the same 4-in-12 reading again now reads "0.0", because the saved offset cancels
        // it.
        tiltTo(main, 4);
        assertEquals("0.0", reading(main));

        touch(main.findViewById(R.id.calibrateButton), MotionEvent.ACTION_UP);
        assertFalse(main.findViewById(R.id.calibrationoverlayview).isShown());
    }

    @Test
    public void releasingBeforeTheCountDownEndsSavesNoOffset() {
        PitchGaugeViewController main = start();
        // The button is released after 1 s of the 3 s count. Idling 5 s more shows that no late
        // save follows.
        touch(main.findViewById(R.id.calibrateButton), MotionEvent.ACTION_DOWN);
        idleFor(1000);
        touch(main.findViewById(R.id.calibrateButton), MotionEvent.ACTION_UP);
        idleFor(5000);
        assertFalse(prefs.contains("CalibrationOffsetKey"));
    }

    @Test
    public void leavingTheScreenReleasesTheSensors() {
        ActivityController<PitchGaugeViewController> controller = Robolectric.buildActivity(PitchGaugeViewController.class).setup();
        controller.pause().stop().destroy();
        assertFalse(listensToSensors(controller.get()));
    }

    @Test
    public void squaresAndSettingsButtonsOpenTheirScreens() {
        PitchGaugeViewController main = start();
        main.findViewById(R.id.squaresbutton).performClick();
        // The square calculator is checked by component, but settings is checked through
        // resolveActivity, which resolves that intent to SettingsView.
        assertEquals(SquareCalculatorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.setting_button).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsView.class.getName(), app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
    }

    @Test
    public void theCameraSettingChoosesWhichCameraScreenOpens() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Setting hasDisplayedCameraAPIAlert skips the one-time notice, so each tap opens a screen
        // at once.
        prefs.edit().putBoolean("hasDisplayedCameraAPIAlert", true).commit();
        PitchGaugeViewController main = start();
        SettingsView settings = Robolectric.buildActivity(SettingsView.class).setup().get();

        // Camera_API 1 opens CameraActivity, 2 opens CameraNewAPI and 0 starts the CAMERAVIEW
        // action. Each choice is made in settings and read by the main screen on the next tap.
        settings.findViewById(R.id.cameraApi1).performClick();
        assertEquals(1, prefs.getInt("Camera_API", 0));
        main.findViewById(R.id.cameraButton).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.cameraApi2).performClick();
        main.findViewById(R.id.cameraButton).performClick();
        assertEquals(CameraNewAPI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((RadioButton) settings.findViewById(R.id.cameraApi0)).performClick();
        main.findViewById(R.id.cameraButton).performClick();
        assertEquals("com.solvotor.pitchgauge.CAMERAVIEW", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void theFirstCameraTapShowsTheCameraApiNoticeOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PitchGaugeViewController main = start();
        main.findViewById(R.id.cameraButton).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.CameraAPIMessage), shadowOf(notice).getMessage());
        // Nothing starts until the notice is confirmed. Its positive button then opens the camera
        // view.
        assertNull(shadowOf(main).getNextStartedActivity());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("com.solvotor.pitchgauge.CAMERAVIEW", shadowOf(main).getNextStartedActivity().getAction());

        // Clearing the latest dialog means a null after the second tap proves that no new notice
        // was shown.
        ShadowAlertDialog.reset();
        main.findViewById(R.id.cameraButton).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("com.solvotor.pitchgauge.CAMERAVIEW", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aDeniedCameraPermissionShowsTheNotGrantedToast() {
        PitchGaugeViewController main = start();
        main.findViewById(R.id.cameraButton).performClick();
        // Without a grant the tap requests CAMERA. The denied result is then delivered by hand
        // with request code 1.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.camera_permission_not_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRationaleDialogAsksForThePermissionAndAGrantOpensTheCamera() {
        prefs.edit().putBoolean("hasDisplayedCameraAPIAlert", true).commit();
        // With the rationale flag set, the tap shows a DialogFragment tagged "dialog", which
        // idleFor(0) lets commit.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PitchGaugeViewController main = start();
        main.findViewById(R.id.cameraButton).performClick();
        idleFor(0);
        DialogFragment rationale = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) rationale.getDialog();
        assertEquals(main.getString(R.string.camera_permission_confirmation), shadowOf(dialog).getMessage());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // The positive button requests the permission with code 1. Granting it on the app and
        // delivering a GRANTED result opens the camera view.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("com.solvotor.pitchgauge.CAMERAVIEW", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void cancellingTheRationaleShowsTheNotGrantedToast() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PitchGaugeViewController main = start();
        main.findViewById(R.id.cameraButton).performClick();
        idleFor(0);
        DialogFragment rationale = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) rationale.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertEquals(main.getString(R.string.camera_permission_not_granted), ShadowToast.getTextOfLatestToast());
        // The negative button shows the not-granted toast and never requests the permission.
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void aDeviceWithoutACameraGetsTheNoCameraToast() {
        // The device has no camera feature by default, so start shows the no-camera toast. Once
        // FEATURE_CAMERA is set, a second start shows none.
        start();
        assertEquals(app.getString(R.string.NO_CAMERA), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        start();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
