package com.dordatix.Model;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarm receiver that posts the Notification NotificationWorker built and scheduled.
 */
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Extra holding the event's objectId (a String).
     */
    public static final String NOTIFICATION_ID = "notification-id";

    /**
     * Extra holding the Notification to post.
     */
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        String eventId = intent.getStringExtra(NOTIFICATION_ID);

        // The event id is the tag, so notifications of different events do not replace each
        // other, and a new one for the same event replaces the old.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(eventId, 0, notification);
    }
}
