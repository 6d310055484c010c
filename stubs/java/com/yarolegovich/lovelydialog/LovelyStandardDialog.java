// Stand-in for lovely-dialog's LovelyStandardDialog (com.yarolegovich.lovelydialog): a framework
// AlertDialog whose view (coloured top strip with icon and title, message, buttons) is built here.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {
    public enum ButtonLayout { HORIZONTAL, VERTICAL }

    private final Context context;
    private final LinearLayout root;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final LinearLayout buttons;
    private Button positive;
    private Button negative;
    private Integer buttonsColor;
    private AlertDialog dialog;

    public LovelyStandardDialog(Context context, ButtonLayout layout) {
        this.context = context;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        top.setPadding(pad, pad, pad, pad);
        top.setBackgroundColor(Color.DKGRAY);
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        top.addView(icon);
        top.addView(title);
        message = new TextView(context);
        message.setPadding(pad, pad, pad, pad);
        buttons = new LinearLayout(context);
        buttons.setOrientation(layout == ButtonLayout.VERTICAL
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        root.addView(top);
        root.addView(message);
        root.addView(buttons);
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(context.getResources().getColor(colorRes));
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        int color = context.getResources().getColor(colorRes);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ((Button) buttons.getChildAt(i)).setTextColor(color);
        }
        buttonsColor = color;
        return this;
    }

    public LovelyStandardDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyStandardDialog setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public LovelyStandardDialog setMessage(CharSequence text) {
        message.setText(text);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        positive = button(positive, textRes, listener);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        negative = button(negative, textRes, listener);
        return this;
    }

    private Button button(Button old, int textRes, final View.OnClickListener listener) {
        if (old != null) {
            buttons.removeView(old);
        }
        Button b = new Button(context);
        b.setText(textRes);
        if (buttonsColor != null) {
            b.setTextColor(buttonsColor);
        }
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        buttons.addView(b);
        return b;
    }

    public AlertDialog show() {
        dialog = new AlertDialog.Builder(context).setView(root).create();
        dialog.show();
        return dialog;
    }
}
