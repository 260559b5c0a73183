/*
 * Runs on each wakeful alarm sent by NotificationTimerReceiver. It loads events from the shared
 * Server and finds enabled future events that are not yet in the notification history and that
 * start within the coming notification window. For each one it records the ID, builds a
 * Notification, and sets a one-shot alarm that hands it to NotificationPublisher. The wake lock is
 * released only when the check reports back. A static inProgress flag keeps checks from
 * overlapping across service instances. PickupNotification posts a separate notification one
 * second later.
 */
package com.dordatix.Model;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class NotificationWorker extends IntentService {
		
	/**
	 * Static, so it covers every instance of the service. A check that starts while a load is
	 * pending reports false right away.
	 */
	private static boolean inProgress = false;
	
	private static Server server = new Server();
	
	public Context context;
	
	public NotificationWorker() {
		super("NotificationWorker");	
	}	

	@Override
	protected void onHandleIntent(Intent intent) {
						
		Log.d("NotificationWorker" , "Refresh");
		
		// Must be set before any other method runs, because every builder and PendingIntent here
		// uses this field.
		context = getApplicationContext();		
    	
		CheckEventsForNotification(new OperationDone() {					
			@Override
			public void OperationDone(boolean status) {
				// Releases the wake lock taken by startWakefulService. This happens only when the
				// check reports back, whether the load succeeded or failed.
				NotificationTimerReceiver.completeWakefulIntent(intent);
			}
		});
	
	}
	
	private Server GetServer(){
		if(server == null){
			server = new Server();
		}
		return server;
	}	
		
	public void CheckEventsForNotification(final OperationDone finishHandler){
				
		if (inProgress){			
			finishHandler.OperationDone(false);
			return;
		}
		
		inProgress = true;
		
		// Load Events
		GetServer().LoadEvents(context, false, new LoadEventsCallback() {

			@Override
			public void loadEventsDone(ArrayList<Event> events, boolean status) {

				// Cleared as soon as the load answers, before the events are processed, so the
				// next alarm can start a new check.
				inProgress = false;
				
				if( status == true){
					
					ArrayList<Event> futureEvents = EventNotificationHelper.FutureEvents(events);					
					Set<String> history = Preferences.getNotificationHistory(context);
					
					for (Event ev : futureEvents){
						if (!history.contains(ev.getObjectId()) && ev.isEnabled())
						{
							// TimerInterval, the repeating alarm's period of 600000 ms, is passed
							// as the window length.
							if (DateUtils.EventsStartsInNearNotificationPeriod(ev, NotificationTimerReceiver.TimerInterval)){
								// The ID is saved before Notify, so later checks skip this event
								// as long as its ID stays in the history.
								history.add(ev.getObjectId());
								Preferences.SaveNotificationHistory(context, history);
								Notify(ev);								
							}
						}
					}					
				}				
				finishHandler.OperationDone(status);
			}			
		});
		
	}
	
	// *******************************
	// Notification
	
	private void Notify(Event ev){
		Notification notify = getNotification(ev);
		scheduleNotification(notify,ev);		
	}
	
	private Notification getNotification(Event ev) {
		
		Intent intent = new Intent(context,AgendaItemActivity.class);   
	    intent.putExtra(Event.ObjectIDKey,  ev.getObjectId());
	    
	    // The event's own ID serves as request code so each notification gets its own
	    // content PendingIntent.
	    int _id = ev.getObjectId().hashCode();
	    PendingIntent contentIntent = PendingIntent.getActivity(context, _id, intent, PendingIntent.FLAG_CANCEL_CURRENT);	
        
		Notification notification;
		// Falls back to the subject name when the event has no name of its own.
		String name = ev.getName() != null ? ev.getName() : ev.getNameOfSubject();
		if( ev.getSoundNotification() ) {
        	NotificationCompat.Builder mBuilder =
    	        new NotificationCompat.Builder(context)
    	        .setSmallIcon(R.drawable.ic_launcher)
    	        .setContentTitle(context.getString(R.string.notification_content_title))
    	        .setStyle(new NotificationCompat.BigTextStyle().bigText(name))
    	        .setContentText(name)
    	        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)	                	            	        	            	        
    	        .setContentIntent(contentIntent);

    		// This second setSound replaces the default notification sound set above with the
    		// app's raw resource.
    		mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() +"/"+R.raw.t));
    		
    		notification = mBuilder.build();
        }        
        else{
        	NotificationCompat.Builder mBuilder =
    	        new NotificationCompat.Builder(context)
    	        .setSmallIcon(R.drawable.ic_launcher)
    	        .setContentTitle(context.getString(R.string.notification_content_title))
    	        .setStyle(new NotificationCompat.BigTextStyle().bigText(name))
    	        .setContentText(name)    	        	            	        	            	        
    	        .setContentIntent(contentIntent);

        	notification = mBuilder.build();	        	            	        
        }
		
        return notification;
    }
	
    private void scheduleNotification(Notification notification, Event ev) {
    	
    	long evStartTime = ev.getStartDate().getTime();
    	long currentTime = new Date().getTime();    	
    	// The alarm fires the event's notification period before its start. For example, a start
    	// 1800000 ms away with a 900000 ms period gives a 900000 ms delay. A start 300000 ms away
    	// with the same period gives a negative value, which the next line clamps to 1000 ms.
    	long delay = (evStartTime - currentTime) - ev.GetEventNotificationPeriod();
    	delay = Math.max(1000, delay);
    	
    	Log.d("NotificationWorker", "scheduleNotification with delay "+ delay + " ,notificationTime " + (ev.GetEventNotificationPeriod() / 1000));
    	
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, ev.getObjectId());
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // The event's own request code gives each event its own PendingIntent, so one event's
        // alarm does not replace another's.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ev.getObjectId().hashCode(), notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT);

        // The delay comes from wall-clock times but is added to elapsed realtime, so later clock
        // changes don't move the alarm.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
    
    /**
     * Posts a notification titled with userName and the pickup label, with time as its body, about
     * one second later. context must already be set.
     */
    public void PickupNotification(String eventID , String userName, String time, final OperationDone finishHandler){
    	
    	Notification notify = getNotificationForPickup(eventID, userName , time);
		scheduleNotificationForPickup(notify,eventID);
		
    }
    
    private Notification getNotificationForPickup(String eventID , String userName, String time) {
		Intent intent = new Intent(context,AgendaItemActivity.class);   
	    intent.putExtra(Event.ObjectIDKey,  eventID);	    
	    // The current time as request code gives each pickup tap its own content PendingIntent.
	    int _id = (int)System.currentTimeMillis();
	    
	    PendingIntent contentIntent = PendingIntent.getActivity(context, _id, intent, PendingIntent.FLAG_CANCEL_CURRENT);	
	    
    	NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(userName + " " + context.getString(R.string.pickup_notification_title))
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(time))
		        .setContentText(time)		        	            	        	            	        
		        .setContentIntent(contentIntent);

    	Notification notification = mBuilder.build();	          
    	
        return notification;
    }
    
    private void scheduleNotificationForPickup(Notification notification, String eventID) {

    	// The pickup notice isn't tied to the event's start, only to this short delay.
    	long delay = 1000; // 1 second later	    	
    	
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, eventID);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // Keyed by the event, apart from the request code used by scheduleNotification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (eventID + ":pickup").hashCode(), notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT);

        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
}
