package com.dordatix.Model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms are lost on reboot, so this sets the notification timer again after BOOT_COMPLETED.
 * NotificationTimerReceiver enables this component when it arms the timer and disables it in
 * cancelTimer.
 */
public class DordatixBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Same start as after login: the first check runs 10 s later, then every TimerInterval.
            NotificationTimerReceiver notificationTimerReceiver = new NotificationTimerReceiver();
            notificationTimerReceiver.TriggerNotificationTimer(context, 10000);
        }
    }
}
