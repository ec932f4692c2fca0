/*
 * newInstance packs the message, permissions, request code and refusal text into the arguments,
 * and onCreateDialog reads them back, so the dialog is rebuilt the same way when the fragment is
 * recreated.
 */
package com.solvotor.pitchgauge.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

/**
 * Explains why permissions are needed. OK asks for them on behalf of the activity; Cancel says
 * they were not granted.
 */
public class ConfirmationDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_PERMISSIONS = "permissions";
    private static final String ARG_REQUEST_CODE = "request_code";
    private static final String ARG_NOT_GRANTED_MESSAGE = "not_granted_message";

    /**
     * message and notGrantedMessage are string resource ids, not text.
     */
    public static ConfirmationDialogFragment newInstance(int message, String[] permissions, int requestCode, int notGrantedMessage) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, message);
        args.putStringArray(ARG_PERMISSIONS, permissions);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putInt(ARG_NOT_GRANTED_MESSAGE, notGrantedMessage);
        // Arguments are kept by the fragment manager across recreation, unlike constructor fields.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so both click handlers can read it.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getInt(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requested through the activity, so the result arrives at the activity's
                        // permission callback with this request code, not at the fragment.
                        ActivityCompat.requestPermissions(getActivity(), args.getStringArray(ARG_PERMISSIONS),
                                args.getInt(ARG_REQUEST_CODE));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel requests nothing; only the toast with the refusal text is shown.
                        Toast.makeText(getActivity(), args.getInt(ARG_NOT_GRANTED_MESSAGE), Toast.LENGTH_SHORT).show();
                    }
                })
                .create();
    }
}
