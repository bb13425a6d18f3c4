// Stand-in for Google Play services' PlaceAutocomplete (com.google.android.gms.location.places.ui):
// builds the place picker's Intent and reads the picked place or error back from the result Intent.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";

    private PlaceAutocomplete() {
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Only this action and the mode go in, and nothing throws; the library targets the
            // Play services picker and throws when those services are missing or need repair.
            Intent intent = new Intent(ACTION);
            intent.putExtra("mode", mode);
            return intent;
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        // Read from plain extras, not the library's encoded result; an absent or non-numeric
        // coordinate becomes 0.
        final String name = intent.getStringExtra("name");
        final String address = intent.getStringExtra("address");
        final LatLng latLng = new LatLng(number(intent, "latitude"), number(intent, "longitude"));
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

            @Override
            public String toString() {
                return "Place{name=" + name + ", address=" + address + ", " + latLng + "}";
            }
        };
    }

    /** A coordinate extra, put as a number or as text; 0 when missing. */
    private static double number(Intent intent, String key) {
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Status getStatus(Context context, Intent intent) {
        if (intent == null) {
            return new Status(RESULT_ERROR);
        }
        return new Status(intent.getIntExtra("status_code", RESULT_ERROR), intent.getStringExtra("status_message"));
    }
}
