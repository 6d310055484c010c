// Stand-in for the CountryCodePicker library (com.hbb20:ccp): a spinner of countries and codes.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class CountryCodePicker extends Spinner {

    /**
     * Only these ten countries are offered in this stub, while the library's picker lists every
     * country.
     */
    private static final String[] NAMES = {"India", "United States", "United Kingdom", "Canada",
            "Australia", "United Arab Emirates", "Singapore", "Nepal", "Bangladesh", "Sri Lanka"};
    private static final String[] CODES = {"91", "1", "44", "1", "61", "971", "65", "977", "880", "94"};

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] labels = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            labels[i] = "+" + CODES[i] + " " + NAMES[i];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(0);
    }

    /** The dialling code of the chosen country, without "+". */
    public String getSelectedCountryCode() {
        return CODES[Math.max(0, getSelectedItemPosition())];
    }
}
