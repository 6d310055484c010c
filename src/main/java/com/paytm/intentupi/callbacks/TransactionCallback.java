package com.paytm.intentupi.callbacks;

/**
 * Called when the UPI options screen closes, whether or not an app was picked.
 */
public interface TransactionCallback
{
    void onTransactionComplete();
}
