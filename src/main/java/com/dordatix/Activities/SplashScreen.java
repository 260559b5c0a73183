/*
 * Launch screen that restores a saved Facebook access token, makes sure the local media folder
 * exists and then, after SPLASH_TIME_OUT milliseconds, opens PhoneNumberActivity and finishes. The
 * token is rebuilt from shared preferences only when a flag there says a Facebook login was
 * stored, and the user's friends are then fetched through User.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.dordatix.Model.User;
import com.dordatix.R;
import com.dordatix.Utils.Constants;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SplashScreen extends Activity {
    /**
     * Delay in milliseconds before PhoneNumberActivity starts, as passed to Handler.postDelayed.
     */
    private static int SPLASH_TIME_OUT = 1000;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);


        getAccessToken();

        // The media folder must exist before downloaded files are written under
        // Constants.dordatixPath; mkdir creates only its last level.
        File localFile = new File(Constants.dordatixPath);
        if (!localFile.exists()) {
            localFile.mkdir();
        }
        // The Handler is created on the main thread, so the Runnable runs there once the delay
        // passes; overridePendingTransition with 0, 0 removes the animation between the two
        // screens.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                Intent i = new Intent(SplashScreen.this, PhoneNumberActivity.class);
                startActivity(i);

                // close this activity
                SplashScreen.this.overridePendingTransition(0, 0);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Rebuilds User.FacebookAccessToken from the strings stored under USER_ACCESS_TOKEN, with a
     * fixed list of six permissions, and then fetches friends; when ACCESS_TOKEN_CHECK is false or
     * missing, nothing is set.
     */
    private void getAccessToken() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("USER_ACCESS_TOKEN", 0); // 0 - for private mode
        Boolean accesstokencheck = pref.getBoolean("ACCESS_TOKEN_CHECK", false);
        if (accesstokencheck) {//this is the case for facebook login
            String accesstoken = pref.getString("TOKEN_NAME", null);
            String applicationid = pref.getString("TOKEN_APPLICATION_ID", null);
            String userid = pref.getString("TOKEN_USER_ID", null);
            Date expireDate = getParseDate(pref.getString("TOKEN_EXPIRE", null));
            ArrayList<String> strlist = new ArrayList<>();
            strlist.add("public_profile");
            strlist.add("read_custom_friendlists");
            strlist.add("user_friends");
            strlist.add("user_photos");
            strlist.add("user_location");
            strlist.add("email");
            User.FacebookAccessToken = new AccessToken(accesstoken, applicationid, userid, strlist, null, AccessTokenSource.TEST_USER, expireDate, null);
            //get facebook friends of current user
            User.GetFaceBookFriends();
        }
    }

    /**
     * Parses an English full month name, the day and a four-digit year; text that does not match
     * is logged, and the method returns null, which is then passed on as the token's expiry.
     */
    private Date getParseDate(String strDate) {
        Date date = null;
        try {
            date = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
