/*
 * Drives StartTileActivityController under Robolectric, checking which URL each of its two
 * WebViews was asked to load, how its WebViewClient routes link taps, and how Back and the two
 * back buttons act. Each test gets a fresh activity from start() and reads or steers the WebViews
 * through their Robolectric shadows. Back is sent by back(), which calls onKeyDown directly, so
 * the result is only whether the activity says it handled the key.
 */
package com.solvotor.pitchgauge;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.solvotor.pitchgauge.pg3preview.StartTileActivityController;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The donate and demo web pages.
 */
public class StartTileActivityControllerTest extends AppTestCase {

    /**
     * The first URL the donate WebView loads; when it is fed back to the WebViewClient, the tap is
     * expected to open the browser at a different address.
     */
    private static final String DONATE = "https://links.example/android-settings-about";

    private StartTileActivityController start() {
        // setup() carries the activity through create, start and resume, and idleFor(0) runs
        // before any view is read.
        StartTileActivityController tile = Robolectric.buildActivity(StartTileActivityController.class).setup().get();
        idleFor(0);
        return tile;
    }

    private static boolean back(StartTileActivityController tile) {
        // Skips the key dispatch path; true means the activity consumed Back instead of leaving it
        // to the default handling.
        return tile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theDonatePageLoadsAndItsAboutLinkOpensTheBrowser() {
        StartTileActivityController tile = start();
        WebView donate = tile.findViewById(R.id.donateWebView);
        assertEquals(DONATE, shadowOf(donate).getLastLoadedUrl());

        // true means the WebView does not load this URL itself; the activity instead starts an
        // intent, which Robolectric records rather than launching.
        assertTrue(shadowOf(donate).getWebViewClient().shouldOverrideUrlLoading(donate, DONATE));
        Intent browser = shadowOf(tile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://site.example/donate.html", browser.getDataString());
        // Any other URL on that host returns false, so the WebView keeps loading it itself.
        assertFalse(shadowOf(donate).getWebViewClient().shouldOverrideUrlLoading(donate, "https://links.example/other"));
    }

    @Test
    public void tappingTheBarShowsTheDemoAndBackReturnsToTheDonatePage() {
        StartTileActivityController tile = start();
        WebView donate = tile.findViewById(R.id.donateWebView);
        WebView demo = tile.findViewById(R.id.demoWebView);
        // The toolbar tap swaps the two WebViews, GONE and VISIBLE, rather than opening another
        // activity.
        tile.findViewById(R.id.donateToolBar).performClick();
        idleFor(0);
        assertEquals(View.VISIBLE, demo.getVisibility());
        assertEquals(View.GONE, donate.getVisibility());
        assertEquals("https://links.example/ncfXZhPD2z", shadowOf(demo).getLastLoadedUrl());

        // While the demo page shows, Back is consumed and only swaps the pages back; the activity
        // keeps running.
        assertTrue(back(tile));
        assertEquals(View.VISIBLE, donate.getVisibility());
        assertEquals(View.GONE, demo.getVisibility());
        assertFalse(tile.isFinishing());
    }

    @Test
    public void backWalksTheDonateHistoryThenCloses() {
        StartTileActivityController tile = start();
        WebView donate = tile.findViewById(R.id.donateWebView);
        // The shadow's flag decides canGoBack(): while true, Back calls goBack() once and keeps
        // the activity; once false, Back finishes it.
        shadowOf(donate).setCanGoBack(true);
        back(tile);
        assertEquals(1, shadowOf(donate).getGoBackInvocations());
        assertFalse(tile.isFinishing());

        shadowOf(donate).setCanGoBack(false);
        back(tile);
        assertTrue(tile.isFinishing());
    }

    @Test
    public void bothBackButtonsClose() {
        StartTileActivityController tile = start();
        tile.findViewById(R.id.donate_back_button).performClick();
        assertTrue(tile.isFinishing());
        // A fresh activity is needed because the first one is already finishing after its button
        // click.
        tile = start();
        tile.findViewById(R.id.back_bar_button).performClick();
        assertTrue(tile.isFinishing());
    }
}
