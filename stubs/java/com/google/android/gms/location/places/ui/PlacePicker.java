// Stand-in for Places' PlacePicker (com.google.android.gms.location.places.ui): starts the stand-in
// PlacePickerActivity and reads the place back from its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // This never throws the declared Play Services exceptions, and it opens the local form
            // activity in place of the Places map picker.
            return new Intent(activity, PlacePickerActivity.class);
        }
    }

    /** The place in a result Intent from PlacePickerActivity, or null when there is none. */
    public static Place getPlace(Intent intent, Context context) {
        if (intent == null || !intent.hasExtra(PlacePickerActivity.EXTRA_LAT)) return null;
        final String name = intent.getStringExtra(PlacePickerActivity.EXTRA_NAME);
        final String address = intent.getStringExtra(PlacePickerActivity.EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(PlacePickerActivity.EXTRA_LAT, 0),
                intent.getDoubleExtra(PlacePickerActivity.EXTRA_LNG, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}
