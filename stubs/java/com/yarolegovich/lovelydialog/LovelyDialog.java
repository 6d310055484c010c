// Part of the lovely-dialog stand-in (com.yarolegovich.lovelydialog): what both dialogs share, a
// framework AlertDialog whose view is a coloured top strip (icon, title) over a body that starts
// with the message.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract class LovelyDialog<T extends LovelyDialog<T>> {
    final Context context;
    final LinearLayout root;
    final LinearLayout body;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    AlertDialog dialog;

    LovelyDialog(Context context) {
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
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        message = new TextView(context);
        body.addView(message);
        root.addView(top);
        root.addView(body);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTopColorRes(int colorRes) {
        top.setBackgroundColor(context.getResources().getColor(colorRes));
        return self();
    }

    public T setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        icon.setVisibility(View.VISIBLE);
        return self();
    }

    public T setTitle(CharSequence text) {
        title.setText(text);
        return self();
    }

    public T setMessage(CharSequence text) {
        message.setText(text);
        return self();
    }

    public AlertDialog show() {
        // A new AlertDialog is built on every show(), and the dialog field stays null until then;
        // lovely-dialog builds its dialog once, when the object is made.
        dialog = new AlertDialog.Builder(context).setView(root).create();
        dialog.show();
        return dialog;
    }
}
