/*
 * Each control is set from the stored preference first and only then given a listener, so showing
 * the saved value writes nothing; each later change is saved at once with apply.
 */
package com.solvotor.pitchgauge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * Settings: units (degrees or rise per 12, "yesMetricNoStandard") and the camera screen the camera
 * button opens ("Camera_API": 0 CameraPreview, 1 CameraActivity, 2 CameraNewAPI).
 */
public class SettingsView extends Activity {

    /**
     * The array index is the stored Camera_API value, so index 2 maps to cameraApi2.
     */
    private static final int[] CAMERA_API_BUTTONS = {R.id.cameraApi0, R.id.cameraApi1, R.id.cameraApi2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        CheckBox metric = (CheckBox) findViewById(R.id.metricCheckBox);
        // Unchecked when the preference was never saved.
        metric.setChecked(prefs.getBoolean("yesMetricNoStandard", false));
        metric.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                prefs.edit().putBoolean("yesMetricNoStandard", isChecked).apply();
            }
        });

        RadioGroup cameraApi = (RadioGroup) findViewById(R.id.cameraApiGroup);
        // A stored 1 checks cameraApi1; with nothing stored, 0 checks cameraApi0.
        cameraApi.check(CAMERA_API_BUTTONS[prefs.getInt("Camera_API", 0)]);
        cameraApi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its index; tapping cameraApi2 stores 2, and an id
                // not in the array stores nothing.
                for (int api = 0; api < CAMERA_API_BUTTONS.length; api++) {
                    if (CAMERA_API_BUTTONS[api] == checkedId) {
                        prefs.edit().putInt("Camera_API", api).apply();
                    }
                }
            }
        });
    }
}
