package com.solvotor.pitchgauge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the store's billing service: it only tells BillingHelper that it is running.
 */
public class BillingService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        BillingHelper.mService = this;
    }

    @Override
    public void onDestroy() {
        if (BillingHelper.mService == this) {
            BillingHelper.mService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
