/*
 * Runs an area calculator screen. The user enters length, width and pitch and picks one of five
 * cut levels, and recalculate() turns these into a no-waste figure and a total that includes a cut
 * allowance. Focus loss, the keyboard Done action, cut-button taps and a pitch returned by the
 * gauge or camera screens under request code 10 all lead to recalculate(). That method reads the
 * three fields and the shared selectedCutLevel and usingMetric state. Saving snapshots the inputs
 * and results into a Section, resets the form, and passes the section to a totals fragment in
 * tablet mode or to a saved-results list counted on a button on phones. The ad banner follows the
 * activity lifecycle.
 */
package com.solvotor.pitchgauge;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.solvotor.pitchgauge.util.ConfirmationDialogFragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SquareCalculatorActivity extends FragmentActivity implements
		View.OnClickListener, View.OnFocusChangeListener,
		TextView.OnEditorActionListener,
		SquareCalculatorTotalsFragment.OnFragmentInteractionListener

{
	private static final String FRAGMENT_DIALOG = "dialog";
	/**
	 * Request code sent with the camera permission request and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 1;
	/**
	 * Only handled in onRequestPermissionsResult, where the outcome is logged.
	 */
	private static final int REQUEST_WRITE_STORAGE = 112;

	/**
	 * Holds this activity so the anonymous dialog listener in onClick can reach preferences and
	 * build dialogs.
	 */
	Context mContext;
	protected static final String TAG = "SquareCalculator";
	/**
	 * 0 means no cut button is selected and no cut multiplier applies. Values 1 to 5 select the
	 * multipliers in recalculate(). resetAll() always returns it to 1.
	 */
	private int selectedCutLevel = 1;

	RelativeLayout adFrameLayout;
	private LinearLayout lengthLayout;
	private LinearLayout widthLayout;
	private LinearLayout pitchLayout;

	// constants
	static final double multiplierFloat = 1.02076924;
	/**
	 * Together with multiplierFloat above, this forms the linear pitch multiplier adjustmentScale
	 * * ratio + multiplierFloat in multiplier(), where ratio is rise per 12 of run.
	 */
	static final double adjustmentScale = 0.04307692;
	static final double wasteFactorScale = 2;

	private ImageButton cutButton1;
	private ImageButton cutButton2;
	private ImageButton cutButton3;
	private ImageButton cutButton4;
	private ImageButton cutButton5;

	private EditText lengthText;
	private EditText widthText;
	private EditText pitchText;

	private TextView noWasteResultLabel;
	private TextView totalSquaresResultLabel;

	private TextView noWasteResultSubtitleLabel;
	private TextView totalSquaresResultSubtitleLabel;

	private SquareCalculatorTotalsFragment totalsFragment;

	private Button saveResultsButton;
	private Button savedResultsButton;

	/**
	 * Set just before a camera permission request so that a grant in onRequestPermissionsResult
	 * reopens the camera. It is cleared there so the reopen happens once.
	 */
	boolean openCameraAfterInstall;

	/**
	 * Switches the input units, how pitch is read (degrees or rise per 12), and whether results
	 * are scaled by 0.01 for the main labels.
	 */
	private boolean usingMetric = true;
	/**
	 * Tablet mode allows free rotation and adds each saved section to a totals fragment in the
	 * layout. Phone mode locks portrait and counts sections on the saved-results button.
	 */
	private boolean isRunningInTabletMode = true;

	/**
	 * Sections saved on this screen. onFragmentClose replaces the list object, and
	 * onFragmentIsEmpty empties it.
	 */
	private List<Section> savedSections;

	// AdMob objects
	AdView adMobView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;

		setContentView(R.layout.square_calculator);

		// Set up touch listener for non-text box views to hide keyboard.
		setupUI(findViewById(R.id.primaryLayout));

		// The resource flag marks layouts that need portrait, so tablet mode is its negation.
		isRunningInTabletMode = !getResources().getBoolean(
				R.bool.portrait_for_calculator);

		if (isRunningInTabletMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to false, so standard units apply until the preference is set.
		usingMetric = prefs.getBoolean("yesMetricNoStandard", false);

		// grab the on-screen ad view container
		adFrameLayout = (RelativeLayout) findViewById(R.id.adviewLayout);
		// adFrameLayout must already be assigned, because createAds() adds the banner view into
		// it.
		createAds();

		lengthLayout = (LinearLayout) findViewById(R.id.lengthComponent);
		widthLayout = (LinearLayout) findViewById(R.id.widthComponent);
		pitchLayout = (LinearLayout) findViewById(R.id.pitchComponent);

		// All three inputs reuse one component layout with the same child ids, so each child is
		// looked up inside its own container. Only the pitch row keeps the gauge and camera
		// buttons.
		lengthLayout.findViewById(R.id.pitchButton).setVisibility(View.GONE);
		widthLayout.findViewById(R.id.pitchButton).setVisibility(View.GONE);
		pitchLayout.findViewById(R.id.pitchButton).setOnClickListener(this);

		lengthLayout.findViewById(R.id.cameraButton).setVisibility(View.GONE);
		widthLayout.findViewById(R.id.cameraButton).setVisibility(View.GONE);
		pitchLayout.findViewById(R.id.cameraButton).setOnClickListener(this);

		lengthLayout.findViewById(R.id.helpButton).setOnClickListener(this);
		widthLayout.findViewById(R.id.helpButton).setOnClickListener(this);
		pitchLayout.findViewById(R.id.helpButton).setOnClickListener(this);

		findViewById(R.id.resetButton).setOnClickListener(this);
		findViewById(R.id.cutHelpButton).setOnClickListener(this);

		saveResultsButton = (Button) findViewById(R.id.saveResultsButton);
		savedResultsButton = (Button) findViewById(R.id.savedResultsButton);

		saveResultsButton.setOnClickListener(this);
		savedResultsButton.setOnClickListener(this);

		// Save appears only once recalculate() sees a positive length and width. The saved-results
		// button appears only once sections exist in phone mode.
		saveResultsButton.setVisibility(View.GONE);
		savedResultsButton.setVisibility(View.GONE);

		cutButton1 = (ImageButton) findViewById(R.id.cutButton1);
		cutButton2 = (ImageButton) findViewById(R.id.cutButton2);
		cutButton3 = (ImageButton) findViewById(R.id.cutButton3);
		cutButton4 = (ImageButton) findViewById(R.id.cutButton4);
		cutButton5 = (ImageButton) findViewById(R.id.cutButton5);

		cutButton1.setOnClickListener(this);
		cutButton2.setOnClickListener(this);
		cutButton3.setOnClickListener(this);
		cutButton4.setOnClickListener(this);
		cutButton5.setOnClickListener(this);

		noWasteResultLabel = (TextView) findViewById(R.id.noWasteResultLabel);
		noWasteResultSubtitleLabel = (TextView) findViewById(R.id.noWasteResultSubtitleLabel);
		totalSquaresResultLabel = (TextView) findViewById(R.id.totalSquaresResultLabel);
		totalSquaresResultSubtitleLabel = (TextView) findViewById(R.id.totalSquaresResultSubtitleLabel);

		((TextView) lengthLayout.findViewById(R.id.componentLabel))
				.setText(getString(R.string.LENGTH_LABEL));
		((TextView) widthLayout.findViewById(R.id.componentLabel))
				.setText(getString(R.string.WIDTH_LABEL));
		((TextView) pitchLayout.findViewById(R.id.componentLabel))
				.setText(getString(R.string.PITCH_LABEL));

		lengthText = (EditText) lengthLayout.findViewById(R.id.componentEditText);
		widthText = (EditText) widthLayout.findViewById(R.id.componentEditText);
		pitchText = (EditText) pitchLayout.findViewById(R.id.componentEditText);

		lengthText.setOnFocusChangeListener(this);
		widthText.setOnFocusChangeListener(this);
		pitchText.setOnFocusChangeListener(this);

		// Pitch is the last input, so its Done key triggers recalculate() through onEditorAction.
		pitchText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		pitchText.setOnEditorActionListener(this);

		// localize the measurement labels.
		if (usingMetric) {
			((TextView) lengthLayout.findViewById(R.id.unitLabel))
					.setText(getString(R.string.METER));
			((TextView) widthLayout.findViewById(R.id.unitLabel))
					.setText(getString(R.string.METER));
			((TextView) pitchLayout.findViewById(R.id.unitLabel))
					.setText(getString(R.string.DEGREE_SYMBOL));
			// Metric mode shows only the main result labels. recalculate() still fills the hidden
			// subtitles.
			noWasteResultSubtitleLabel.setVisibility(View.GONE);
			totalSquaresResultSubtitleLabel.setVisibility(View.GONE);
		} else {
			((TextView) lengthLayout.findViewById(R.id.unitLabel))
					.setText(getString(R.string.FEET));
			((TextView) widthLayout.findViewById(R.id.unitLabel))
					.setText(getString(R.string.FEET));
			((TextView) pitchLayout.findViewById(R.id.unitLabel))
					.setText("/12");

			// Standard mode shows a zero square-foot subtitle until the first recalculation.
			String placeHolder = "(0.00 "
					+ getText(R.string.SqaureFeetAbbriviation) + ")";
			noWasteResultSubtitleLabel.setText(placeHolder);
			totalSquaresResultSubtitleLabel.setText(placeHolder);
		}

		// Starts empty each time the activity is created.
		savedSections = new ArrayList<>();
	}

	/**
	 * Required by the fragment listener interface. No action is taken.
	 */
	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so the two calls always pair up.
		FlurryAgent.onStartSession(this);
		// Flurry: count a screen view for this activity.
		FlurryAgent.onPageView();

		AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "Square Calculator-phone", this.getClass().getSimpleName());

		// does the device have a camera available? If no camera, prevent future
		// accesses.
		if (!checkCameraHardware(getApplicationContext())) {
			// Checked on every start. Devices without the camera feature never see the camera
			// button.
			pitchLayout.findViewById(R.id.cameraButton).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// have to handle the ad.
		if (adMobView != null) {
			// Resumes the banner that onPause paused.
			adMobView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adMobView != null) {
			// need to pause any ads that may be visible and running.
			adMobView.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adMobView != null) {
			// Releases the banner when the activity goes away.
			adMobView.destroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// This is the request code we send with the intent
			case 10: {
				// Code 10 is shared by the gauge widget and every camera screen, and each returns
				// the pitch as text in "capturedPitch". The pitch field is not focused here, so
				// recalculate() must be called directly.
				if (data != null) {
					String extra = data.getExtras().getString("capturedPitch");
					if (extra != null) {
						pitchText.setText(extra);
						recalculate();
					}
				}
				break;
			}
			default:
				break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.helpButton:
				Intent i = null;

				// All three help buttons share one id, so the button's grandparent tells which
				// component layout was tapped. If it matches none, nothing is started.
				if (v.getParent().getParent() == lengthLayout) {
					i = new Intent(this, lengthinfoview.class);
				} else if (v.getParent().getParent() == widthLayout) {
					i = new Intent(this, WidthInfoView.class);
				} else if (v.getParent().getParent() == pitchLayout) {
					i = new Intent(this, PitchInfoView.class);
				}

				if (i != null) {
					startActivity(i);
				}
				break;

			case R.id.pitchButton: {
				// Launch widget; it returns the captured pitch.
				AnalyticsTrackers.trackEvent(
						"Track-Event", "Pitch Gauge Widget PopOut", null);
				Intent intent = new Intent(this, PopoverPitchGaugeWidget.class);
				// The captured pitch comes back through onActivityResult under code 10.
				startActivityForResult(intent, 10);
				break;
			}

			case R.id.cameraButton:
				AnalyticsTrackers.trackEvent(
						"Track-Event", "Pitch Gauge Widget PopOut-Camera", null);
				// Launch camera view.
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);


				// runtime permissions are checked on API 21 (Lollipop) or higher
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// On Lollipop and above, launching requires the camera permission. Without it,
					// the code takes the request path and relaunches after a grant.
					if (ContextCompat.checkSelfPermission(mContext,
							Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						// Camera permission already granted

						boolean hasSeenCameraAPIAlert = prefs
								.getBoolean("hasDisplayedCameraAPIAlert", false);
						// The flag is saved before the alert is shown, so the alert appears only
						// once. On that first tap, the camera opens only from the OK button, and
						// backing out of the alert skips the launch.
						if (!hasSeenCameraAPIAlert) {
							// Alert about API changes and prefs
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("hasDisplayedCameraAPIAlert", true);

							editor.apply();

							AlertDialog alert = new AlertDialog.Builder(
									mContext)
									.setMessage(
											getString(R.string.CameraAPIMessage))
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													SharedPreferences secondPrefs = PreferenceManager
															.getDefaultSharedPreferences(mContext);
													// The Camera_API preference picks the screen: 0
													// opens CameraPreview, 1 opens CameraActivity, and
													// any other value opens CameraNewAPI. Each gets
													// extra 10 and request code 10 so the pitch comes
													// back.
													int api = secondPrefs.getInt(
															"Camera_API", 0);
													Intent intent;
													if (api == 0) {
														intent = new Intent(
																SquareCalculatorActivity.this,
																CameraPreview.class);
														intent.putExtra(
																"needsToReturnPitch10Yes0No",
																10);
														startActivityForResult(
																intent, 10);
													} else if (api == 1) {
														intent = new Intent(
																SquareCalculatorActivity.this,
																CameraActivity.class);
														intent.putExtra(
																"needsToReturnPitch10Yes0No",
																10);
														startActivityForResult(
																intent, 10);
													} else {
														intent = new Intent(
																SquareCalculatorActivity.this,
																CameraNewAPI.class);
														intent.putExtra(
																"needsToReturnPitch10Yes0No",
																10);
														startActivityForResult(
																intent, 10);
													}
												}
											}).create();
							alert.show();

						} else {

							Intent intent;

							// Same screen mapping as in the alert's OK handler, used once the
							// alert has been seen.
							int api = prefs.getInt("Camera_API", 0);
							if (api == 0) {
								intent = new Intent(this,
										CameraPreview.class);
								intent.putExtra("needsToReturnPitch10Yes0No", 10);
								startActivityForResult(intent, 10);
							} else if (api == 1) {
								intent = new Intent(this,
										CameraActivity.class);
								intent.putExtra("needsToReturnPitch10Yes0No", 10);
								startActivityForResult(intent, 10);
							} else {
								intent = new Intent(this,
										CameraNewAPI.class);
								intent.putExtra("needsToReturnPitch10Yes0No", 10);
								startActivityForResult(intent, 10);
							}
						}
					} else {
						// request permission
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.CAMERA)) {
							// Both request paths set the flag first. The rationale dialog carries
							// the request code so its follow-up request lands in the same result
							// handler.
							openCameraAfterInstall = true;
							ConfirmationDialogFragment.newInstance(R.string.camera_permission_confirmation,
									new String[]{Manifest.permission.CAMERA},
									REQUEST_CAMERA_PERMISSION, R.string.camera_permission_not_granted)
									.show(getSupportFragmentManager(), FRAGMENT_DIALOG);
						} else {
							// No explanation needed, we can request the permission.
							openCameraAfterInstall = true;
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
						}
					}
				} else {
					// Below Lollipop there is no runtime check, and CameraPreview is used
					// regardless of the preference.
					Intent intent = new Intent(this,
							CameraPreview.class);
					intent.putExtra("needsToReturnPitch10Yes0No", 10);
					startActivityForResult(intent, 10);
				}
				break;

			case R.id.cutButton1:
				// Each cut button toggles the cut level. Tapping the selected button clears every
				// highlight and sets level 0. Tapping another clears all highlights and lights
				// only that one. Example: at level 3, tapping button 3 gives 0, and tapping button
				// 5 gives 5.
				if (selectedCutLevel == 1) {
					// Unselect
					resetCutButtons();
					selectedCutLevel = 0;
					recalculate();
				} else {
					resetCutButtons();
					cutButton1.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_lighter));
					selectedCutLevel = 1;
					recalculate();
				}
				break;
			case R.id.cutButton2:
				if (selectedCutLevel == 2) {
					// Unselect
					resetCutButtons();
					selectedCutLevel = 0;
					recalculate();
				} else {
					resetCutButtons();
					cutButton2.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_lighter));
					selectedCutLevel = 2;
					recalculate();
				}
				break;
			case R.id.cutButton3:
				if (selectedCutLevel == 3) {
					// Unselect
					resetCutButtons();
					selectedCutLevel = 0;
					recalculate();
				} else {
					resetCutButtons();
					cutButton3.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_lighter));
					selectedCutLevel = 3;
					recalculate();
				}
				break;
			case R.id.cutButton4:
				if (selectedCutLevel == 4) {
					// Unselect
					resetCutButtons();
					selectedCutLevel = 0;
					recalculate();
				} else {
					resetCutButtons();
					cutButton4.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_lighter));
					selectedCutLevel = 4;
					recalculate();
				}
				break;
			case R.id.cutButton5:
				if (selectedCutLevel == 5) {
					// Unselect
					resetCutButtons();
					selectedCutLevel = 0;
					recalculate();
				} else {
					resetCutButtons();
					cutButton5.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_lighter));
					selectedCutLevel = 5;
					recalculate();
				}
				break;

			case R.id.resetButton:
				resetAll();
				break;

			case R.id.cutHelpButton:
				startActivity(new Intent(this, CutInfoTabs.class));
				break;

			case R.id.savedResultsButton:
				showSavedResults();
				break;

			case R.id.saveResultsButton:
				// Inputs and results are read before resetAll() zeroes them. Each input is stored
				// as its text, a space and its unit label. Cuts are stored as a digit from 0 to 5.
				String length = lengthText.getText() + " "
						+ (((TextView) lengthLayout.findViewById(R.id.unitLabel))
						.getText());
				String width = widthText.getText() + " "
						+ (((TextView) widthLayout.findViewById(R.id.unitLabel))
						.getText());
				String pitch = pitchText.getText() + " "
						+ (((TextView) pitchLayout.findViewById(R.id.unitLabel))
						.getText());
				String cuts = selectedCutLevel + "";
				String noWaste = "" + noWasteResultLabel.getText();
				String total = "" + totalSquaresResultLabel.getText();

				Section newSection = new Section(length, width, pitch, cuts,
						noWaste, total);

				savedSections.add(newSection);
				updateSavedResultsButton();
				resetAll();
				// Returns focus to the first field for the next entry.
				lengthText.requestFocus();

				if (isRunningInTabletMode) {
					// The fragment is looked up in the tablet layout on each save. In phone mode
					// the section only goes into savedSections and the button count.
					totalsFragment = (SquareCalculatorTotalsFragment) getSupportFragmentManager()
							.findFragmentById(R.id.totalsFragment);
					totalsFragment.addSection(newSection);
				}

				break;

			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_WRITE_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Only the outcome is logged. No other action follows either result.
					Log.i(TAG, "Permission has been granted by user");
				} else {
					Log.i(TAG, "Permission has been denied by user");
				}
				break;
			}
			case REQUEST_CAMERA_PERMISSION:
				// After a grant the camera button's handler runs again and takes the launch path.
				if (openCameraAfterInstall && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Cleared before the click so a later result cannot retrigger it. performClick
					// reruns the camera handler, which now sees the granted permission and
					// launches.
					openCameraAfterInstall = false;
					pitchLayout.findViewById(R.id.cameraButton).performClick();
				}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Recalculates whenever any field loses focus, including when hideSoftKeyboard clears
		// focus.
		if (!hasFocus) {
			recalculate();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			recalculate();
		}

		// Returning false lets the system apply its default handling for the Done action.
		return false;
	}

	/**
	 * Gives all five buttons the plain background. Callers then highlight at most one.
	 */
	private void resetCutButtons() {
		cutButton1.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_light));
		cutButton2.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_light));
		cutButton3.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_light));
		cutButton4.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_light));
		cutButton5.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_light));
	}

	/**
	 * Restores cut level 1 with button 1 highlighted, zeroes the fields and main labels, and hides
	 * save. Subtitles are left as they were, and no recalculation runs.
	 */
	private void resetAll() {
		resetCutButtons();
		cutButton1.setBackgroundColor(ContextCompat.getColor(this, R.color.calculator_background_lighter));
		selectedCutLevel = 1;

		lengthText.setText("0");
		widthText.setText("0");
		pitchText.setText("0");

		noWasteResultLabel.setText("0.0");
		totalSquaresResultLabel.setText("0.0");

		saveResultsButton.setVisibility(View.GONE);
	}

	/**
	 * Parses the three fields, returns early for non-positive dimensions, then computes floor area
	 * × pitch multiplier, and × cut multiplier for the total. It writes rounded main labels and
	 * square-foot subtitles.
	 */
	private void recalculate() {
		NumberFormat format = NumberFormat.getInstance(Locale.getDefault());

		double noWasteSquares;
		double totalSquares;

		try {
			// Parsing uses the device locale. Text with no leading number, including an empty
			// field, throws ParseException. That leaves every label as it was and hides the save
			// button.
			double length = format.parse(lengthText.getText().toString())
					.doubleValue();
			double width = format
					.parse(widthText.getText().toString()).doubleValue();
			double pitch = format
					.parse(pitchText.getText().toString())
					.doubleValue();

			// Pitch is not checked, so zero or negative pitch still produces results. Only length
			// and width must be positive.
			if (length <= 0 || width <= 0) {
				saveResultsButton.setVisibility(View.GONE);
				return;
			} else {
				saveResultsButton.setVisibility(View.VISIBLE);
			}

			// main calculations
			double floorSquares = floorSquaresMethod(length, width);
			double pitchMultiplier = multiplier(pitch);
			double cutMultiplier;
			// switch on cut level and set multiplier.

			if (selectedCutLevel != 0) {
				// Cut levels map to total multipliers 1.10, 1.135, 1.155, 1.18 and 1.20. Level 0,
				// or any value outside 1 to 5, means no cut allowance.
				if (selectedCutLevel == 1) {
					cutMultiplier = 1.10;
				} else if (selectedCutLevel == 2) {
					cutMultiplier = 1.135;
				} else if (selectedCutLevel == 3) {
					cutMultiplier = 1.155;
				} else if (selectedCutLevel == 4) {
					cutMultiplier = 1.18;
				} else if (selectedCutLevel == 5) {
					cutMultiplier = 1.20;
				} else {
					cutMultiplier = 0;
				}
			} else {
				cutMultiplier = 0;
			}

			// multiplier() already returns 1 for zero pitch. This line also turns a computed
			// multiplier of exactly 0 into 1 so the area is never wiped out.
			pitchMultiplier = (pitchMultiplier == 0) ? 1 : pitchMultiplier;
			noWasteSquares = floorSquares * pitchMultiplier;
			totalSquares = (cutMultiplier == 0) ? noWasteSquares : noWasteSquares * cutMultiplier;

			// Standard example: 40 × 30 = 1200 at pitch 6 gives multiplier 1.27923076 and no-waste
			// 1535.076912. Cut level 1 gives a total of 1688.5846032. Scaling by 0.01 gives
			// 15.35076912 and 16.885846032.
			if (!usingMetric) {
				noWasteSquares = noWasteSquares * 0.01;
				totalSquares = totalSquares * 0.01;
			}

			// set top labels. This could be the end unless we are dealing with ft2 vs m2.
			String tempNoResult = String.format(Locale.getDefault(), "%.2f", noWasteSquares);
			// The values are rounded to two places in the device locale, then parsed back with the
			// same locale so comma-decimal locales still round-trip. They are then shown in US
			// style, where trailing zeros drop and thousands get commas: 16.885846 becomes
			// "16.89", and 16.90 would show as "16.9".
			String tempTotalResult = String.format(Locale.getDefault(), "%.2f", totalSquares);

			Number numNoResult = format.parse(tempNoResult);
			Number numTotalResult = format.parse(tempTotalResult);

			double noWasteRounded = numNoResult.doubleValue();
			double totalRounded = numTotalResult.doubleValue();

			// Could be m^2 or ft^2
			String tempNoLabel = NumberFormat.getNumberInstance(java.util.Locale.US).format(noWasteRounded);
			String tempTotalLabel = NumberFormat.getNumberInstance(java.util.Locale.US).format(totalRounded);

			noWasteResultLabel.setText(tempNoLabel);
			totalSquaresResultLabel.setText(tempTotalLabel);

			//follow up with bottom labels.
			DecimalFormat displayFormatter = new DecimalFormat("#,##0.00");

			// Undoes the 0.01 scaling so subtitles show the full square-foot figure. In the
			// example, 1535.076912 becomes "(1,535.08)" followed by the abbreviation.
			if (!usingMetric) {
				noWasteSquares = noWasteSquares / 0.01;
				totalSquares = totalSquares / 0.01;
			}

			String noWasteNumber = displayFormatter.format(noWasteSquares);
			String totalWasteNumber = displayFormatter.format(totalSquares);

			tempNoLabel = "(" + noWasteNumber + ")"
					+ getText(R.string.SqaureFeetAbbriviation);
			noWasteResultSubtitleLabel.setText(tempNoLabel);
			tempTotalLabel = "(" + totalWasteNumber + ")"
					+ getText(R.string.SqaureFeetAbbriviation);
			totalSquaresResultSubtitleLabel.setText(tempTotalLabel);

		} catch (ParseException e) {
			saveResultsButton.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	/**
	 * In standard mode the angle is already rise per 12 of run. In metric mode degrees are
	 * converted with tan × 12. Example: standard 6 gives 0.04307692 × 6 + 1.02076924 = 1.27923076,
	 * and metric 45° gives ratio 12 and multiplier 1.53769228. Zero returns 1 in both modes.
	 */
	public double multiplier(double angle) {
		if (angle == 0) {
			return 1;
		} else {
			// metric pitch is given in degrees; convert to rise per 12 of run
			double ratio = angle;
			if (usingMetric) {
				double radian = angle * Math.PI / 180.0;
				ratio = Math.tan(radian) * 12;
			}


			return (adjustmentScale * ratio) + multiplierFloat;
		}
	}

	/**
	 * In metric mode both sides are multiplied by 3.2808399 before multiplying, so both modes
	 * produce the same kind of area. Example: 10 × 5 gives 32.808399 × 16.4041995 ≈ 538.20.
	 */
	private double floorSquaresMethod(double length, double width) {
		if (usingMetric) {
			return (length * 3.2808399) * (width * 3.2808399);
		} else {
			return length * width;
		}
	}

	/**
	 * Each call adds a new fragment over the whole content view with a back-stack entry. commit()
	 * only schedules the transaction, so the list is handed to the fragment instance before it is
	 * attached.
	 */
	private void showSavedResults() {
		totalsFragment = new SquareCalculatorTotalsFragment();
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, totalsFragment)
				.addToBackStack(SquareCalculatorActivity.class.getName())
				.commit();
		totalsFragment.addSections(savedSections);
	}

	/**
	 * Acts only in phone mode. The text is the count plus the singular or plural string resource,
	 * for example 1 and SAVED_RESULT, or 3 and SAVED_RESULTS.
	 */
	private void updateSavedResultsButton() {
		// Set visibility if we're not in tablet mode.
		if (!isRunningInTabletMode && savedSections != null) {
			if (savedSections.size() == 0) {
				savedResultsButton.setVisibility(View.GONE);
			} else {
				savedResultsButton.setVisibility(View.VISIBLE);
				String sectionsText = (savedSections.size() == 1) ? getString(R.string.SAVED_RESULT)
						: getString(R.string.SAVED_RESULTS);
				savedResultsButton.setText(savedSections.size() + " "
						+ sectionsText);
			}
		}
	}

	/**
	 * Reports whether the package manager lists the camera feature for this device.
	 */
	private boolean checkCameraHardware(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	@Override
	public void onFragmentIsEmpty() {
		// The back stack is popped synchronously so the empty fragment leaves before the list is
		// cleared and the button hidden.
		getSupportFragmentManager().popBackStackImmediate();
		savedSections.clear();
		updateSavedResultsButton();
	}

	@Override
	public void onFragmentClose(List<Section> sections) {
		// Adopts the fragment's list object itself, so later saves are added to that list.
		savedSections = sections;
		updateSavedResultsButton();
	}

	/**
	 * Create ad banner and request ad data.
	 */
	public void createAds() {
		// Builds the banner once and only while ads are enabled. A later call with an existing
		// banner just resumes it. A call with ads disabled hides the container and drops the
		// reference.
		if (ApplicationDelegate.shouldShowAds()) {
			if (adMobView == null) {
				adMobView = new AdView(this);

				AdRequest.Builder builder = ApplicationDelegate.getAdBuilder();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					adMobView.setId(View.generateViewId());
				}

				// The smart banner's pixel size is converted to dp because the AdSize constructor
				// takes dp. For example, 1080 × 150 px at density 3.0 gives 360 × 50.
				AdSize adSize = AdSize.SMART_BANNER;
				int pWidth = adSize.getWidthInPixels(this);
				int pHeight = adSize.getHeightInPixels(this);

				DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
				int dWidth = Math.round(pWidth / displayMetrics.density);
				int dHeight = Math.round(pHeight / displayMetrics.density);

				adSize = new AdSize(dWidth, dHeight);
				adMobView.setAdSize(adSize);
				adMobView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adMobView.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						// A failed load slides the container out, and a successful load slides it
						// in. showAdView skips either move when the container is already in that
						// state.
						showAdView(false);
						super.onAdFailedToLoad(errorCode);
					}

					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
					}

					@Override
					public void onAdLoaded() {
						showAdView(true);

						AnalyticsTrackers.trackEvent("Track-Event", "Ads Showing-MainView", null);

						super.onAdLoaded();
					}
				});
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				adMobView.setLayoutParams(lp);
				adFrameLayout.addView(adMobView);
				adMobView.loadAd(builder.build());

			} else {
				// Reached when the banner already exists, so it is resumed rather than rebuilt.
				adMobView.resume();
			}


		} else {
			// ads are disabled, remove the ad banner
			if (adMobView != null) {
				// The container is hidden and the reference dropped, which makes the lifecycle
				// null checks skip the banner afterwards.
				adFrameLayout.setVisibility(View.GONE);
				adMobView = null;

				AnalyticsTrackers.trackEvent("Track-Event", "Ads OFF MainView", null);
			}
		}
	}

	/**
	 * Smoothly transitions in or out the ad view banner.
	 * <p>
	 * The top level container adFrameLayout is made visible or hidden with a
	 * slide and fade animation.
	 *
	 * @param visible if true, animate into view. false, animate out of view
	 */
	public void showAdView(boolean visible) {
		if (visible) {
			// Acts only when hidden. The container is pushed down by its own height, then slides
			// up over 5000 ms. Alpha and visibility are set when the animation starts, so it fades
			// in from fully transparent.
			if (adFrameLayout.getVisibility() == View.GONE) {
				adFrameLayout.setTranslationY(adFrameLayout.getHeight());
				adFrameLayout.animate().setDuration(5000).translationY(0)
						.alpha(1.0f)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								super.onAnimationStart(animation);
								adFrameLayout.setAlpha(0.0f);
								adFrameLayout.setVisibility(View.VISIBLE);
							}
						});
			}
		} else {
			// Acts only when visible. The container slides down by its height and fades out, and
			// becomes GONE only when the animation ends, so layout space is kept until then.
			if (adFrameLayout.getVisibility() == View.VISIBLE) {
				adFrameLayout
						.animate()
						.setDuration(5000)
						.translationY(adFrameLayout.getHeight())
						.alpha(0.0f)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								adFrameLayout.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	/**
	 * Set up dismissal of keyboard when user hits any non-EditText based view.
	 *
	 * @param view top level view element.
	 */

	public void setupUI(View view) {

		//Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			// Returning false leaves the touch to the view's normal handling, so buttons still
			// receive their clicks after the keyboard hides.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(SquareCalculatorActivity.this);
					return false;
				}

			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// Recurses depth-first through every child, so containers and their non-text
			// descendants all get the listener. Text fields are skipped but still visited.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	/**
	 * The activity passed in must be a SquareCalculatorActivity or the cast below throws. Clearing
	 * focus from all three fields fires onFocusChange, so touching outside the fields also
	 * recalculates.
	 */
	public static void hideSoftKeyboard(Activity activity) {

		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			View focusedView = activity.getCurrentFocus();
			if (focusedView != null) {
				inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
						0);
			}
		}
		SquareCalculatorActivity squareCalculatorActivity = (SquareCalculatorActivity)activity;
		squareCalculatorActivity.lengthText.clearFocus();
		squareCalculatorActivity.widthText.clearFocus();
		squareCalculatorActivity.pitchText.clearFocus();
	}
}
