// Stand-in for spinnerdatepicker's DatePicker (com.tsongkha:spinnerdatepicker): hands on to the
// framework's android.widget.DatePicker in spinner mode, within the given bounds.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

public class DatePicker extends FrameLayout {

    interface OnDateChangedListener {
        void onDateChanged(DatePicker view);
    }

    private final android.widget.DatePicker picker;

    DatePicker(Context context, Calendar date, Calendar minDate, Calendar maxDate, boolean showDaySpinner) {
        super(context);
        // Widget.DatePicker is the framework's spinner-mode style.
        picker = new android.widget.DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        picker.setCalendarViewShown(false);
        picker.setSpinnersShown(true);
        if (minDate != null) picker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (!showDaySpinner) {
            // The day spinner is hidden only when the framework layout has a view with the system
            // id "day"; where none is found it stays visible, whereas the library, which builds
            // its own spinners, hides it whenever asked.
            View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (day != null) day.setVisibility(GONE);
        }
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_HORIZONTAL));
    }

    void setOnDateChangedListener(final OnDateChangedListener listener) {
        picker.init(getYear(), getMonth(), getDayOfMonth(), new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                listener.onDateChanged(DatePicker.this);
            }
        });
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }
}
