// Stand-in for lovely-dialog's LovelyTextInputDialog (com.yarolegovich.lovelydialog): a framework
// AlertDialog with a coloured top strip, a message, a text field and a confirm button; text the
// filter refuses shows the error and keeps the dialog open.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyTextInputDialog {
    public interface TextFilter {
        boolean check(String text);
    }

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    private final Context context;
    private final LinearLayout root;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final EditText input;
    private final TextView error;
    private final Button confirm;
    private TextFilter filter;
    private OnTextInputConfirmListener listener;
    private AlertDialog dialog;

    public LovelyTextInputDialog(Context context) {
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
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        message = new TextView(context);
        input = new EditText(context);
        error = new TextView(context);
        error.setTextColor(Color.RED);
        error.setVisibility(View.GONE);
        confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (filter != null && !filter.check(text)) {
                    error.setVisibility(View.VISIBLE);
                    return;
                }
                error.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onTextInputConfirmed(text);
                }
                dialog.dismiss();
            }
        });
        body.addView(message);
        body.addView(input);
        body.addView(error);
        body.addView(confirm);
        root.addView(top);
        root.addView(body);
    }

    public LovelyTextInputDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(context.getResources().getColor(colorRes));
        return this;
    }

    public LovelyTextInputDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyTextInputDialog setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public LovelyTextInputDialog setMessage(CharSequence text) {
        message.setText(text);
        return this;
    }

    public LovelyTextInputDialog setInputFilter(String errorText, TextFilter filter) {
        error.setText(errorText);
        this.filter = filter;
        return this;
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        confirm.setText(textRes);
        this.listener = listener;
        return this;
    }

    public AlertDialog show() {
        dialog = new AlertDialog.Builder(context).setView(root).create();
        dialog.show();
        return dialog;
    }
}
