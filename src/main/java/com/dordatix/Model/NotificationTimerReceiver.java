package com.dordatix.Model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Alarm receiver that starts NotificationWorker under a wake lock. The worker releases the lock
 * through completeWakefulIntent.
 */
public class NotificationTimerReceiver extends WakefulBroadcastReceiver {
	
	/**
	 * 1000*60*10 = 600,000 ms, so checks run every ten minutes. NotificationWorker also uses this
	 * as its look-ahead window.
	 */
	public static int TimerInterval = (1000*60*10);
	
	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;
	
	@Override
    public void onReceive(Context context, Intent intent) {
		            
        Intent service = new Intent(context, NotificationWorker.class);
        startWakefulService(context, service);
    }
	
	public void TriggerNotificationTimer(Context context, int StartCountdownAt){
		
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationTimerReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling this again
        // replaces the repeating alarm instead of adding another.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        if (context != null){
        	// Enables the boot receiver so the alarm can be set again after a reboot.
        	ComponentName receiver = new ComponentName(context, DordatixBootReceiver.class);
        	PackageManager pm = context.getPackageManager();
        	pm.setComponentEnabledSetting(receiver,
        	        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        	        PackageManager.DONT_KILL_APP);
        }
        
        // Set the alarm to start StartCountdownAt ms from now.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + StartCountdownAt, TimerInterval, alarmIntent);
    }
	
	/**
	 * Cancels the alarm that TriggerNotificationTimer set, from this or any other instance: the
	 * PendingIntent is built the same way, so it matches.
	 */
	public void cancelTimer(Context context) {
		
		alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationTimerReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		if (alarmMgr != null)
			alarmMgr.cancel(alarmIntent);
		
	    // Disable {@code DordatixBootReceiver} so that it doesn't automatically restart the
	    // alarm when the device is rebooted.
	    ComponentName receiver = new ComponentName(context, DordatixBootReceiver.class);
	    PackageManager pm = context.getPackageManager();

	    pm.setComponentEnabledSetting(receiver,
	            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	            PackageManager.DONT_KILL_APP);
	}
}
