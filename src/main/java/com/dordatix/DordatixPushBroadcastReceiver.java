/*
 * Opens the screen that matches a tapped Parse push. onPushOpen records the open, parses the JSON
 * payload and passes it to present. present picks the activity from the "type" and "pushID"
 * fields. The other overrides only call the parent receiver, so receiving and dismissing
 * notifications work as the library does by default.
 */
package com.dordatix;

import android.content.Context;
import android.content.Intent;

import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.RequestFollowActivity;
import com.dordatix.Activities.ShareReceiveActivity;
import com.dordatix.Model.Event;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast receiver that receives notifications from Parse and takes appropriate steps.
 */
public class DordatixPushBroadcastReceiver extends ParsePushBroadcastReceiver {
    private static final String TAG = "PUSH";

  @Override
  public void onPushOpen(Context context, Intent intent) {
    ParseAnalytics.trackAppOpenedInBackground(intent);
    JSONObject pushData = null;

    intent.getExtras();
    // The payload JSON arrives as a string under the "com.parse.Data" extra. If it cannot be
    // parsed, the tap is only logged and nothing opens.
    String jsonObject =  intent.getExtras().getString("com.parse.Data");

    try {
      pushData = new JSONObject(jsonObject);
      present(context, pushData);

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    super.onReceive(context, intent);
  }

  @Override
  protected void onPushReceive(Context context, Intent intent) {
      super.onPushReceive(context, intent);
  }

  @Override
  protected void onPushDismiss(Context context, Intent intent) {
    super.onPushDismiss(context, intent);
  }

  /**
   * Type "3" opens RequestFollowActivity with the sender's userID. Any other type reads pushID,
   * eventID and alert: "shareGroup" opens AgendaActivity and also passes the type, while any other
   * id opens ShareReceiveActivity. A missing key throws JSONException, caught below, so nothing
   * opens. Each intent needs NEW_TASK because the context belongs to a receiver.
   */
  void present(Context context, JSONObject pushData) {
    try {
      // This is pushType
      String type = (String) pushData.get("type");
        if(type.equals("3")) {
            String userId = (String) pushData.get("userID");
            Intent intent = new Intent(context, RequestFollowActivity.class);
            intent.putExtra("USER_ID", userId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // This is pushID
            String pushID = (String) pushData.get("pushID");
            String eventID = (String) pushData.get("eventID");
            String message = (String) pushData.get("alert");

            if (pushID.equals("shareGroup")) {
                Intent intent = new Intent(context, AgendaActivity.class);
                intent.putExtra(Event.ObjectIDKey , eventID);
                intent.putExtra("PUSH_TYPE", type);
                intent.putExtra("message" , message);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else {
                Intent intent = new Intent(context, ShareReceiveActivity.class);
                intent.putExtra(Event.ObjectIDKey, eventID);
                intent.putExtra("message" , message);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

    } catch (JSONException e) {
        e.printStackTrace();
    }
  }
}
