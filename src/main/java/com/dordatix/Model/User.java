/*
 * Static access to the current Parse user and a Facebook access token. Most getters read one field
 * of ParseUser.getCurrentUser() and return an empty value when nobody is logged in; setters put a
 * field and save in the background. getUser restores the session from the token kept in
 * Preferences when no user is cached, and isUserVerified builds on it. VerifyEmailLoop repeats
 * that check on the main looper every five seconds until it succeeds or StopVerifyEmailLoop clears
 * the callback. The Facebook calls fill the shared facebookFriends array asynchronously.
 */
package com.dordatix.Model;

import com.dordatix.DordatixApplication;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Must be set before UpdateFacebookUserName or GetFaceBookFriends; both do nothing while it is
     * null.
     */
    public static AccessToken FacebookAccessToken;

    /* handling facebook friend list   */
    public static JSONArray facebookFriends = new JSONArray();


    /**
     * Holds the context from the latest getUser, setProfessional or isUserVerified call. The email
     * verification runner reuses it, or the application's context when none of these came first
     * (as after a sign-up).
     */
    private static Context mContext;
    /**
     * The timer is cancelled with the caller's context first, then ParseUser.logOut clears the
     * current user.
     */
    public static void Logout(Context context)
    {
        NotificationTimerReceiver alarm = new NotificationTimerReceiver();
        alarm.cancelTimer(context);

        ParseUser.logOut();
    }

    /**
     * Returns an empty string, not null, when no user is logged in.
     */
    public static String getID()
    {
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null)
            return user.getObjectId();

        return "";
    }


    /**
     * Always returns a new, modifiable list: a copy of "inviteEventList", or empty when the field
     * or the user is missing. Changing it never touches the user object.
     */
    public static ArrayList<String> getInviteEventList()
    {
        ParseUser user=  ParseUser.getCurrentUser();
        ArrayList<String> list = null;
        if(user != null){
            if(user.getList("inviteEventList")==null){

                list = new ArrayList<>();
            }
            else{
                list = new ArrayList<>(user.<String>getList("inviteEventList"));
            }
        }
        else
            list = new ArrayList<>();

        return list;
    }

    /**
     * getBoolean gives false for a missing field, so a user without "isFirstTime" and a logged-out
     * state both return false.
     */
    public static Boolean getFirstTime()
    {
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null)
            return user.getBoolean("isFirstTime");

        return false;
    }

    /**
     * saveInBackground returns at once. The field is set locally right away and reaches the server
     * later, and no save error is reported here.
     */
    public static void setFirstTime(Boolean isFirstTime)
    {
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null)
        {
            user.put("isFirstTime", isFirstTime);
            user.saveInBackground();
        }
    }

    public static Boolean getCommunity()
    {
        ParseUser user =  ParseUser.getCurrentUser();
        if(user != null)
            return user.getBoolean("isCommunity");

        return false;
    }

    public static void setCommunity(Boolean isCommunity)
    {
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null)
        {
            user.put("isCommunity", isCommunity);
            user.saveInBackground();
        }
    }

    /**
     * With no user this returns the current time. A logged-in user without the field gives null
     * from getDate.
     */
    public static Date getCommunityDate()
    {
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null)
            return user.getDate("communityDate");
        return new Date();
    }

    public static void setCommunityDate(Date communityDate)
    {
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null)
        {
            user.put("communityDate", communityDate);
            user.saveInBackground();
        }
    }

    /**
     * Reads the custom "name" field through a cast, unlike getName, which returns the Parse
     * username.
     */
    public static String getNameTmp()
    {
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null)
            return (String)user.get("name");
        return "";
    }

    public static ArrayList<String> getFriendList()
    {
        ParseUser user=  ParseUser.getCurrentUser();
        ArrayList<String> list = null;
        if(user != null)
        {
            if(user.getList("friendList")==null)
                list = new ArrayList<>();
            else
                list = new ArrayList<>(user.<String>getList("friendList"));
        }
        else
            list =  new ArrayList<>();


        return list;
    }


    public static void setSharedGeoPoint(ParseGeoPoint curPoint)
    {
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null)
        {
            user.put("sharedGeoPoint", curPoint);
            user.saveInBackground();
        }
    }


    /**
     * Null both when logged out and when the field was never set.
     */
    public static ParseGeoPoint  getSharedGeoPoint()
    {
        ParseGeoPoint curPoint= null;
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null)
        {
            curPoint = user.getParseGeoPoint("sharedGeoPoint");
        }
        return curPoint;
    }


    public static String getName()
    {
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null)
            return user.getUsername();
        return "";
    }


    /**
     * With a cached user, the handler runs synchronously and the token is saved afterwards.
     * Otherwise the token stored under "SessionToken" goes to becomeInBackground, and the handler
     * runs later from its callback, receiving null on any error. Each success rewrites the stored
     * token so it matches the active session.
     */
    public static void getUser(final Context context, final ParseUserFetchDone handler)
    {
        // Kept so the email verification runner has a context when it runs later.
        mContext = context;
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null) {

            handler.Fetched(user);
            saveParseSessionToken(context, user);

        }else{
            // restore the session from the stored token
            String sessionToken = Preferences.getString(context,"SessionToken","");
            ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if(e == null) {
                        handler.Fetched(user);
                        saveParseSessionToken(context, user);
                    }
                    else {
                        handler.Fetched(null);
                    }
                }
            });
        }
    }

    public static void setProfessional(final Context context,boolean isProfessional)
    {
        mContext = context;
        ParseUser user=  ParseUser.getCurrentUser();
        if(user != null) {

            user.put("isProfessional",isProfessional);

            user.saveInBackground();
        }
    }

    /**
     * The key string is used directly here, not through Preferences.Keys, and getUser reads the
     * same string, so the two must stay in step.
     */
    private static void saveParseSessionToken(Context context,ParseUser user) {


        Preferences.put(context, "SessionToken", user.getSessionToken());
    }

    /**
     * getUser first makes sure a session exists. fetchInBackground then reloads the user from the
     * server, so a current "emailVerified" value is seen instead of the cached one. The result is
     * false for a null user or any error, true for a user lacking the field, and otherwise the
     * stored flag.
     */
    static public void isUserVerified(final Context context, final OperationDone handler){
        mContext = context;
        getUser(context,new ParseUserFetchDone() {
            @Override
            public void Fetched(ParseUser user){
                if(user == null) {
                    handler.OperationDone(false);
                    return;
                }

                user.fetchInBackground(new GetCallback<ParseUser>() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if(e==null){
                            if(user!=null) {
                                // users without the flag count as verified
                                if(user.has("emailVerified")) {
                                    handler.OperationDone(user.getBoolean("emailVerified"));
                                }
                                else{
                                    handler.OperationDone(true);
                                }

                            }
                            else {
                                handler.OperationDone(false);
                            }
                        }
                        else {
                            handler.OperationDone(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Bound to the main looper, so the runner is posted to the main thread.
     */
    private static Handler emailVerificationHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while the loop is active. Clearing it is how StopVerifyEmailLoop ends the retries.
     */
    private static OperationDone emailVerificationDoneOpration;
    /**
     * Posting again while a loop is already running queues the runner again, so two check chains
     * can then be pending.
     */
    public static void VerifyEmailLoop(OperationDone handler){

        emailVerificationDoneOpration = handler;
        emailVerificationHandler.post(emailVerificationRunner);
    }

    /**
     * Only clears the callback. A check already in flight, or a delayed run already queued, still
     * executes once, but its outcome is neither reported nor reposted, because both branches test
     * this field.
     */
    public static void StopVerifyEmailLoop(){
        emailVerificationDoneOpration =null;
    }

    private static final Runnable emailVerificationRunner = new Runnable() {
        @Override
        public void run() {
            Log.d("RegisterActivity","emailVerificationRunner retry");
            // Falls back to the application context when no earlier call has set mContext.
            isUserVerified(mContext != null ? mContext : DordatixApplication.getAppContext(), new OperationDone() {
                @Override
                public void OperationDone(boolean isSuccess) {
                    if(isSuccess){
                        if(emailVerificationDoneOpration != null) {
                            emailVerificationDoneOpration.OperationDone(true);
                        }
                    }
                    else{
                        // Timing example: a check failing at t=0 schedules the next one about 5 s
                        // later, then about 10 s, and so on, plus request time, until a success or
                        // a stop.
                        triggerRepeatTimer();
                    }

                }
            });
        }
    };

    private static void triggerRepeatTimer(){
        if(emailVerificationDoneOpration!=null) {
            emailVerificationHandler.postDelayed(emailVerificationRunner, 5000);
        }
    }


     public static void UpdateFacebookUserName(){

        if(FacebookAccessToken!= null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    FacebookAccessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if(object == null) {
                                return;
                            }
                            try {
                                ParseUser user = ParseUser.getCurrentUser();
                                String facebookUsername = object.getString("name");
                                // The email is stored only when the Graph response includes it.
                                if(object.has("email")) {
                                    user.put("FacebookEmail", object.getString("email"));
                                }
                                user.setUsername(facebookUsername);
                                // saveEventually queues the change to be sent when the network
                                // allows, unlike the saveInBackground the setters use.
                                user.saveEventually();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            Bundle parameters = new Bundle();

            parameters.putString("fields", "name, email, friends");

            request.setParameters(parameters);
            request.executeAsync();

            GraphRequest request2 = GraphRequest.newMyFriendsRequest(
                    FacebookAccessToken,
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(
                                JSONArray jsonArray,
                                GraphResponse response) {
                            // The shared array is replaced only on a non-null response, so a
                            // failed request keeps the previous list.
                            if( jsonArray != null)
                                facebookFriends = jsonArray;
                        }
                    });
            Bundle parameters2 = new Bundle();
            parameters.putString("fields", "id,name,friends{name,photos,email}");
            request2.setParameters(parameters2);
            request2.executeAsync();
        }
     }


    public static void GetFaceBookFriends(){

        if(FacebookAccessToken!= null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    FacebookAccessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

                            if( object != null) {
                                object.length();
                                try {
                                    // The friends sit under friends.data in the /me response. A
                                    // missing key throws JSONException, which is logged, and the
                                    // previous list is left as it was.
                                    facebookFriends = object.getJSONObject("friends").getJSONArray("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,friends{name,photos,email}");
            request.setParameters(parameters);
            request.executeAsync();

        }
    }

    /**
     * Returns the shared array itself, not a copy. It stays the empty initial array until a
     * request completes.
     */
    public static JSONArray GetFaceBookFriendsList(){
        return facebookFriends;
    }

}
