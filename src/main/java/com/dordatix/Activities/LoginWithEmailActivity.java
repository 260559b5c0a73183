/*
 * Logs a user in through Parse with the typed email and password, then checks email verification
 * before letting them in. A verified user has their object id stored on the current installation
 * and the professional flag and optional phone number saved on their user record; a successful
 * save then returns RESULT_OK with a "Success" extra to the caller. An unverified user can ask for
 * the verification email to be resent, after which User.VerifyEmailLoop reports back and the same
 * save runs. The phone number and flag come from the launching intent, or from saved state under
 * the same keys.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dordatix.Model.OperationDone;
import com.dordatix.Model.Server;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class LoginWithEmailActivity extends Activity {

	@InjectView(R.id.emailTextFld) EditText emailTextFld;
	@InjectView(R.id.passwordTextFld) EditText passwordTextFld;
	public String phoneNumber;
	/**
	 * Sent to Parse as the user's "isProfessional" value on every successful login path.
	 */
	Boolean is_professional = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_with_email);
		
		ButterKnife.inject(this);
		// A fresh start reads the launching intent; a recreated activity instead reads the values
		// written by onSaveInstanceState under the same keys.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if(extras == null) {
				phoneNumber= null;
				// With no extras at all the user is treated as professional and no phone number is
				// saved.
				is_professional = true;
			} else {
				phoneNumber= extras.getString("phone");
				is_professional = extras.getBoolean("PROFESSIONAL"); 
			}
		} else {
			phoneNumber= (String) savedInstanceState.getSerializable("phone");
			is_professional = (Boolean) savedInstanceState.getSerializable("PROFESSIONAL");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("phone", phoneNumber);
		outState.putSerializable("PROFESSIONAL", is_professional);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends any verification polling started from login so it does not keep running after this
		// screen is gone.
		User.StopVerifyEmailLoop();
	}

	@OnClick(R.id.resetPasswordBtn)
	void resetPassword()
	{
		// The dialog's outcome is ignored here; the user stays on this screen either way.
		Utils.ShowResetPasswordDialog(this, new OperationDone() {
			
			@Override
			public void OperationDone(boolean isSuccess) {

			}
		});
	}
	@OnClick(R.id.loginBtn)
	void login()
	{
		// Nothing happens at all when no network is available.
		if (Utils.isNetworkAvailable(this, true)) {
			final ProgressDialog dialog = Utils.showSpinnerWithText(this, "Please wait ...", null);

			String userName = emailTextFld.getText().toString();
			String password = passwordTextFld.getText().toString();

			ParseUser.logInInBackground(userName, password,
					new LogInCallback() {
						public void done(ParseUser user, ParseException e) {
							// The spinner is dismissed first so it closes on both success and
							// failure.
							Utils.dismissSpinner(dialog);
							if (user != null) {
								// Parse login succeeding is not enough; the user must also pass
								// the email verification check before being let in.
								User.isUserVerified(LoginWithEmailActivity.this, new OperationDone() {
									@Override
									public void OperationDone(boolean isSuccess) {
										if (isSuccess == true) {
											ParseUser currentUser = ParseUser.getCurrentUser();
											if (currentUser != null) {
												ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
												parseInstallation.put("userID", currentUser.getObjectId());
												parseInstallation.saveInBackground();

												// Writes the professional flag every time, but the
												// phone number only when one was passed in, so an
												// existing number is not overwritten with null.
												currentUser.put("isProfessional", is_professional);
												if(phoneNumber != null){
													currentUser.put("phoneNumber", phoneNumber);
												}
												// EnterApp runs only when this save reports no
												// error.
												currentUser.saveInBackground(new SaveCallback() {
													@Override
													public void done(ParseException e) {
														if (e == null) {
															EnterApp();
														} else {
															Utils.showMessage(LoginWithEmailActivity.this,
																	getString(R.string.error), e.getMessage());
														}
													}
												});
											}
										} else {
											// Only a positive answer from the dialog resends the
											// email and starts polling; otherwise the user simply
											// stays on this screen.
											Utils.ShowEmailNotVerified(LoginWithEmailActivity.this, new OperationDone() {
												@Override
												public void OperationDone(boolean isSuccess) {
													if (isSuccess) {
														Server.getInstance().ResendEmailVarification(user);
														User.VerifyEmailLoop(new OperationDone() {
															@Override
															public void OperationDone(boolean isSuccess) {

																if (isSuccess == true){
																	ParseUser user = ParseUser.getCurrentUser();
																	if (user != null) {
																		ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
																		parseInstallation.put("userID", user.getObjectId());
																		parseInstallation.saveInBackground();

																		user.put("isProfessional", is_professional);
																		if(phoneNumber != null){
																			user.put("phoneNumber", phoneNumber);
																		}
																		// On this path EnterApp runs whatever the save
																		// result, unlike the verified path above, which
																		// stops on an error.
																		user.saveInBackground(new SaveCallback() {
																			@Override
																			public void done(ParseException e) {
																				EnterApp();
																			}
																		});

																		Analytics.getInstance(LoginWithEmailActivity.this).LoginScreen();
																	}
																}
															}
														});
													}
												}
											});
										}
									}
								});
							} else {
								// A failed login shows the Parse error message in a dialog and
								// leaves the form as it is.
								Utils.showMessage(LoginWithEmailActivity.this,
										getString(R.string.error), e.getMessage());
							}
						}
					});
		}
	}

	private void EnterApp()
	{
		Analytics.getInstance((LoginWithEmailActivity.this)).linkParseID();
		// The "Success" extra and RESULT_OK are what the launching activity receives before this
		// screen closes.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("Success", true);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
}
