/*
 * Acts as the entry screen for signing in, offering email login, registration and Facebook login,
 * and carries a phone number and a professional/standard flag into whichever path is taken. The
 * number and flag come from the launching intent or from saved state, and two tappable layouts on
 * the screen can change the flag. Email login and registration run in child activities, and a
 * reported success leads to enterAgendaActivity. Facebook login writes the number and flag onto
 * the Parse user and then goes there directly. A token tracker copies each new Facebook access
 * token into shared preferences.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.AppLinks;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Model.NotificationTimerReceiver;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class DordatixLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * how to read the returned data.
     */
    static final int LOGIN_INTENT_ID = 1;
    static final int REGISTER_INTENT_ID = 2;

    @InjectView(R.id.loginBtn)
    Button loginBtn;
    @InjectView(R.id.registerBtn)
    Button registerBtn;
    @InjectView(R.id.loginWithFacebookBtn)
    Button loginWithFacebookBtn;
    @InjectView(R.id.versionNumber)
    TextView versionNumber;

    private ProgressDialog dialog;
    public String phoneNumber;
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private AccessTokenTracker accessTokenTracker;

    public Context context;

    /**
     * Defaults to true. onCreate overwrites it from the intent or saved state, and onClick changes
     * it when a layout is tapped.
     */
    private Boolean is_professional = true;

    private LinearLayout professionalLayout, standardLayout;
    private ImageView imgProfessional, imgStandard;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_login);
        // Injection must follow setContentView, because the views it looks up belong to the
        // inflated layout. Afterwards versionNumber and the three buttons are non-null.
        ButterKnife.inject(this);

        professionalLayout = (LinearLayout) findViewById(R.id.professional_layout);
        professionalLayout.setOnClickListener(this);
        standardLayout = (LinearLayout) findViewById(R.id.standard_layout);
        standardLayout.setOnClickListener(this);

        imgProfessional = (ImageView) findViewById(R.id.img_professional_user);
        imgStandard = (ImageView) findViewById(R.id.img_standard_user);

        // The version label comes from the Version string resource, formatted with a fixed name
        // string and number.
        versionNumber.setText(String.format(getString(R.string.Version), "1.6.2", Integer.valueOf(83)));
        // The returned hash is not kept here. The call only logs the package's signature hashes.
        printKeyHash(this);

        // Bolts extracts a target URL when the activity was opened through an App Link. The URL is
        // only logged.
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }

        // Restored state takes priority over intent extras. If extras exist but lack
        // "PROFESSIONAL", getBoolean returns false, so the flag then means a standard account.
        // Only a missing extras bundle keeps the default true.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                phoneNumber = null;
                is_professional = true;
            } else {
                phoneNumber = extras.getString("phone");
                is_professional = extras.getBoolean("PROFESSIONAL");
            }
        } else {
            // Both values were written with putSerializable in onSaveInstanceState, so they are
            // read back the same way and cast.
            phoneNumber = (String) savedInstanceState.getSerializable("phone");
            is_professional = (Boolean) savedInstanceState.getSerializable("PROFESSIONAL");
        }

        IsUserExistAndLoggedIn();

        // The Facebook SDK is initialized before the tracker below is constructed, because the
        // tracker depends on the SDK.
        FacebookSdk.sdkInitialize(this);
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken != null) {
                    User.FacebookAccessToken = currentAccessToken;
                    // Token fields go to the private "USER_ACCESS_TOKEN" preferences, with
                    // ACCESS_TOKEN_CHECK set to true as a marker. The expiry is stored as
                    // Date.toString text rather than a number, so any reader has to parse that
                    // format. commit writes synchronously.
                    SharedPreferences pref = DordatixLoginActivity.this.getApplicationContext().getSharedPreferences("USER_ACCESS_TOKEN", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("ACCESS_TOKEN_CHECK", true);
                    editor.putString("TOKEN_NAME", User.FacebookAccessToken.getToken());
                    editor.putString("TOKEN_APPLICATION_ID", User.FacebookAccessToken.getApplicationId());
                    editor.putString("TOKEN_USER_ID", User.FacebookAccessToken.getUserId());
                    editor.putStringSet("TOKEN_PERMISSION", User.FacebookAccessToken.getPermissions());
                    editor.putString("TOKEN_EXPIRE", User.FacebookAccessToken.getExpires().toString());
                    // Commit the edits!
                    editor.commit();
                }
            }
        };
    }

    /**
     * Computes a Base64-encoded SHA-1 digest of each signing certificate of this package and logs
     * it; "SHA" is the SHA-1 name in MessageDigest. Flag 0 is Base64.DEFAULT, so each string ends
     * with a line break. When there are several signatures, only the last hash is returned. Any
     * exception is logged and the method returns null.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), 0));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;

    }

    /**
     * Reports whether a cached Parse user may count as logged in. No current user gives false. A
     * user that has an emailVerified field returns that field, and a user without the field counts
     * as logged in.
     */
    private boolean IsUserExistAndLoggedIn() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            if (currentUser.has("emailVerified")) {
                return currentUser.getBoolean("emailVerified");

            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Login and register results are handled alike: only RESULT_OK together with a "Success"
        // extra of true moves on. A cancelled result, or a false or missing extra, leaves the user
        // on this screen. Results under request code 99 are handed to ParseFacebookUtils.
        switch (requestCode) {
            case LOGIN_INTENT_ID:
                if (resultCode == RESULT_OK) {
                    boolean isSuccess = data.getBooleanExtra("Success", false);
                    if (isSuccess) {
                        enterAgendaActivity();
                    }
                }
                break;
            case REGISTER_INTENT_ID:
                if (resultCode == RESULT_OK) {
                    boolean isSuccess = data.getBooleanExtra("Success", false);
                    if (isSuccess) {
                        enterAgendaActivity();
                    }
                }
                break;
            case 99:
                ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes the current phone number and flag to the email login screen, whose result returns
     * under LOGIN_INTENT_ID.
     */
    @OnClick(R.id.loginBtn)
    void login() {
        Intent i = new Intent(this, LoginWithEmailActivity.class);
        i.putExtra("phone", phoneNumber);
        i.putExtra("PROFESSIONAL", is_professional);
        startActivityForResult(i, LOGIN_INTENT_ID);
    }

    /**
     * Without a phone number, registration first goes to PhoneNumberActivity and this screen
     * finishes. With a number, RegisterActivity receives both values and reports back under
     * REGISTER_INTENT_ID.
     */
    @OnClick(R.id.registerBtn)
    void register() {
        if (phoneNumber == null) {
            Intent i = new Intent(this, PhoneNumberActivity.class);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(this, RegisterActivity.class);
            i.putExtra("phone", phoneNumber);
            i.putExtra("PROFESSIONAL", is_professional);
            startActivityForResult(i, REGISTER_INTENT_ID);
        }
    }

    @OnClick(R.id.loginWithFacebookBtn)
    void loginWithFacebook() {
        // Nothing happens when Utils.isNetworkAvailable returns false.
        if (Utils.isNetworkAvailable(DordatixLoginActivity.this, true)) {
            // Facebook login also needs a phone number, because the number is written onto the
            // Parse user. Without one, the user is sent to PhoneNumberActivity and this screen
            // closes.
            if (phoneNumber == null) {
                Intent i = new Intent(this, PhoneNumberActivity.class);
                startActivity(i);
                finish();
                return;
            }

            // Read permissions requested from Facebook during the Parse login.
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("public_profile");
            permissions.add("user_friends");
            permissions.add("user_photos");
            permissions.add("user_location");
            permissions.add("email");
            ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, new LogInCallback() {
                @Override
                public void done(final ParseUser user, ParseException err) {
                    // A null user ends the callback with no further action.
                    if (user != null) {
                        // New and returning users get the same updates, with two differences. A
                        // new user is linked to the installation by user.getObjectId() and a
                        // returning one by User.getID(). Only new users are recorded in analytics
                        // as a Facebook registration.
                        if (user.isNew()) {
                            User.UpdateFacebookUserName();
                            user.put("phoneNumber", phoneNumber);
                            user.put("isProfessional", is_professional);
                            // The save runs in the background with an empty callback, so
                            // enterAgendaActivity goes ahead without waiting for it.
                            user.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                }
                            });
                            // Putting the user id on the current installation ties this device's
                            // installation record to the account.
                            ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
                            parseInstallation.put("userID", user.getObjectId());
                            parseInstallation.saveInBackground();

                            Analytics.getInstance(DordatixLoginActivity.this).Register("Facebook");
                            enterAgendaActivity();
                        } else {
                            User.UpdateFacebookUserName();
                            user.put("phoneNumber", phoneNumber);
                            user.put("isProfessional", is_professional);
                            user.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                }
                            });
                            ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
                            parseInstallation.put("userID", User.getID());
                            parseInstallation.saveInBackground();
                            enterAgendaActivity();
                        }
                    }
                }
            });
        }
    }

    /**
     * activateApp in onResume and deactivateApp in onPause bracket the time this screen is in
     * front, for Facebook app event logging.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Both values use putSerializable so that onCreate can restore them with getSerializable when
     * the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("phone", phoneNumber);
        outState.putSerializable("PROFESSIONAL", is_professional);
    }

    /**
     * Links analytics to the Parse id and schedules the notification timer, passing 10000. It then
     * replaces this screen with AgendaActivity, so Back does not return to login.
     */
    void enterAgendaActivity() {
        Analytics.getInstance(this).linkParseID();
        NotificationTimerReceiver notificationTimerReceiver = new NotificationTimerReceiver();
        notificationTimerReceiver.TriggerNotificationTimer(this, 10000);
        Intent i = new Intent(this, AgendaActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Handles only the two account-type layouts registered in onCreate; the buttons are connected
     * separately by injection, so any other id has no effect. Each case sets the flag and swaps
     * the check images, giving the chosen option rect_check_1 and the other rect_check_0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.standard_layout:
                is_professional = false;
                imgProfessional.setImageResource(R.drawable.rect_check_0);
                imgStandard.setImageResource(R.drawable.rect_check_1);
                break;
            case R.id.professional_layout:
                is_professional = true;
                imgProfessional.setImageResource(R.drawable.rect_check_1);
                imgStandard.setImageResource(R.drawable.rect_check_0);
                break;
        }
    }
}
