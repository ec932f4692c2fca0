/*
 * Runs the older squares screen under Robolectric. Typed length, width and pitch, plus a cut level
 * chosen from a dialog, give totals with and without waste. A memory adds results into the
 * MemoryRoofLabel preference, and typed fields survive a stop. The tests also check the info
 * buttons, the pop-out gauge result, banner replacement after failed ad loads, and remove-ads
 * through BillingService, BillingHelper and the activity's transaction handler. The controller
 * field is kept so that tests can pause, stop and start the same activity.
 */
package com.solvotor.pitchgauge;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older squares screen: calculations, memory, saved fields, info screens, the pop-out gauge
 * and remove-ads through the store's stand-in.
 */
public class SquaresViewTest extends AppTestCase {

    private ActivityController<SquaresView> controller;
    private SquaresView squares;

    private SquaresView start() {
        controller = Robolectric.buildActivity(SquaresView.class).setup();
        squares = controller.get();
        return squares;
    }

    /**
     * Picks the cut level by list row in the selector dialog before pressing Calculate; row 1
     * shows on the selector as "2" and row 2 as "3".
     */
    private void calculate(String length, String width, String pitch, int cutLevelRow) {
        ((EditText) squares.findViewById(R.id.lengthText)).setText(length);
        ((EditText) squares.findViewById(R.id.widthText)).setText(width);
        ((EditText) squares.findViewById(R.id.pitchText)).setText(pitch);
        squares.findViewById(R.id.cutlevelselector).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(cutLevelRow);
        squares.findViewById(R.id.calculateButton).performClick();
    }

    private String text(int id) {
        return ((TextView) squares.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first AdView child of the root layout, or null when none has been added.
     */
    private View banner() {
        ViewGroup root = squares.findViewById(R.id.squaresview);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof com.google.ads.AdView) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void calculatesSquaresWithAndWithoutWasteAndResets() {
        start();
        calculate("40", "30", "6", 1);
        assertEquals("2", text(R.id.cutlevelselector));
        assertEquals("16.38", text(R.id.totalsquaresnumbers));
        // With row 1, 40 × 30 at pitch 6 gives 16.38 with waste and 14.59 without; these differ
        // from the newer calculator's 15.35 for the same input.
        assertEquals("14.59", text(R.id.withoutwastecalculatedtext));

        // Reset empties the fields, returns the selector to Select, and shows 0.00 as the total.
        squares.findViewById(R.id.resetButton).performClick();
        assertEquals("", text(R.id.lengthText));
        assertEquals("Select", text(R.id.cutlevelselector));
        assertEquals("0.00", text(R.id.totalsquaresnumbers));

        ((EditText) squares.findViewById(R.id.lengthText)).setText("40");
        ((EditText) squares.findViewById(R.id.widthText)).setText("30");
        ((EditText) squares.findViewById(R.id.pitchText)).setText("6");
        // Calculating after reset with no cut level chosen gives 15.35.
        squares.findViewById(R.id.calculateButton).performClick();
        assertEquals("15.35", text(R.id.totalsquaresnumbers));
    }

    @Test
    @Config(qualifiers = "de")
    public void memoryAddsResultsShownWithADecimalComma() {
        start();
        calculate("40", "30", "6", 1);
        // Under the de qualifier the total reads 16,38, yet memory still stores the number 16.38.
        assertEquals("16,38", text(R.id.totalsquaresnumbers));
        squares.findViewById(R.id.addToMemoryButton).performClick();
        assertEquals(16.38f, prefs.getFloat("MemoryRoofLabel", 0), 0.001f);
    }

    @Test
    public void aBannerThatFailsIsReplacedOnlyOnce() {
        start();
        ViewGroup root = squares.findViewById(R.id.squaresview);
        int views = root.getChildCount();
        for (int failure = 0; failure < 3; failure++) {
            // Each call passes whichever child is last at that moment; after three failures the
            // root holds exactly one more view than before.
            squares.onFailedToReceiveAd((Ad) root.getChildAt(root.getChildCount() - 1), AdRequest.ErrorCode.NO_FILL);
        }
        assertEquals(views + 1, root.getChildCount());
    }

    @Test
    public void memoryAddsRecallsAndClears() {
        start();
        calculate("40", "30", "6", 1);
        squares.findViewById(R.id.addToMemoryButton).performClick();
        squares.findViewById(R.id.addToMemoryButton).performClick();
        assertTrue(squares.findViewById(R.id.memory_recall_button).isShown());

        squares.findViewById(R.id.memory_recall_button).performClick();
        // Two adds of 16.38 and 14.59 recall as their sums, 32.76 and 29.18.
        assertEquals("32.76", text(R.id.totalsquaresnumbers));
        assertEquals("29.18", text(R.id.withoutwastecalculatedtext));
        assertTrue(squares.findViewById(R.id.memory_clear_button).isShown());

        squares.findViewById(R.id.memory_clear_button).performClick();
        assertEquals("0.00", text(R.id.totalsquaresnumbers));
        // Clear writes 0 into the preference rather than removing it, so the -1 default is not
        // returned.
        assertEquals(0f, prefs.getFloat("MemoryRoofLabel", -1), 0);
    }

    @Test
    public void typedFieldsComeBackAfterStopAndStart() {
        start();
        calculate("40", "30", "6", 2);
        // The length is emptied while the activity is stopped, and start() brings back 40 and
        // cut-level row 2, shown as 3.
        controller.pause().stop();
        ((EditText) squares.findViewById(R.id.lengthText)).setText("");
        controller.start();
        assertEquals("40", text(R.id.lengthText));
        assertEquals("3", text(R.id.cutlevelselector));
    }

    @Test
    public void infoButtonsOpenTheirHelpScreens() {
        start();
        int[] buttons = {R.id.lengthInfoButton, R.id.widthInfoButton, R.id.pitchInfoButton, R.id.cutInfoButton};
        Class<?>[] screens = {lengthinfoview.class, WidthInfoView.class, PitchInfoView.class, CutInfoTabs.class};
        for (int i = 0; i < buttons.length; i++) {
            squares.findViewById(buttons[i]).performClick();
            Intent help = shadowOf(squares).getNextStartedActivity();
            // The started intent is resolved through the package manager, so the check covers how
            // the manifest routes it.
            assertEquals(screens[i].getName(), app.getPackageManager().resolveActivity(help, 0).activityInfo.name);
        }
    }

    @Test
    public void anAcceptedPopOutPitchLandsInThePitchField() {
        start();
        squares.findViewById(R.id.popOutPitchGaugeButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(squares).getNextStartedActivityForResult();
        assertEquals(PopoverPitchGaugeWidget.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(squares).receiveResult(request.intent, 10, new Intent().putExtra("capturedPitch", "7.5"));
        assertEquals("7.5", text(R.id.pitchText));
        // A float 0 under capturedPitch, as the gauge sends on cancel, leaves the pitch at 7.5.
        shadowOf(squares).receiveResult(request.intent, 10, new Intent().putExtra("capturedPitch", 0f));
        assertEquals("7.5", text(R.id.pitchText));
    }

    private void removeAds() {
        squares.findViewById(R.id.removeAdsButton).performClick();
        // Robolectric only records the service start, so the service is created separately to run
        // its create step.
        assertEquals(BillingService.class.getName(), shadowOf(squares).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(BillingService.class).create();
    }

    @Test
    public void removeAdsEndsUnpaidAndARestoreFindsNothing() {
        start();
        assertTrue(banner().isShown());
        removeAds();
        // The positive button ends in the cancelled toast and the negative button in the error
        // toast; neither saves RemoveAdsBool, and the banner stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("Transaction Canceled", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("RemoveAdsBool", false));
        assertTrue(banner().isShown());

        removeAds();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertEquals("Transaction Error :(", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("RemoveAdsBool", false));
    }

    @Test
    public void onlyAPaidAnswerSavesTheRemovalAndDropsTheBanner() {
        start();
        View banner = banner();
        // The transaction is built with false, but isPurchased is overridden to return true, so
        // the handler sees a paid purchase for the activity's product id.
        BillingHelper.latestPurchase = new BillingHelper.Transaction(squares.mProductId, false) {
            @Override
            public boolean isPurchased() {
                return true;
            }
        };
        // Message what 1 with productID in its data is posted to the activity's handler;
        // idleFor(0) lets it run before the preference and banner are checked.
        Message paid = squares.mTransactionHandler.obtainMessage(1);
        paid.getData().putString("productID", squares.mProductId);
        paid.sendToTarget();
        idleFor(0);
        assertTrue(prefs.getBoolean("RemoveAdsBool", false));
        assertFalse(banner.isShown());
    }
}
