package com.lorritor.api;

/**
 * Gets, on the UI thread, the order id of a finished auth, or the error text.
 */
public interface OnResultListener {
    /**
     * The value is the order id only on success; otherwise it holds the error text.
     */
    void onResult(String orderId);
}
