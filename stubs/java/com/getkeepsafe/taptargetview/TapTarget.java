// Stand-in for TapTargetView's TapTarget (com.getkeepsafe.taptargetview): what one step of a tour shows.
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.view.View;

public class TapTarget {
    final View view;
    final String title;
    final String description;
    // Colours are colour resource ids (0 = not set); sizes are in sp, the radius in dp.
    int outerCircleColor, targetCircleColor, titleTextColor, descriptionTextColor, dimColor;
    float outerCircleAlpha = 0.96f;
    int titleTextSize = 20, descriptionTextSize = 18, targetRadius = 44;
    boolean transparentTarget, drawShadow, cancelable = true, tintTarget = true;
    Typeface typeface;

    private TapTarget(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, String description) {
        return new TapTarget(view, title, description);
    }

    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColor = colorRes;
        return this;
    }

    public TapTarget transparentTarget(boolean transparent) {
        transparentTarget = transparent;
        return this;
    }

    public TapTarget outerCircleAlpha(float alpha) {
        outerCircleAlpha = alpha;
        return this;
    }

    public TapTarget targetCircleColor(int colorRes) {
        targetCircleColor = colorRes;
        return this;
    }

    public TapTarget titleTextSize(int sp) {
        titleTextSize = sp;
        return this;
    }

    public TapTarget titleTextColor(int colorRes) {
        titleTextColor = colorRes;
        return this;
    }

    public TapTarget descriptionTextSize(int sp) {
        descriptionTextSize = sp;
        return this;
    }

    public TapTarget descriptionTextColor(int colorRes) {
        descriptionTextColor = colorRes;
        return this;
    }

    public TapTarget textColor(int colorRes) {
        titleTextColor = colorRes;
        descriptionTextColor = colorRes;
        return this;
    }

    public TapTarget textTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public TapTarget dimColor(int colorRes) {
        dimColor = colorRes;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        drawShadow = draw;
        return this;
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTarget tintTarget(boolean tint) {
        tintTarget = tint;
        return this;
    }

    public TapTarget targetRadius(int dp) {
        targetRadius = dp;
        return this;
    }
}
