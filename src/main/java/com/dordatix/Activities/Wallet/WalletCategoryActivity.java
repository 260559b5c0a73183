/*
 * Shows ten wallet categories and opens WalletSelectActivity for the tapped one, waiting for a
 * result. Each category row maps to a fixed index from 0 to 9, which is passed as WALLET_CATEGORY
 * with WALLET_CATEGORY_ALL set to false. When the picture screen returns result code 1 for the
 * WALLET_PICTURE request, this screen returns 1 to its own caller and closes, so a choice made two
 * screens deep ends the whole flow.
 */
package com.dordatix.Activities.Wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dordatix.R;
import com.dordatix.Utils.Constants;

public class WalletCategoryActivity extends Activity implements View.OnClickListener {
    LinearLayout administrativeLayout;
    LinearLayout educationLayout;
    LinearLayout financeLayout;
    LinearLayout gardeningLayout;
    LinearLayout healthLayout;
    LinearLayout professionalLayout;
    LinearLayout religiousLayout;
    LinearLayout shoppingLayout;
    LinearLayout socialLayout;
    LinearLayout sportLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_select);

        // Every id here must exist in activity_wallet_select, since each view is used below
        // without a null check.
        administrativeLayout = (LinearLayout) findViewById(R.id.administrativeLayout);
        educationLayout = (LinearLayout) findViewById(R.id.educationLayout);
        financeLayout = (LinearLayout) findViewById(R.id.financeLayout);
        gardeningLayout = (LinearLayout) findViewById(R.id.gardeningLayout);
        healthLayout = (LinearLayout) findViewById(R.id.healthLayout);
        professionalLayout = (LinearLayout) findViewById(R.id.professionalLayout);
        religiousLayout = (LinearLayout) findViewById(R.id.religiousLayout);
        shoppingLayout = (LinearLayout) findViewById(R.id.shoppingLayout);
        socialLayout = (LinearLayout) findViewById(R.id.socialLayout);
        sportLayout = (LinearLayout) findViewById(R.id.sportLayout);

        administrativeLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
        financeLayout.setOnClickListener(this);
        gardeningLayout.setOnClickListener(this);
        healthLayout.setOnClickListener(this);
        professionalLayout.setOnClickListener(this);
        religiousLayout.setOnClickListener(this);
        shoppingLayout.setOnClickListener(this);
        sportLayout.setOnClickListener(this);
        socialLayout.setOnClickListener(this);

    }

    private void showWalletPicture(int category) {
        Intent intent = new Intent(this, WalletSelectActivity.class);
        intent.putExtra(WalletSelectActivity.WALLET_CATEGORY, category);
        intent.putExtra(WalletSelectActivity.WALLET_CATEGORY_ALL, false);
        // Started for a result so that onActivityResult can close this screen once a picture is
        // chosen.
        startActivityForResult(intent, Constants.WALLET_PICTURE);
        overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
    }

    @Override
    public void onClick(View view) {
        // The indexes follow the order of the fields, not the order of the cases: administrative
        // is 0, sport is 9, and professional is 5.
        switch (view.getId()) {
            case R.id.professionalLayout:
                showWalletPicture(5);
                break;
            case R.id.administrativeLayout:
                showWalletPicture(0);
                break;
            case R.id.educationLayout:
                showWalletPicture(1);
                break;
            case R.id.financeLayout:
                showWalletPicture(2);
                break;
            case R.id.gardeningLayout:
                showWalletPicture(3);
                break;
            case R.id.healthLayout:
                showWalletPicture(4);
                break;
            case R.id.religiousLayout:
                showWalletPicture(6);
                break;
            case R.id.shoppingLayout:
                showWalletPicture(7);
                break;
            case R.id.socialLayout:
                showWalletPicture(8);
                break;
            case R.id.sportLayout:
                showWalletPicture(9);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result leaves this screen open; backing out of the picture
        // screen, for example, gives a result that does not match.
        if (requestCode == Constants.WALLET_PICTURE && resultCode == 1) {
            // The returned intent carries no extras, so the caller sees only result code 1.
            Intent choice = new Intent();
            setResult(1, choice);
            finish();
        }
    }
}
