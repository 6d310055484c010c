// Stand-in for lovely-dialog's LovelyStandardDialog (com.yarolegovich.lovelydialog): a framework
// AlertDialog whose view (coloured top strip with icon and title, message, buttons) is built here.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class LovelyStandardDialog extends LovelyDialog<LovelyStandardDialog> {
    public enum ButtonLayout { HORIZONTAL, VERTICAL }

    private final LinearLayout buttons;
    private Button positive;
    private Button negative;
    private Integer buttonsColor;

    public LovelyStandardDialog(Context context, ButtonLayout layout) {
        super(context);
        buttons = new LinearLayout(context);
        buttons.setOrientation(layout == ButtonLayout.VERTICAL
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        root.addView(buttons);
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        int color = context.getResources().getColor(colorRes);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ((Button) buttons.getChildAt(i)).setTextColor(color);
        }
        buttonsColor = color;
        return this;
    }

    /**
     * Only positive and negative buttons exist in this stub; lovely-dialog's LovelyStandardDialog
     * also has a neutral button.
     */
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
}
