/*
 * Collects user feedback and sends it as an email. onCreate prefills editable fields with the
 * device model, SDK level plus release name, app name and version, and fills a topic spinner.
 * onCompleteFeedbackClick takes the subject from the chosen topic and the body from getEmailBody,
 * then opens a mailto chooser with request code 10. When that request returns, onActivityResult
 * shows a toast and closes the activity. getDisplayOS derives the release name by reflection over
 * Build.VERSION_CODES.
 */
package com.solvotor.pitchgauge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity continer for the Feedback Form
 *
 *
 */
public class FeedbackForm extends Activity {

    Context mContext;
    private EditText editTextNotes;
    EditText editTextDevice;
    EditText editTextSoftwareVersion;
    EditText editTextAppName;
    EditText editTextAppVersion;
    private String selectedTopic;
    private Spinner spinner;
    ArrayAdapter<String> dataAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedbackview);

        editTextNotes          = (EditText) findViewById(R.id.feedback_notes);
        editTextDevice         = (EditText) findViewById(R.id.feedback_device);
        editTextSoftwareVersion = (EditText) findViewById(R.id.feedback_software_version);
        editTextAppName         = (EditText) findViewById(R.id.feedback_app_name);
        editTextAppVersion       = (EditText)findViewById(R.id.feedback_app_version);

        editTextDevice.setText(android.os.Build.MODEL, TextView.BufferType.EDITABLE);
        String dummyReleaseVersion = "";
        // getDisplayOS always returns two elements; when no codename matches, the first is null
        // and concatenation turns it into the text "null".
        String[] osInfo = getDisplayOS();
        if(osInfo.length > 0)
            dummyReleaseVersion = osInfo[0];
        // For example, level 19 with a matching field named KITKAT gives "19-Kitkat".
        editTextSoftwareVersion.setText(String.valueOf(android.os.Build.VERSION.SDK_INT)+"-"+dummyReleaseVersion, TextView.BufferType.EDITABLE);
        editTextAppName.setText(getString(R.string.app_name), TextView.BufferType.EDITABLE);
        editTextAppVersion.setText(getString(R.string.APP_VERSION_NUMBER), TextView.BufferType.EDITABLE);

        spinner = (Spinner) findViewById(R.id.spinner);

        // Topics are added in a fixed order, and the spinner selection index refers to this order.
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.AAMFeedbackTopicsQuestion));
        list.add(getString(R.string.AAMFeedbackTopicsRequest));
        list.add(getString(R.string.AAMFeedbackTopicsTranslation));
        list.add(getString(R.string.AAMFeedbackTopicsBugReport));
        list.add(getString(R.string.AAMFeedbackTopicsMedia));
        list.add(getString(R.string.AAMFeedbackTopicsBusiness));
        list.add(getString(R.string.AAMFeedbackTopicsOther));

        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
        // Index 3 preselects the bug report topic, the fourth entry added above.
        spinner.setSelection(3);

    }

    public void onCompleteFeedbackClick(View view) {

        AnalyticsTrackers.trackEvent("Track-Event", "Send Feedback", null);

        // The subject reads the topic text from the adapter at the spinner's current position, so
        // it is the localized string shown to the user.
        String emailSubject = "Pitch Gauge: " + dataAdapter.getItem(spinner.getSelectedItemPosition());

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@feedback.example", null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getEmailBody());
        // Request code 10 must match the check in onActivityResult; the chooser title is the same
        // topic text.
        startActivityForResult(Intent.createChooser(sendIntent, dataAdapter.getItem(spinner.getSelectedItemPosition())), 10);

    }

    /**
     * Builds a block between two "-----INFO-----" markers, with label and value pairs separated by
     * blank lines, and appends the user's notes after it. It reads the field contents as they are,
     * so any user edits are included.
     */
    private String getEmailBody() {
        String emailBodyHeader = "-----INFO-----";
        String deviceValue = "\n\n" + getString(R.string.DEVICE) + ":\n" + editTextDevice.getText();
        String androidVersionValue = "\n\n" + getString(R.string.ANDROID_VERSION_LABEL) + ":\n" + editTextSoftwareVersion.getText();
        String appNameValue =  "\n\n" + getString(R.string.APP_NAME) + ":\n" + editTextAppName.getText();
        String appVersionValue = "\n\n" + getString(R.string.APP_VERSION_LABEL) + ":\n" + editTextAppVersion.getText();
        // The locale comes from the current configuration rather than from a form field, so the
        // user cannot edit it.
        String languageValue = "\n\n" + getString(R.string.LANGUAGE) + ":\n" + getResources().getConfiguration().locale;
        String emailBodyFooter = "-----INFO-----\n\n\n";

        String msg = emailBodyHeader + deviceValue + androidVersionValue + appNameValue
                + appVersionValue  + languageValue +
                "\n\n" + emailBodyFooter + editTextNotes.getText();
        return msg;
    }

    /**
     * Returns {release name, maintenance suffix} for the first VERSION_CODES field whose value
     * equals the running SDK level, or {null, null} if none does.
     */
    public static String[] getDisplayOS() {

        for (Field f : Build.VERSION_CODES.class.getFields()) {
            String name = f.getName();
            int value = -1;
            try {
                // The field is static, so Field.getInt ignores the object argument; on any caught
                // exception value stays -1 and cannot match.
                value = f.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Traced for a field named ICE_CREAM_SANDWICH_MR1: underscores become spaces, it is
            // lower-cased after the first letter, then each letter after a space is capitalized,
            // giving "Ice Cream Sandwich Mr1".
            if (value == Build.VERSION.SDK_INT) {
                name = name.replaceAll("_", " ");
                name = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
                Matcher matcher = Pattern.compile(" [a-z]").matcher(name);
                while (matcher.find()) {
                    int cap = matcher.start();
                    name = name.substring(0, cap) + name.substring(cap, cap+2).toUpperCase() + name.substring(cap+2);
                }
                matcher = Pattern.compile(" (Mr\\d)").matcher(name);
                // Continuing the example, " Mr1" is removed from the name and returned separately
                // upper-cased, giving {"Ice Cream Sandwich", "MR1"}.
                if (matcher.find()) {
                    return(new String[] {name.replaceAll(" Mr\\d", ""), matcher.group(1).toUpperCase()});
                }
                else {
                    return(new String[] {name, null});
                }
            }
        }

        // No field value matched the running level.
        return(new String[] {null, null});
    }


    /**
     * Maps the SDK level to a fixed release name by table, returning null outside levels 1 to 25.
     */
    public String getCodename() {

        switch (Build.VERSION.SDK_INT) {
            case 1: return("Base");
            case 2: return("Base 1");
            case 3: return("Cupcake");
            case 4: return("Donut");
            case 5: return("Eclair");
            case 6: return("Eclair MR1");
            case 7: return("Eclair MR2");
            case 8: return("Froyo");
            case 9: return("Gingerbread");
            case 10: return("Gingerbread MR1");
            case 11: return("Honeycomb");
            case 12: return("Honeycomb MR1");
            case 13: return("Honeycomb MR2");
            case 14: return("Ice Cream Sandwich");
            case 15: return("Ice Cream Sandwich MR1");
            case 16: return("Jelly Bean");
            case 17: return("Jelly Bean");
            case 18: return("Jelly Bean");
            case 19: return("KitKat");
            case 20: return("KitKat");
            case 21: return("Lollipop");
            case 22: return("Lollipop");
            case 23: return("Marshmallow");
            case 24: return("Nougat");
            case 25: return("Nougat");
            default: return(null);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports this screen to Firebase Analytics under the name "FeedBackForm" each time the
        // activity becomes visible.
        AnalyticsTrackers.getFirebaseInstance().setCurrentScreen(this, "FeedBackForm", this.getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code for this request, including a cancelled chooser, shows the completion
        // toast and closes the form.
        if(requestCode == 10) {
            Toast.makeText(this, getString(R.string.AAMFeedbackMailDidFinishSuccessfully), Toast.LENGTH_LONG).show();
            this.finish();
        }
    }
}
