// Stand-in for the nachos library's NachoTextView (com.hootsuite.android:nachos): text shown as chips.
package com.hootsuite.nachos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.List;

/**
 * Extends EditText, unlike the nachos library's NachoTextView, which extends
 * MultiAutoCompleteTextView, so adapter-driven chip suggestions are not available in this stub.
 */
public class NachoTextView extends EditText {

    public NachoTextView(Context context) {
        super(context);
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows each string (trimmed) as a chip, separated by spaces. */
    public void setText(List<String> values) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        float dp = getResources().getDisplayMetrics().density;
        for (String value : values) {
            String chip = value.trim();
            if (chip.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            int start = sb.length();
            sb.append(chip);
            sb.setSpan(new ChipSpan(dp), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(sb);
    }

    /** Draws its text on a grey rounded rectangle. */
    private static final class ChipSpan extends ReplacementSpan {
        private final float pad;

        ChipSpan(float dp) {
            pad = 8 * dp;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(paint.measureText(text, start, end) + 2 * pad);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            int color = paint.getColor();
            paint.setColor(0xFFE0E0E0);
            canvas.drawRoundRect(new RectF(x, top, x + getSize(paint, text, start, end, null), bottom),
                    pad, pad, paint);
            paint.setColor(0xDE000000);
            canvas.drawText(text, start, end, x + pad, y, paint);
            paint.setColor(color);
        }
    }
}
