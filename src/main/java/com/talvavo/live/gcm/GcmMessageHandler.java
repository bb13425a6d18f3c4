/*
 * The service gets each downstream message on its own call and keeps nothing between calls. It
 * hands the text to createChatNotification, which sets a launch flag in shared preferences and
 * builds a new notification every time.
 */
package com.talvavo.live.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talvavo.live.MainActivity;
import com.talvavo.live.R;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives GCM downstream messages. onMessageReceived logs the whole bundle and posts its "message"
 * field as a notification that opens MainActivity.
 */
public class GcmMessageHandler extends GcmListenerService {


    public GcmMessageHandler() {
        super();
    }

    private LocalBroadcastManager broadcaster;



    /**
     * Every message is posted under this one id, so notify replaces a notification that is still
     * showing instead of adding another.
     */
    public static final int MESSAGE_NOTIFICATION_ID = 435346;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // getString returns null when the bundle has no message key, and the notification is then
        // posted with no body text.
        String message = data.getString("message");
        Log.v("MessagePush",data.toString());
        createChatNotification(getString(R.string.app_name), message, null, null);

    }


    private void createChatNotification(String messageTitle, String messageBody, String sound, String alert){
        Context context = getBaseContext();
        SharedPreferences prefs = getSharedPreferences("Prefs",MODE_PRIVATE);

        // The flag is written when the notification is posted, not when it is tapped, and nothing
        // here resets it. apply saves it in the background.
        prefs.edit().putBoolean("fromNotification",true).apply();

        Intent viewIntent = new Intent(context,MainActivity.class);
        PendingIntent viewPendingIntent =
                PendingIntent.getActivity(context, 1, viewIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(messageTitle);
        mBuilder.setContentIntent(viewPendingIntent);
        mBuilder.setContentText(messageBody);
        mBuilder.setAutoCancel(true);
        mBuilder.setColor(0xFF0E9F68);


        // The expanded view repeats the body as a single inbox line under the same title.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(messageBody);
        inboxStyle.setBigContentTitle(messageTitle);
        mBuilder.setStyle(inboxStyle);
        // Every message gets max priority and the device's default notification sound.
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(MESSAGE_NOTIFICATION_ID, mBuilder.build());

    }


}
