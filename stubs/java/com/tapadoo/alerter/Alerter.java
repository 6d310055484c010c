// Stand-in for Alerter (com.tapadoo.alerter): a coloured banner with a title and text at the top
// of the activity's content, removed after about 3 seconds (or on a tap), then onHide is called.
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class Alerter {
    private static final long DURATION_MS = 3000;
    private final Activity activity;
    private CharSequence title;
    private CharSequence text;
    private int colorRes;
    private boolean progress;
    private OnHideAlertListener onHide;
    private LinearLayout banner;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A banner from an earlier Alerter stays on screen in this stub, so several can stack up,
     * while the library's create removes any alert already showing in the activity.
     */
    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public Alerter setOnHideListener(OnHideAlertListener listener) {
        this.onHide = listener;
        return this;
    }

    public Alerter enableProgress(boolean enable) {
        this.progress = enable;
        return this;
    }

    /**
     * The banner appears and disappears at once in this stub, without the slide animation that the
     * library plays.
     */
    public Alerter show() {
        float dp = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);
        banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setPadding(pad, pad, pad, pad);
        banner.setBackgroundColor(colorRes != 0
                ? activity.getResources().getColor(colorRes) : Color.parseColor("#FF4081"));
        banner.setElevation(8 * dp);
        if (progress) {
            banner.addView(new ProgressBar(activity));
        }
        banner.addView(line(title, true));
        banner.addView(line(text, false));
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        View content = activity.findViewById(android.R.id.content);
        ViewGroup parent = content instanceof ViewGroup
                ? (ViewGroup) content : (ViewGroup) activity.getWindow().getDecorView();
        parent.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, DURATION_MS);
        return this;
    }

    private TextView line(CharSequence s, boolean bold) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(bold ? 16 : 14);
        if (bold) {
            tv.setTypeface(null, android.graphics.Typeface.BOLD);
        }
        return tv;
    }

    private void hide() {
        if (banner == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) banner.getParent();
        if (parent != null) {
            parent.removeView(banner);
        }
        banner = null;
        if (onHide != null) {
            onHide.onHide();
        }
    }
}
