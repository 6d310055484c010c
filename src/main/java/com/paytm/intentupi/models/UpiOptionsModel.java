package com.paytm.intentupi.models;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One app that can open the UPI link: how to start it, its name and its icon.
 */
public class UpiOptionsModel
{
    private ResolveInfo resolveInfo;
    private String appName;
    private Drawable drawable;

    public UpiOptionsModel(ResolveInfo resolveInfo, String appName, Drawable drawable)
    {
        this.resolveInfo = resolveInfo;
        this.appName = appName;
        this.drawable = drawable;
    }

    public ResolveInfo getResolveInfo()
    {
        return resolveInfo;
    }

    public String getAppName()
    {
        return appName;
    }

    public Drawable getDrawable()
    {
        return drawable;
    }
}
