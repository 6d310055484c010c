package com.paytm.intentupi;

import com.paytm.intentupi.callbacks.TransactionCallback;

/**
 * Holds the listener that UpiOptionsActivity calls when it closes. The caller sets it before
 * starting the activity.
 */
public class SingletonClass
{
    private static SingletonClass instance;
    private TransactionCallback listener;

    private SingletonClass()
    {
    }

    public static synchronized SingletonClass getInstance()
    {
        if (instance == null)
        {
            instance = new SingletonClass();
        }
        return instance;
    }

    public void setListener(TransactionCallback listener)
    {
        this.listener = listener;
    }

    public TransactionCallback getListener()
    {
        return listener;
    }
}
