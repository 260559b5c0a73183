/*
 * Sign-up screen that creates a Parse user for a phone number passed in by the launching intent.
 * register first checks that no existing user has that phone number, then that the two password
 * fields match. It then signs up with the email field as both username and email, plus a
 * professional flag. After a successful sign-up it starts an email verification loop; a successful
 * verification sets an OK result and closes the screen, and onDestroy stops the loop. The phone
 * number and the flag survive recreation through the saved-instance bundle.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dordatix.Model.OperationDone;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private ProgressDialog dialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the verification loop started in register, whether or not a sign-up ever happened
        // on this screen.
        User.StopVerifyEmailLoop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that onCreate reads back when the activity is recreated.
        outState.putSerializable("phone", phoneNumber);
        outState.putSerializable("PROFESSIONAL", is_professional);
    }

    public Context context;

    @InjectView(R.id.emailTextFld) EditText emailTextFld;
    @InjectView(R.id.passwordTextFld) EditText passwordTextFld;
    @InjectView(R.id.verifyPasswordTextFld) EditText verifyPasswordTextFld;

    public String phoneNumber;
    private Boolean is_professional;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_register);

        ButterKnife.inject(this);

        // On a fresh start the values come from the launch intent, and on recreation they come
        // from the saved bundle. With no extras at all, the phone number is null and the account
        // defaults to professional; extras that lack the flag give false.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                phoneNumber= null;
                is_professional = true;
            } else {
                phoneNumber= extras.getString("phone");
                is_professional = extras.getBoolean("PROFESSIONAL");
            }
        } else {
            phoneNumber= (String) savedInstanceState.getSerializable("phone");
            is_professional = (Boolean) savedInstanceState.getSerializable("PROFESSIONAL");
        }
        Analytics.getInstance(this).RegisterScreen();
    }

    @OnClick(R.id.registerBtn) void register() {
        // The whole registration runs only when this network check passes; otherwise the click
        // does nothing here.
        if (Utils.isNetworkAvailable(this, true)) {
            final ParseQuery<ParseUser> query = ParseUser.getQuery();
            // Looks for any existing user with the same phone number, so that one number cannot
            // back two accounts.
            query.whereEqualTo("phoneNumber", phoneNumber);
            query.findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> objects, ParseException e) {
                    if (e != null || objects == null) {
                        // A null result without an exception still shows an error, using a generic
                        // retry message in place of the exception text.
                        Utils.showMessage(context, getString(R.string.error), e == null ? "Please try later." : e.getMessage());
                        return;
                    }
                    if (objects.size() > 0) {
                        Utils.showMessage(context, getString(R.string.error), getString(R.string.phone_number_exist));
                    }
                    else{
                        // The fields are read inside the callback, so their values are the ones
                        // present when the lookup returns, not at the moment of the click.
                        final String userName = emailTextFld.getText().toString();
                        String password = passwordTextFld.getText().toString();
                        String verifyPassword = verifyPasswordTextFld.getText().toString();

                        // Only equality is checked, so an empty password with an empty
                        // confirmation goes on to the sign-up call.
                        if (!password.equals(verifyPassword)) {
                            Utils.showMessage(context, getString(R.string.error), getString(R.string.password_doesnt_match));
                        } else {
                            ParseUser user = new ParseUser();
                            user.put("phoneNumber", phoneNumber);
                            user.setUsername(userName);
                            user.setPassword(password);
                            // The email field serves as both the username and the email address.
                            user.setEmail(userName);
                            if (is_professional) {
                                user.put("isProfessional", true);
                            } else {
                                user.put("isProfessional", false);
                            }

                            // Records which account type is registering before the sign-up result
                            // is known.
                            if (is_professional){
                                Analytics.getInstance(RegisterActivity.this).ProfessionalLoginScreen();
                            }
                            else{
                                Analytics.getInstance(RegisterActivity.this).StandardLoginScreen();
                            }

                            user.signUpInBackground(new SignUpCallback() {
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Analytics.getInstance(RegisterActivity.this).Register("Email");

                                        Utils.showMessage(RegisterActivity.this, getString(R.string.email_verification), getString(R.string.verification_email_sent_description));
                                        // The loop reports through OperationDone. Only a success
                                        // sets the OK result with a Success extra, links the
                                        // analytics ID and finishes. A failure leaves the screen
                                        // open, with the verification message already shown.
                                        User.VerifyEmailLoop(new OperationDone() {
                                            @Override
                                            public void OperationDone(boolean isSuccess) {
                                                if (isSuccess){
                                                    final Intent resultIntent = new Intent();
                                                    resultIntent.putExtra("Success", true);
                                                    setResult(Activity.RESULT_OK, resultIntent);

                                                    Analytics.getInstance(RegisterActivity.this).linkParseID();

                                                    finish();
                                                }
                                            }
                                        });
                                    } else {

                                        Utils.showMessage(RegisterActivity.this, getString(R.string.error), e == null ? "Please try later." : e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Required by View.OnClickListener but left empty; the register button is handled by the
     * injected click listener instead.
     */
    @Override
    public void onClick(View v) {

    }

}
