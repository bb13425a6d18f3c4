/*
 * Fetches a push registration id for one sender id and caches it in the Prefs preferences under
 * registration_id, so later calls return at once. registerIfNeeded answers from the cache
 * synchronously, or else registers on a new background thread and posts success or failure back
 * through the activity's UI thread.
 */
package com.talvavo.live.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets this device's push registration id once, keeps it, and hands it to the caller on the main
 * thread.
 */
public class GCMClientManager {

    private static final String TAG = "GCMClientManager";
    private static final String PROPERTY_REG_ID = "registration_id";
    private final Activity activity;
    private final String senderId;

    public GCMClientManager(Activity activity, String senderId) {
        this.activity = activity;
        this.senderId = senderId;
    }

    public static abstract class RegistrationCompletedHandler {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        /**
         * By default a failure is only logged; override this to show anything to the user.
         */
        public void onFailure(String ex) {
            Log.e(TAG, ex);
        }
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final SharedPreferences prefs = activity.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // An empty string means no stored id; a cached id reaches the handler on the calling
        // thread with isNewRegistration false.
        String regId = prefs.getString(PROPERTY_REG_ID, "");
        if (!regId.isEmpty()) {
            handler.onSuccess(regId, false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // register blocks on network I/O, hence the separate thread; the id is saved
                    // before the handler runs, so a call made from inside onSuccess finds it
                    // cached.
                    final String newId = GoogleCloudMessaging.getInstance(activity).register(senderId);
                    prefs.edit().putString(PROPERTY_REG_ID, newId).apply();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(newId, true);
                        }
                    });
                } catch (final IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
