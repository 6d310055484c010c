// Stand-in for the Places picker screen (play-services-places): a plain form for a place's name,
// address, latitude and longitude; "Select" returns them with RESULT_OK, Back with RESULT_CANCELED.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlacePickerActivity extends Activity {
    static final String EXTRA_NAME = "name", EXTRA_ADDRESS = "address", EXTRA_LAT = "latitude",
            EXTRA_LNG = "longitude";

    private EditText name, address, lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int numeric = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        name = field(form, "Name", InputType.TYPE_CLASS_TEXT);
        address = field(form, "Address", InputType.TYPE_CLASS_TEXT);
        lat = field(form, "Latitude", numeric);
        lng = field(form, "Longitude", numeric);
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });
        form.addView(select);
        setContentView(form);
    }

    private EditText field(LinearLayout form, String hint, int type) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setInputType(type);
        form.addView(e);
        return e;
    }

    private void select() {
        Double la = number(lat, -90, 90), lo = number(lng, -180, 180);
        if (la == null || lo == null) return;
        // Only the name, address and coordinates are sent back, so the Place that
        // PlacePicker.getPlace builds has none of the other fields, such as the place id, that a
        // Place from the Places picker carries.
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_NAME, name.getText().toString())
                .putExtra(EXTRA_ADDRESS, address.getText().toString())
                .putExtra(EXTRA_LAT, la)
                .putExtra(EXTRA_LNG, lo));
        finish();
    }

    /** The field's value when it is a number within [min, max]; otherwise shows an error. */
    private Double number(EditText field, double min, double max) {
        try {
            double v = Double.parseDouble(field.getText().toString().trim());
            if (v >= min && v <= max) return v;
        } catch (NumberFormatException ignored) {
        }
        field.setError("Enter a number from " + (int) min + " to " + (int) max);
        return null;
    }
}
