/*
 * Exercises the square calculator screen end to end under Robolectric. Typed length, width and
 * pitch produce squares with and without waste, and the cut-level buttons change the waste. Saved
 * sections appear in a list, or beside the form on a tablet layout. Each help button is followed
 * into its pager or tabbed screen, and the pitch that comes back from the pop-out gauge or the
 * camera is checked. start() stores the activity in a field that field() and label() read, so it
 * must run first; 40 × 30 at pitch 6 gives 15.35 squares without waste and 16.89 with the default
 * cut level in every test that uses it.
 */
package com.solvotor.pitchgauge;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The square calculator, its saved sections and its help screens.
 */
public class SquareCalculatorActivityTest extends AppTestCase {

    /**
     * Set by start(); every view helper below reads from it, so a test that skips start() fails on
     * a null activity.
     */
    private SquareCalculatorActivity calculator;

    private SquareCalculatorActivity start() {
        calculator = Robolectric.buildActivity(SquareCalculatorActivity.class).setup().get();
        return calculator;
    }

    /**
     * Each input row is an included layout that reuses the same inner EditText id, so the row is
     * found first and the edit text inside it second.
     */
    private EditText field(int component) {
        return (EditText) calculator.findViewById(component).findViewById(R.id.componentEditText);
    }

    private void enter(String length, String width, String pitch) {
        field(R.id.lengthComponent).setText(length);
        field(R.id.widthComponent).setText(width);
        field(R.id.pitchComponent).setText(pitch);
        // Done is fired on the pitch field only after all three texts are set, and the assertions
        // that follow read results only after this action.
        field(R.id.pitchComponent).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String label(int id) {
        return ((TextView) calculator.findViewById(id)).getText().toString();
    }

    @Test
    public void givesSquaresWithoutWasteAndTotalSquaresInFeet() {
        start();
        // Checks that the length field is laid out on screen, not just present in the view tree.
        assertTrue(field(R.id.lengthComponent).getGlobalVisibleRect(new Rect()));
        enter("40", "30", "6");
        assertEquals("15.35", label(R.id.noWasteResultLabel));
        // The default cut level adds about ten percent: 1,535.08 sq ft × 1.10 ≈ 1,688.58 sq ft,
        // shown as 16.89 squares.
        assertEquals("16.89", label(R.id.totalSquaresResultLabel));
        assertEquals("(1,535.08)sq ft", label(R.id.noWasteResultSubtitleLabel));
        assertEquals("(1,688.58)sq ft", label(R.id.totalSquaresResultSubtitleLabel));
        // In standard units the pitch row's unit label reads /12.
        assertEquals("/12", ((TextView) calculator.findViewById(R.id.pitchComponent).findViewById(R.id.unitLabel)).getText());
    }

    @Test
    public void metricInputIsMetresAndDegrees() {
        // Metric is written before start() so the inputs are read as metres and degrees; the same
        // ten percent shows here, 1,655.16 × 1.10 ≈ 1,820.67.
        prefs.edit().putBoolean("yesMetricNoStandard", true).commit();
        start();
        enter("10", "10", "45");
        assertEquals("1,655.16", label(R.id.noWasteResultLabel));
        assertEquals("1,820.67", label(R.id.totalSquaresResultLabel));
        // The square-feet subtitle is hidden in metric mode.
        assertFalse(calculator.findViewById(R.id.noWasteResultSubtitleLabel).isShown());
        assertEquals(calculator.getString(R.string.METER), ((TextView) calculator.findViewById(R.id.lengthComponent).findViewById(R.id.unitLabel)).getText());
    }

    @Test
    public void tappingTheSelectedCutLevelClearsItAndAnotherLevelChangesTheTotal() {
        start();
        enter("40", "30", "6");
        // Cut level 1 is already selected after start(), so tapping it clears the level and the
        // total falls back to the no-waste 15.35; picking level 3 then gives 17.73.
        calculator.findViewById(R.id.cutButton1).performClick();
        assertEquals("15.35", label(R.id.totalSquaresResultLabel));
        calculator.findViewById(R.id.cutButton3).performClick();
        assertEquals("17.73", label(R.id.totalSquaresResultLabel));
    }

    @Test
    public void aLengthOrWidthOfZeroHidesSaveAndKeepsTheResults() {
        start();
        enter("40", "30", "6");
        assertTrue(calculator.findViewById(R.id.saveResultsButton).isShown());
        // A zero length hides Save but leaves the last results, 16.89, on screen instead of
        // recomputing them to zero.
        enter("0", "30", "6");
        assertFalse(calculator.findViewById(R.id.saveResultsButton).isShown());
        assertEquals("16.89", label(R.id.totalSquaresResultLabel));
    }

    @Test
    public void resetClearsTheFieldsAndSelectsCutLevelOne() {
        start();
        // Level 4 is chosen before reset, so getting 16.89 again afterwards shows that reset put
        // the default level back.
        calculator.findViewById(R.id.cutButton4).performClick();
        enter("40", "30", "6");
        calculator.findViewById(R.id.resetButton).performClick();
        assertEquals("0", field(R.id.lengthComponent).getText().toString());
        // After reset the fields show 0 and the total shows 0.0, not empty text.
        assertEquals("0.0", label(R.id.totalSquaresResultLabel));
        enter("40", "30", "6");
        assertEquals("16.89", label(R.id.totalSquaresResultLabel));
    }

    /**
     * Saves 40 × 30 at pitch 6 as section 1 and 20 × 10 at pitch 4 as section 2; the list tests
     * rely on this order.
     */
    private void saveTwoSections() {
        start();
        enter("40", "30", "6");
        calculator.findViewById(R.id.saveResultsButton).performClick();
        enter("20", "10", "4");
        calculator.findViewById(R.id.saveResultsButton).performClick();
    }

    @Test
    public void savedSectionsAreListedAndDeletedUntilTheListCloses() {
        saveTwoSections();
        Button saved = calculator.findViewById(R.id.savedResultsButton);
        // The button text counts the saved sections and switches to the singular for one, as the
        // back-press test checks.
        assertEquals("2 saved results", saved.getText().toString());

        saved.performClick();
        // idleFor(0) is called before the lookup so that the list shown by the click is in place.
        idleFor(0);
        ListView list = calculator.findViewById(R.id.sectionList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("40 ft", ((TextView) list.getChildAt(0).findViewById(R.id.lengthLabel)).getText().toString());
        assertEquals("Section 2", ((TextView) list.getChildAt(1).findViewById(R.id.sectionLabel)).getText().toString());

        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        // The count only drops after idleFor(2000), so the row's removal is not immediate.
        idleFor(2000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("20 ft", ((TextView) list.getChildAt(0).findViewById(R.id.lengthLabel)).getText().toString());

        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        idleFor(2000);
        // Deleting the last section removes the list from the screen and hides the saved-results
        // button.
        assertEquals(null, calculator.findViewById(R.id.sectionList));
        assertFalse(saved.isShown());
    }

    @Test
    public void closingTheListHandsItBackToTheSavedResultsButton() {
        saveTwoSections();
        calculator.findViewById(R.id.savedResultsButton).performClick();
        idleFor(0);
        ListView list = calculator.findViewById(R.id.sectionList);
        list.getChildAt(1).findViewById(R.id.deleteButton).performClick();
        idleFor(2000);

        // Back closes the list, and the button then reports the one remaining section.
        calculator.onBackPressed();
        idleFor(0);
        assertEquals("1 saved result", ((Button) calculator.findViewById(R.id.savedResultsButton)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheTotalsBesideTheFormGetEachSavedSection() {
        // With the sw600dp qualifier the totals list sits beside the form, so a save appears there
        // directly and the saved-results button stays hidden.
        start();
        enter("40", "30", "6");
        calculator.findViewById(R.id.saveResultsButton).performClick();
        idleFor(0);
        ListView list = calculator.findViewById(R.id.totalsFragment);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("16.89", ((TextView) list.getChildAt(0).findViewById(R.id.totalSquaresLabel)).getText().toString());
        assertFalse(calculator.findViewById(R.id.savedResultsButton).isShown());
    }

    @Test
    public void eachHelpButtonOpensItsTwoPagePager() {
        start();
        // The three arrays are parallel: entry i pairs a row's help button with the screen it must
        // start and that screen's first image name.
        Class<?>[] helpScreens = {lengthinfoview.class, WidthInfoView.class, PitchInfoView.class};
        int[] rows = {R.id.lengthComponent, R.id.widthComponent, R.id.pitchComponent};
        String[] firstImages = {"length1", "width1", "pitch1"};
        for (int i = 0; i < rows.length; i++) {
            calculator.findViewById(rows[i]).findViewById(R.id.helpButton).performClick();
            Intent help = shadowOf(calculator).getNextStartedActivity();
            assertEquals(helpScreens[i].getName(), help.getComponent().getClassName());

            // Robolectric only records the started intent, so a new activity of the expected class
            // is built from it.
            FragmentActivity screen = Robolectric.buildActivity(helpScreens[i].asSubclass(FragmentActivity.class), help).setup().get();
            ViewPager pager = screen.findViewById(R.id.viewPager);
            assertEquals(2, pager.getAdapter().getCount());
            CutLevelTabInnerFragment page = (CutLevelTabInnerFragment) screen.getSupportFragmentManager().getFragments().get(0);
            // mImageName is read directly from the first page fragment; a positive height shows
            // that the page was laid out.
            assertEquals(firstImages[i], page.mImageName);
            assertTrue(page.getView().getHeight() > 0);
            // Moving to page 1 must swap the tab indicators, hiding the first and showing the
            // second.
            pager.setCurrentItem(1);
            assertFalse(screen.findViewById(R.id.first_tab).isShown());
            assertTrue(screen.findViewById(R.id.second_tab).isShown());
        }
    }

    @Test
    public void aHelpPagerComesBackOnThePageItWasLeftOn() {
        ActivityController<PitchInfoView> controller = Robolectric.buildActivity(PitchInfoView.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(1);
        // Stopping and restarting keeps the same activity instance, so this checks that the
        // pager's page survives a stop without recreation.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(controller.get().findViewById(R.id.second_tab).isShown());
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void onAWideScreenTheCutHelpBannerIsALeaderboard() {
        CutInfoTabs tabs = Robolectric.buildActivity(CutInfoTabs.class).setup().get();
        AdView banner = (AdView) ((ViewGroup) tabs.findViewById(R.id.adviewLayout)).getChildAt(0);
        // The banner's size is read by reflection from its field named adSize.
        assertEquals(AdSize.LEADERBOARD, ReflectionHelpers.getField(banner, "adSize"));
    }

    /**
     * Counts the visible CutLevelTabFragment instances held by the activity's fragment manager;
     * after recreation, any leftover restored tab fragment that is still visible would push this
     * above 1.
     */
    private static int shownCutLevels(CutInfoTabs tabs) {
        int shown = 0;
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            shown += fragment instanceof CutLevelTabFragment && fragment.isVisible() ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void recreatedCutHelpShowsOneTabPageAtATime() {
        ActivityController<CutInfoTabs> controller = Robolectric.buildActivity(CutInfoTabs.class).setup();
        controller.recreate();
        idleFor(0);
        CutInfoTabs tabs = controller.get();
        assertEquals(1, shownCutLevels(tabs));
        // Selects the next tab, wrapping from the fifth back to the first through % 5, and checks
        // that the switch still leaves exactly one tab page visible.
        tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt((tabs.getActionBar().getSelectedNavigationIndex() + 1) % 5));
        idleFor(0);
        assertEquals(1, shownCutLevels(tabs));
    }

    @Test
    public void cutHelpShowsFiveTabsEachWithItsTwoImages() {
        start();
        calculator.findViewById(R.id.cutHelpButton).performClick();
        Intent cutHelp = shadowOf(calculator).getNextStartedActivity();
        CutInfoTabs tabs = Robolectric.buildActivity(CutInfoTabs.class, cutHelp).setup().get();
        assertEquals(5, tabs.getActionBar().getTabCount());
        for (int tab = 0; tab < 5; tab++) {
            tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(tab));
            idleFor(0);
            // The shown tab's fragment sits in android.R.id.tabcontent, and its image pages live
            // in that fragment's child fragment manager.
            CutLevelTabFragment shown = (CutLevelTabFragment) tabs.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
            assertTrue(shown.isVisible());
            ViewPager pager = shown.getView().findViewById(R.id.viewPager);
            CutLevelTabInnerFragment first = (CutLevelTabInnerFragment) shown.getChildFragmentManager().getFragments().get(0);
            // First-page image names run from cut_level_1_1 to cut_level_5_1 across the five tabs.
            assertEquals("cut_level_" + (tab + 1) + "_1", first.mImageName);
            assertEquals(2, pager.getAdapter().getCount());
            assertTrue(pager.getHeight() > 0);
        }
    }

    @Test
    public void anAcceptedPopOutPitchFillsThePitchAndRecalculates() {
        start();
        // Pitch starts at 0, so the 16.89 checked later can only come from the returned pitch.
        enter("40", "30", "0");
        calculator.findViewById(R.id.pitchComponent).findViewById(R.id.pitchButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(calculator).getNextStartedActivityForResult();
        assertEquals(PopoverPitchGaugeWidget.class.getName(), request.intent.getComponent().getClassName());

        PopoverPitchGaugeWidget gauge = Robolectric.buildActivity(PopoverPitchGaugeWidget.class, request.intent).setup().get();
        // In standard mode, tilting to 6 is expected to return "6.0". This fills the field and
        // recomputes the same 16.89 as typing 6.
        tiltTo(gauge, 6);
        gauge.findViewById(R.id.accept_button).performClick();
        shadowOf(calculator).receiveResult(request.intent, shadowOf(gauge).getResultCode(), shadowOf(gauge).getResultIntent());
        assertEquals("6.0", field(R.id.pitchComponent).getText().toString());
        assertEquals("16.89", label(R.id.totalSquaresResultLabel));

        gauge = Robolectric.buildActivity(PopoverPitchGaugeWidget.class, request.intent).setup().get();
        // Cancel returns a float 0 instead of a String, and the field keeps 6.0, so a cancelled
        // gauge does not overwrite the pitch.
        gauge.findViewById(R.id.cancel_button).performClick();
        shadowOf(calculator).receiveResult(request.intent, shadowOf(gauge).getResultCode(), shadowOf(gauge).getResultIntent());
        assertEquals("6.0", field(R.id.pitchComponent).getText().toString());
    }

    @Test
    public void theCameraButtonOpensTheChosenCameraToReturnAPitch() {
        // Camera permission and the Camera_API preference value 1 are set before start(); the
        // started request is looked up only after the dialog's positive button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        prefs.edit().putInt("Camera_API", 1).commit();
        start();
        calculator.findViewById(R.id.pitchComponent).findViewById(R.id.cameraButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        ShadowActivity.IntentForResult request = shadowOf(calculator).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        // Both the extra and the request code are 10, the same value the gauge uses as its result
        // code.
        assertEquals(10, request.intent.getIntExtra("needsToReturnPitch10Yes0No", 0));
        assertEquals(10, request.requestCode);

        Intent result = new Intent().putExtra("capturedPitch", "4.0");
        // Result code 10 with a String "capturedPitch" is handled the same way as the gauge's
        // accept result.
        shadowOf(calculator).receiveResult(request.intent, 10, result);
        assertEquals("4.0", field(R.id.pitchComponent).getText().toString());
    }
}
