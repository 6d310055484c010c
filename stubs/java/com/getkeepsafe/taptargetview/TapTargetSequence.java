// Stand-in for TapTargetView's TapTargetSequence (com.getkeepsafe.taptargetview): shows each target's
// title and description in turn in an overlay over the activity; a tap moves on.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapTargetSequence {

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }

    private final Activity activity;
    private final List<TapTarget> targets = new ArrayList<>();
    private Listener listener;
    private Overlay overlay;
    private int index;

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(TapTarget... targets) {
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        index = 0;
        if (targets.isEmpty()) {
            if (listener != null) listener.onSequenceFinish();
            return;
        }
        overlay = new Overlay(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.show(targets.get(0));
    }

    private void next() {
        TapTarget done = targets.get(index++);
        if (listener != null) listener.onSequenceStep(done, true);
        if (index < targets.size()) {
            overlay.show(targets.get(index));
            return;
        }
        removeOverlay();
        if (listener != null) listener.onSequenceFinish();
    }

    private void cancel() {
        removeOverlay();
        if (listener != null) listener.onSequenceCanceled(targets.get(index));
    }

    private void removeOverlay() {
        if (overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }

    private final class Overlay extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        private final LinearLayout text;
        private final TextView title, description;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp;
        private TapTarget target;
        private float cx, cy;

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
            dp = getResources().getDisplayMetrics().density;
            text = new LinearLayout(context);
            text.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (24 * dp);
            text.setPadding(pad, 0, pad, 0);
            title = new TextView(context);
            description = new TextView(context);
            text.addView(title);
            text.addView(description);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    next();
                }
            });
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK || !target.cancelable) return false;
                    if (event.getAction() == KeyEvent.ACTION_UP) cancel();
                    return true;
                }
            });
        }

        void show(TapTarget t) {
            target = t;
            title.setText(t.title);
            description.setText(t.description);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, t.titleTextSize);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, t.descriptionTextSize);
            title.setTextColor(color(t.titleTextColor, Color.WHITE));
            description.setTextColor(color(t.descriptionTextColor, Color.WHITE));
            title.setTypeface(t.typeface, Typeface.BOLD);
            description.setTypeface(t.typeface);
            float shadow = t.drawShadow ? 4 * dp : 0;
            title.setShadowLayer(shadow, 0, dp, Color.BLACK);
            description.setShadowLayer(shadow, 0, dp, Color.BLACK);
            requestFocus();
            onGlobalLayout();
        }

        private int color(int res, int fallback) {
            return res == 0 ? fallback : ContextCompat.getColor(getContext(), res);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            super.onDetachedFromWindow();
        }

        /** Finds the target's centre and puts the text below it (or above, in the lower half). */
        @Override
        public void onGlobalLayout() {
            View v = target.view;
            cx = getWidth() / 2f;
            cy = getHeight() / 2f;
            if (v != null && v.isAttachedToWindow() && v.getWidth() > 0) {
                int[] me = new int[2], it = new int[2];
                getLocationInWindow(me);
                v.getLocationInWindow(it);
                cx = it[0] - me[0] + v.getWidth() / 2f;
                cy = it[1] - me[1] + v.getHeight() / 2f;
            }
            float gap = target.targetRadius * dp + 16 * dp;
            float y = cy < getHeight() / 2f ? cy + gap : cy - gap - text.getHeight();
            text.setY(Math.max(0, y));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor((color(target.dimColor, Color.BLACK) & 0xFFFFFF) | 0x99000000);
            float radius = target.targetRadius * dp;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color(target.outerCircleColor, 0xFF3F51B5));
            paint.setAlpha((int) (target.outerCircleAlpha * 255));
            canvas.drawCircle(cx, cy, radius + text.getHeight() + 32 * dp, paint);
            paint.setColor(color(target.targetCircleColor, Color.WHITE));
            if (target.transparentTarget) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4 * dp);
            }
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
