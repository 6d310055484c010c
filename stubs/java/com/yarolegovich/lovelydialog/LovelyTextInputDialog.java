// Stand-in for lovely-dialog's LovelyTextInputDialog (com.yarolegovich.lovelydialog): a framework
// AlertDialog with a coloured top strip, a message, a text field and a confirm button; text the
// filter refuses shows the error and keeps the dialog open.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class LovelyTextInputDialog extends LovelyDialog<LovelyTextInputDialog> {
    public interface TextFilter {
        boolean check(String text);
    }

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    private final EditText input;
    private final TextView error;
    private final Button confirm;
    private TextFilter filter;
    private OnTextInputConfirmListener listener;

    public LovelyTextInputDialog(Context context) {
        super(context);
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
        body.addView(input);
        body.addView(error);
        body.addView(confirm);
    }

    public LovelyTextInputDialog setInputFilter(String errorText, TextFilter filter) {
        error.setText(errorText);
        this.filter = filter;
        return this;
    }

    /**
     * Confirm is the only button in this stub; lovely-dialog's text input dialog also offers a
     * negative button, a hint and initial input.
     */
    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        confirm.setText(textRes);
        this.listener = listener;
        return this;
    }
}
