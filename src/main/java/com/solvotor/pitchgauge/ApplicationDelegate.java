package com.solvotor.pitchgauge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;

/**
 * The app's Application: starts the analytics trackers, keeps the screen in front, says whether ads
 * show and asks once for consent to them.
 */
public class ApplicationDelegate extends Application {
    private static final String CONSENT_KEY = "GDPRConsent";

    public static ApplicationDelegate mInstance;
    public static Activity currentActivity;
    /**
     * True once a consent answer is kept; ads load only after that.
     */
    public static boolean hasCheckedConsent;
    /**
     * True while no consent answer is kept, so the main screen asks for one when it loads.
     */
    public static boolean showConsentFormAfterLoad;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        AnalyticsTrackers.initialize(this);
        hasCheckedConsent = PreferenceManager.getDefaultSharedPreferences(this).contains(CONSENT_KEY);
        showConsentFormAfterLoad = !hasCheckedConsent;
    }

    public static ApplicationDelegate getInstance() {
        return mInstance;
    }

    /**
     * Ads show until the remove-ads purchase has been saved.
     */
    public static boolean shouldShowAds() {
        return !PreferenceManager.getDefaultSharedPreferences(mInstance).getBoolean("RemoveAdsBool", false);
    }

    public static AdRequest.Builder getAdBuilder() {
        return new AdRequest.Builder();
    }

    /**
     * Asks whether ads may be personalised, keeps the answer and announces it with the local
     * broadcast "GDPRConsentNotification".
     */
    public void getConsent(Activity activity) {
        showConsentFormAfterLoad = false;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_personalized, consentAnswer("PERSONALIZED"))
                .setNegativeButton(R.string.consent_non_personalized, consentAnswer("NON_PERSONALIZED"))
                .show();
    }

    private DialogInterface.OnClickListener consentAnswer(final String consent) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.this).edit();
                editor.putString(CONSENT_KEY, consent);
                editor.apply();
                hasCheckedConsent = true;
                Intent notification = new Intent("GDPRConsentNotification");
                notification.putExtra(CONSENT_KEY, consent);
                LocalBroadcastManager.getInstance(ApplicationDelegate.this).sendBroadcast(notification);
            }
        };
    }
}
