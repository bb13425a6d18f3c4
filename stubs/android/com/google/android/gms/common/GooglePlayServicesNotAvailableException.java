// Stand-in for Google Play services' GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

/**
 * Holds no error code, unlike the library class, which is built from one.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException() {
    }

    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
