/*
 * Stand-in for the Paytm native SDK's installed-UPI-app entry (see PaytmSDK).
 */
package net.one97.paytm.nativesdk.instruments.upicollect.models;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * Holds an app's label, icon and ResolveInfo as given, with getters only.
 */
public class UpiOptionsModel {

    private final String appName;
    private final Drawable drawable;
    private final ResolveInfo resolveInfo;

    public UpiOptionsModel(String appName, Drawable drawable, ResolveInfo resolveInfo) {
        this.appName = appName;
        this.drawable = drawable;
        this.resolveInfo = resolveInfo;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }
}
