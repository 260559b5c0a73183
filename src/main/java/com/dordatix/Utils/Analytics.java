/*
 * Sends named usage events to Mixpanel through one shared instance. Callers get it from
 * getInstance, which creates the Mixpanel client once and keeps the first Context it was given.
 * That Context is later used by the install and registration checks. Each tracking method builds a
 * JSONObject of properties, empty for most, and passes it to track with a fixed event name, unless
 * the debugMixpanel flag is set. linkParseID ties later events to the current user's ID, and
 * onDestroy asks Mixpanel to send what it has queued.
 */
package com.dordatix.Utils;

import android.content.Context;

import com.dordatix.Model.Preferences;
import com.dordatix.Model.User;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    /**
     * Created lazily by getInstance and reused by every later call.
     */
    private static Analytics instance=null;
    private Context context;
    private MixpanelAPI mixpanel;
    /**
     * Fixed at false here. When true, every tracking method returns without sending anything,
     * while linkParseID and onDestroy still reach Mixpanel.
     */
    private boolean debugMixpanel =false;

    /**
     * Runs setup only while no Mixpanel client exists. After the first call, ctx is ignored, so
     * the Context used by Install and Register is always the one passed first.
     */
    public static Analytics getInstance(Context ctx) {
        if (instance == null) {
            instance = new Analytics();
        }
        if(instance.mixpanel==null){
            instance.setup(ctx);
        }
        return instance;
    }

    private void setup(Context ctx){
        context=ctx;
        mixpanel=MixpanelAPI.getInstance(ctx, "YOUR_MIXPANEL_TOKEN");
    }


    /**
     * Makes Mixpanel attribute events tracked from now on to the ID returned by User.getID().
     */
    public void linkParseID(){
        mixpanel.identify(User.getID());
    }

    /**
     * Asks Mixpanel to send the events it has queued so far, without waiting for its own upload
     * schedule. It is not gated by debugMixpanel.
     */
    public void onDestroy(){
        mixpanel.flush();
    }

    /**
     * Like most methods below, this records one event with no properties. The string passed to
     * track is the name that gets reported, and it does not depend on the method name.
     */
    public void FacebookShare() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("Facebook", props);
        }
    }

    public void WhatsappShare() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("Whatsapp", props);
        }
    }

    public void TwitterShare() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("Twitter", props);
        }
    }

    /**
     * Records "Share" with the given service under the "service" key. If put throws, the exception
     * is printed and the event is still sent without that property.
     */
    public void ShareEvent(String service) {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("service", service);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mixpanel.track("Share", props);
        }
    }

    public void ShareTask(String service) {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("Share", props);
        }
    }



    /**
     * Tracks only while Preferences.isFreshInstall reports true for the stored Context, so calls
     * made once the install is no longer fresh send nothing.
     */
    public void Install() {
        if(!debugMixpanel && Preferences.isFreshInstall(context)) {
            JSONObject props = new JSONObject();
            mixpanel.track("Install", props);
        }
    }

    /**
     * Uses the same fresh-install gate as Install, and records the sign-up method string under
     * "method".
     */
    public void Register(String serviceUsed) {
        if(!debugMixpanel && Preferences.isFreshInstall(context)) {
            JSONObject props = new JSONObject();
            try {
                props.put("method", serviceUsed);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mixpanel.track("Register", props);
        }
    }

    /**
     * Stores the Boolean as given under "Accepted" and reports it as the "Attending" event.
     */
    public void AcceptEvent(Boolean accept) {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("Accepted", accept);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mixpanel.track("Attending", props);
        }
    }

    public void CreateEventScreen() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("CreateEventScreen", props);
        }
    }

    public void CalendarScreen() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("CalendarScreen", props);
        }
    }

    public void ChangeDefaultWallpaper() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("ChangeDefaultWallpaper", props);
        }
    }

    public void SetDordatixWallpaper() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("SetDordatixWallpaper", props);
        }
    }

    /**
     * Maps the arguments by position to five property keys: isReminder to "repeating", friend to
     * "notification", isAttendee to "textOverlay", custom to "customImage" and top to
     * "updateExisting". If any put throws, the keys already added are kept and the event is still
     * tracked.
     */
    public void CreateEvent(boolean isReminder, String friend, boolean isAttendee, boolean custom, boolean top) {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            try {
                props.put("repeating", isReminder);
                props.put("notification", friend);
                props.put("textOverlay", isAttendee);
                props.put("customImage", custom);
                props.put("updateExisting", top);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mixpanel.track("CreateEvent", props);
        }
    }

    public void InviteEvent() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("InviteEvent", props);
        }
    }

    public void ViewEventScreen() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("ViewEventScreen", props);
        }
    }

    public void RegisterScreen() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("RegisterScreen", props);
        }
    }


    /**
     * Reported as "StandardUser" rather than under the method's name; ProfessionalLoginScreen
     * below likewise reports "ProfessionalUser".
     */
    public void StandardLoginScreen() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("StandardUser", props);
        }
    }

    public void ProfessionalLoginScreen() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("ProfessionalUser", props);
        }
    }


    public void LoginScreen() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("LoginScreen", props);
        }
    }

    /**
     * Reported as "Groups", so renaming this method leaves the reported event name unchanged.
     */
    public void GroupCreate() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("Groups", props);
        }
    }

    /**
     * Each DownloadWallet method sends its own event name per wallet category, with no properties,
     * so categories are told apart only by event name.
     */
    public void DownloadWalletAdministrative() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("DownloadWalletAdministrative", props);
        }
    }

    public void DownloadWalletEducation() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("DownloadWalletEducation", props);
        }
    }

    public void DownloadWalletFinance() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("DownloadWalletFinance", props);
        }
    }

    public void DownloadWalletGardening() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("DownloadWalletGardening", props);
        }
    }

    public void DownloadWalletHealth() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("DownloadWalletHealth", props);
        }
    }

    public void DownloadWalletProfessional() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("DownloadWalletProfessional", props);
        }
    }

    public void DownloadWalletReligious() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("DownloadWalletReligious", props);
        }
    }

    public void DownloadWalletShopping() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("DownloadWalletShopping", props);
        }
    }

    public void DownloadWalletSocial() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("DownloadWalletSocial", props);
        }
    }

    public void DownloadWalletSport() {
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("DownloadWalletSport", props);
        }
    }

    /**
     * These three report "Sms", "FacebookFriend" and "WhatsappFriend". Each call sends one event,
     * and no count is kept in this class.
     */
    public void SmsCount(){
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("Sms", props);
        }
    }

    public void FacebookCount(){
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("FacebookFriend", props);
        }
    }

    public void WhatsappCount(){
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("WhatsappFriend", props);
        }
    }

    /**
     * Records "Logout" only; it leaves the identity set by linkParseID in place.
     */
    public void Logout(){
        if(!debugMixpanel) {
            JSONObject props = new JSONObject();
            mixpanel.track("Logout", props);
        }
    }
}
