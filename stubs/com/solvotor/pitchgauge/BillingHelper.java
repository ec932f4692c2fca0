package com.solvotor.pitchgauge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Stand-in for the store's in-app billing helper. Billing is not rebuilt and nothing is sold here:
 * a purchase request ends canceled, not purchased, and a restore finds no purchase. Each answer
 * reaches the completed handler in the form SquaresView reads: code 9999 with the response code in
 * arg2, any other code with the product id under "productID".
 */
public class BillingHelper {
    static final int REQUEST_FAILED = 9999;
    static final int PURCHASE_STATE_CHANGED = 1;

    public static Transaction latestPurchase;
    static BillingService mService;
    private static Handler mCompletedHandler;

    public static void setCompletedHandler(Handler handler) {
        mCompletedHandler = handler;
    }

    public static boolean isBillingSupported() {
        return !amIDead();
    }

    public static void requestPurchase(Context context, String productId) {
        latestPurchase = new Transaction(productId, true);
        Message message = mCompletedHandler.obtainMessage(PURCHASE_STATE_CHANGED);
        message.getData().putString("productID", productId);
        message.sendToTarget();
    }

    public static void restoreTransactionInformation(long nonce) {
        mCompletedHandler.obtainMessage(REQUEST_FAILED, 0,
                C.ResponseCode.RESULT_ITEM_UNAVAILABLE.ordinal()).sendToTarget();
    }

    public static boolean amIDead() {
        return mService == null;
    }

    public static void stopService() {
        mService.stopSelf();
        mService = null;
    }

    /**
     * The state of the latest purchase request. The stand-in never sells, so it is never purchased.
     */
    public static class Transaction {
        public final String productId;
        private final boolean canceled;

        public Transaction(String productId, boolean canceled) {
            this.productId = productId;
            this.canceled = canceled;
        }

        public boolean isPurchased() {
            return false;
        }

        public boolean isRefunded() {
            return false;
        }

        public boolean isCanceled() {
            return canceled;
        }
    }
}
