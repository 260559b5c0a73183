/*
 * Shows two toggle buttons for choosing a professional or a standard account, and a confirm button
 * that passes the choice on. The phone number comes from the "phone" intent extra, or from saved
 * state after the activity is recreated, and is handed on unchanged even when it is null. Each
 * toggle sets is_professional and swaps which of the two check images is visible. The confirm
 * button starts the login screen with both values and closes this one.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dordatix.R;

/**
 * Lets the user pick a professional or standard account, then opens DordatixLoginActivity with the
 * phone number and that choice.
 */
public class ChooseUserTypeActivity extends Activity {

    public String phoneNumber;
    /**
     * Defaults to true so the flag agrees with the starting display, where onCreate hides the
     * standard check.
     */
    Boolean is_professional = true;
    private Button professionalBtn, standardBtn, nextBtn;
    private ImageView imgProfessionalCheck, imgStandardCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_user_type);

        // Saved state wins over the intent, so a number restored after recreation is not replaced
        // by the launching extras. With no extras at all, the number stays null and is still
        // forwarded.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                phoneNumber = null;
            } else {
                phoneNumber = extras.getString("phone");
            }
        } else {
            phoneNumber = (String) savedInstanceState.getSerializable("phone");
        }

        imgProfessionalCheck = (ImageView) findViewById(R.id.imgProfessionalCheck);
        imgStandardCheck = (ImageView) findViewById(R.id.imgStandardCheck);
        // Hiding the standard check at start makes the screen show the default professional
        // choice.
        imgStandardCheck.setVisibility(View.GONE);

        professionalBtn = (Button) findViewById(R.id.professionalBtn);
        professionalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_professional = true;
                imgProfessionalCheck.setVisibility(View.VISIBLE);
                imgStandardCheck.setVisibility(View.GONE);
            }
        });
        standardBtn = (Button) findViewById(R.id.standardBtn);
        standardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_professional = false;
                imgProfessionalCheck.setVisibility(View.GONE);
                imgStandardCheck.setVisibility(View.VISIBLE);
            }
        });

        nextBtn = (Button) findViewById(R.id.okBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys "phone" and "PROFESSIONAL" must match what DordatixLoginActivity reads.
                // Finishing keeps Back from returning to this screen.
                Intent i = new Intent(ChooseUserTypeActivity.this, DordatixLoginActivity.class);
                i.putExtra("phone", phoneNumber);
                i.putExtra("PROFESSIONAL", is_professional);
                startActivity(i);
                finish();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the phone number is saved. It is read back in onCreate with getSerializable under
        // the same "phone" key, so the two calls must keep using matching methods and keys.
        outState.putSerializable("phone", phoneNumber);
    }
}
