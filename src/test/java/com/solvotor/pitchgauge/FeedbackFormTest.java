/*
 * Checks, in one pass, the device details that FeedbackForm fills in, its topic spinner, the mail
 * it sends through a chooser, and what it does once the chooser returns.
 */
package com.solvotor.pitchgauge;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback form: the device details, the topic and the mail it sends.
 */
public class FeedbackFormTest extends AppTestCase {

    @Test
    public void sendMailsTheTopicTheDeviceDetailsAndTheNotes() {
        FeedbackForm form = Robolectric.buildActivity(FeedbackForm.class).setup().get();
        assertEquals(Build.MODEL, ((EditText) form.findViewById(R.id.feedback_device)).getText().toString());
        // The software version field is the SDK level followed by the fixed text "-Vanilla Ice
        // Cream".
        assertEquals(Build.VERSION.SDK_INT + "-Vanilla Ice Cream", ((EditText) form.findViewById(R.id.feedback_software_version)).getText().toString());
        assertEquals("Pitch Gauge", ((EditText) form.findViewById(R.id.feedback_app_name)).getText().toString());
        Spinner topics = form.findViewById(R.id.spinner);
        // There are seven topics and the first one shown is "Bug report". Item 0, chosen below,
        // gives the subject "Pitch Gauge: Question".
        assertEquals(7, topics.getCount());
        assertEquals("Bug report", topics.getSelectedItem());

        ((EditText) form.findViewById(R.id.feedback_notes)).setText("Reads 0.5 high");
        topics.setSelection(0);
        // The click handler is called directly with a null View.
        form.onCompleteFeedbackClick(null);
        // The chooser is started for result with request code 10, and the mail intent itself
        // travels in its EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(10, chooser.requestCode);
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Pitch Gauge: Question", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with the info block, starting from the device model and containing the
        // app version. The block's closing marker is followed by two blank lines and then the
        // notes.
        assertTrue(body.startsWith("-----INFO-----\n\nDevice:\n" + Build.MODEL));
        assertTrue(body.contains("App version:\n1.0"));
        assertTrue(body.endsWith("-----INFO-----\n\n\nReads 0.5 high"));

        // A result code of 0 still leads to the thank-you toast and finishes the form.
        shadowOf(form).receiveResult(chooser.intent, 0, null);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }
}
