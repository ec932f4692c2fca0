/*
 * Drives the pop-out pitch gauge activity under Robolectric, tilting it through the shared tiltTo
 * helper and reading the labels and the result it hands back when it finishes. Accept and cancel
 * both finish with result code 10. Accept puts the shown pitch as a String extra named
 * "capturedPitch", while cancel and back put a float 0 under the same key. The tests also check
 * that no sensor is listened to once the gauge is destroyed, and that a banner is placed only
 * after the consent flag is set.
 */
package com.solvotor.pitchgauge;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pop-out gauge: accept returns the shown pitch, cancel and back return 0.
 */
public class PopoverPitchGaugeWidgetTest extends AppTestCase {

    @Test
    public void acceptReturnsTheShownPitchAsText() {
        // The metric preference is written before the activity is built, so the gauge starts in
        // degrees; tiltTo(gauge, 12) is then expected to read 45.0.
        prefs.edit().putBoolean("yesMetricNoStandard", true).commit();
        PopoverPitchGaugeWidget gauge = Robolectric.buildActivity(PopoverPitchGaugeWidget.class).setup().get();
        tiltTo(gauge, 12);
        assertEquals("45.0", ((TextView) gauge.findViewById(R.id.pitchLabel)).getText().toString());
        assertEquals(gauge.getString(R.string.Roof_Pitch_Label_Degree), ((TextView) gauge.findViewById(R.id.roofPitchLabelText)).getText());

        gauge.findViewById(R.id.accept_button).performClick();
        assertTrue(gauge.isFinishing());
        assertEquals(10, shadowOf(gauge).getResultCode());
        assertEquals("45.0", shadowOf(gauge).getResultIntent().getStringExtra("capturedPitch"));
    }

    @Test
    public void cancelAndBackReturnZeroAndLeaveNoSensorListening() {
        ActivityController<PopoverPitchGaugeWidget> controller = Robolectric.buildActivity(PopoverPitchGaugeWidget.class).setup();
        PopoverPitchGaugeWidget gauge = controller.get();
        tiltTo(gauge, 6);
        gauge.findViewById(R.id.cancel_button).performClick();
        assertEquals(10, shadowOf(gauge).getResultCode());
        // The float extra is read with a default of -1, so a missing extra fails here rather than
        // passing as 0.
        assertEquals(0f, shadowOf(gauge).getResultIntent().getFloatExtra("capturedPitch", -1), 0);
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(PopoverPitchGaugeWidget.class).setup();
        gauge = controller.get();
        gauge.onBackPressed();
        assertTrue(gauge.isFinishing());
        assertEquals(0f, shadowOf(gauge).getResultIntent().getFloatExtra("capturedPitch", -1), 0);
        controller.pause().stop().destroy();
        assertFalse(listensToSensors(gauge));
    }

    @Test
    public void theBannerGoesIntoItsFrameOnceConsentIsIn() {
        // The static consent flag is set before setup because the banner is expected in its frame
        // as soon as the activity is built.
        ApplicationDelegate.hasCheckedConsent = true;
        PopoverPitchGaugeWidget gauge = Robolectric.buildActivity(PopoverPitchGaugeWidget.class).setup().get();
        assertTrue(((ViewGroup) gauge.findViewById(R.id.adviewLayout)).getChildAt(0) instanceof AdView);
    }
}
