/*
 * Each test drives real screens through Robolectric and checks saved preferences, the static flags
 * of ApplicationDelegate and the events recorded by the analytics classes.
 */
package com.solvotor.pitchgauge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import com.crashlytics.android.answers.Answers;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher, the Application (consent, ads) and the analytics trackers.
 */
public class AppTest extends AppTestCase {

    @Test
    public void splashOpensTheMainScreenAndCloses() throws Exception {
        splashScreen splash = Robolectric.buildActivity(splashScreen.class).setup().get();
        // Polls every 50 ms, for at most 3000 ms, until the splash finishes; the assertion below
        // fails if it has not by then.
        for (int waited = 0; waited < 3000 && !splash.isFinishing(); waited += 50) {
            Thread.sleep(50);
        }
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.solvotor.pitchgauge.MAINVIEW", next.getAction());
        // Resolving the intent checks that the MAINVIEW action is routed to the main screen, not
        // just that it was sent.
        ResolveInfo screen = app.getPackageManager().resolveActivity(next, 0);
        assertEquals(PitchGaugeViewController.class.getName(), screen.activityInfo.name);
    }

    @Test
    public void consentIsAskedOnceAndItsAnswerReloadsTheMainScreensAds() {
        // True here means no consent answer is saved, so the main screen asks when it loads.
        assertTrue(ApplicationDelegate.showConsentFormAfterLoad);
        PitchGaugeViewController main = Robolectric.buildActivity(PitchGaugeViewController.class).setup().get();
        ViewGroup banner = main.findViewById(R.id.adviewLayout);
        // No banner before consent, because ads load only after an answer is kept.
        assertEquals(0, banner.getChildCount());

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button gives the non-personalised answer, so the stored value is
        // NON_PERSONALIZED.
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);

        assertEquals("NON_PERSONALIZED", prefs.getString("GDPRConsent", null));
        assertTrue(ApplicationDelegate.hasCheckedConsent);
        assertFalse(ApplicationDelegate.showConsentFormAfterLoad);
        // The banner appearing only now shows that the consent answer made the main screen load
        // its ad.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aSavedRemoveAdsPurchaseDropsTheBanners() {
        // Set so that an empty banner area below comes from the purchase, not from consent not yet
        // given.
        ApplicationDelegate.hasCheckedConsent = true;
        assertTrue(ApplicationDelegate.shouldShowAds());
        prefs.edit().putBoolean("RemoveAdsBool", true).commit();
        assertFalse(ApplicationDelegate.shouldShowAds());

        PitchGaugeViewController main = Robolectric.buildActivity(PitchGaugeViewController.class).setup().get();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adviewLayout)).getChildCount());
        SquareCalculatorActivity calculator = Robolectric.buildActivity(SquareCalculatorActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) calculator.findViewById(R.id.adviewLayout)).getChildCount());
    }

    @Test
    public void trackedEventsReachAllThreeTrackersWithTheFirebaseNameRewritten() {
        AnalyticsTrackers.trackEvent("Track-Event", "Clicked Square View", "a label");

        assertEquals("Clicked Square View", FlurryAgent.events.get(FlurryAgent.events.size() - 1));
        assertTrue(Answers.getInstance().events.contains("Clicked Square View"));
        Bundle params = AnalyticsTrackers.getFirebaseInstance().eventParams.get(0);
        // Firebase gets underscores where the tracked names have spaces or hyphens: "Clicked
        // Square View" becomes "Clicked_Square_View", "Track-Event" becomes "Track_Event" and "a
        // label" becomes "a_label"; Flurry and Answers get the action unchanged.
        assertEquals(Arrays.asList("Clicked_Square_View"), AnalyticsTrackers.getFirebaseInstance().eventNames);
        assertEquals("Track_Event", params.getString("category"));
        assertEquals("a_label", params.getString("label"));
    }
}
