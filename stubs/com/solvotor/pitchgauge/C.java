package com.solvotor.pitchgauge;

/**
 * Stand-in for the store's billing constants: the response codes, in the store's order.
 */
public class C {
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = values();
            return index >= 0 && index < values.length ? values[index] : RESULT_ERROR;
        }
    }
}
