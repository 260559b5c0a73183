/*
 * Entry screen that asks for a mobile number with a country prefix. If a Parse user is already
 * signed in and counts as verified, it skips straight to AgendaActivity. Otherwise the country
 * button opens PrefixListActivity for a result that replaces the prefix, and OK forwards prefix
 * plus number to ChooseUserTypeActivity under the "phone" key. LoginWithEmailActivity reads that
 * key and "PROFESSIONAL" later.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Model.NotificationTimerReceiver;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.parse.ParseUser;

public class PhoneNumberActivity extends Activity implements android.view.View.OnClickListener {

	public static final String PHONE_NUMBER = "phone";
	public static final String IS_PROFESSIONAL = "PROFESSIONAL";
	private EditText mobileNum;

	private Button countryBtn;
	private Button okBtn;
	private TextView prefixNum;
	/**
	 * Request code for the country picker, matched again in onActivityResult.
	 */
	private int GET_PREFIX = 1;

	/**
	 * Shown as "+355" until a country is picked; stored without the plus sign.
	 */
	private String prefix_number = "355";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ----- You already logged -- >
		boolean shouldLogin = IsUserExistAndLoggedIn();
		// finish() does not end onCreate, so the layout below is still set up even when jumping to
		// the agenda.
		if (shouldLogin){
			enterAgendaActivity();
		}
		// <---------------------------

		setContentView(R.layout.activity_phone_number);

		countryBtn = (Button) findViewById(R.id.countryBtn);
		countryBtn.setOnClickListener(this);

		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);

		prefixNum = (TextView) findViewById(R.id.phone_prefix);
		mobileNum = (EditText) findViewById(R.id.mobile_number);
		prefixNum.setText("+" + prefix_number);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.okBtn:
				gotoLogin();
				break;
			case R.id.countryBtn:
				Intent intent = new Intent(PhoneNumberActivity.this, PrefixListActivity.class);
				startActivityForResult(intent, GET_PREFIX);
				break;
		}
	}

	void enterAgendaActivity(){
		// Reached only after IsUserExistAndLoggedIn returned true, so a current user exists here.
		if (ParseUser.getCurrentUser().getBoolean("isProfessional")) {
			Analytics.getInstance(PhoneNumberActivity.this).ProfessionalLoginScreen();
		} else {
			Analytics.getInstance(PhoneNumberActivity.this).StandardLoginScreen();
		}
		Analytics.getInstance(PhoneNumberActivity.this).linkParseID();

		NotificationTimerReceiver notificationTimerReceiver = new NotificationTimerReceiver();
		notificationTimerReceiver.TriggerNotificationTimer(this, 10000);
		Intent intent =new Intent(PhoneNumberActivity.this, AgendaActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * No current user gives false. A user without an "emailVerified" field is let in, and
	 * otherwise that field's value decides.
	 */
	private boolean IsUserExistAndLoggedIn(){
		boolean isExist = false;
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null){
			if (currentUser.has("emailVerified")) {
				isExist = currentUser.getBoolean("emailVerified");
			}else{
				isExist = true;
			}
		}
		return isExist;
	}

	public void gotoLogin(){
		// Only a completely empty field is rejected; spaces or other text pass through unchecked.
		if(mobileNum.getText().toString().length() == 0){
			Toast.makeText(PhoneNumberActivity.this, getString(R.string.please_phone_number), Toast.LENGTH_SHORT).show();
		}else{
			Intent intent =new Intent(PhoneNumberActivity.this, ChooseUserTypeActivity.class);
			String phoneNum = mobileNum.getText().toString();

			phoneNum = removeZero(phoneNum);
			// Example: prefix "355" and input "0691234567" become "355691234567", with no plus
			// sign.
			intent.putExtra(PHONE_NUMBER, prefix_number + phoneNum);
			startActivity(intent);
			finish();
		}
	}

	private String removeZero(String _phoneNumber){
		String phoneNumber = _phoneNumber;
		// Strips just one leading zero, so "00123" becomes "0123".
		if (phoneNumber.startsWith("0"))
			phoneNumber = phoneNumber.substring(1);
		return phoneNumber;
	}
	private void setPrefixNumber(String prefixName, String countryName) {
		prefix_number = prefixName;
		prefixNum.setText("+" + prefixName);
		countryBtn.setText(countryName);
		// The typed number is cleared whenever the country changes.
		mobileNum.setText("");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker must answer with result code 1 and supply "COUNTRY" and "PREFIX" extras; any
		// other result leaves the prefix unchanged.
		if (requestCode == GET_PREFIX && resultCode == 1) {
			String countryName = data.getExtras().getString("COUNTRY");
			String prefixName = data.getExtras().getString("PREFIX");
			setPrefixNumber(prefixName, countryName);
		}
	}
}
