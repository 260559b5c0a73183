/*
 * Offers the same ten wallet categories as WalletCategoryActivity inside a fragment and opens
 * WalletSelectActivity with the tapped category's index from 0 to 9. Unlike the activity, it
 * starts the picture screen without asking for a result, so no choice comes back here. Creating
 * the view resets the shared static Constants.selectedEventType to 0, and other code that reads
 * that field sees the reset.
 */
package com.dordatix.Activities.Wallet;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dordatix.Activities.Location.ChooseLocation;
import com.dordatix.R;
import com.dordatix.Utils.Constants;

public class WalletCategoryFragment extends Fragment implements View.OnClickListener {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent container; the fields below keep references to its rows for
        // the click handler.
        View view = inflater.inflate(R.layout.fragment_wallet, null, false);
        // Runs each time the view is created, so any event type set earlier is cleared whenever
        // this screen is built again.
        Constants.selectedEventType = 0;

        administrativeLayout = (LinearLayout) view.findViewById(R.id.administrativeLayout);
        educationLayout = (LinearLayout) view.findViewById(R.id.educationLayout);
        financeLayout = (LinearLayout) view.findViewById(R.id.financeLayout);
        gardeningLayout = (LinearLayout) view.findViewById(R.id.gardeningLayout);
        healthLayout = (LinearLayout) view.findViewById(R.id.healthLayout);
        professionalLayout = (LinearLayout) view.findViewById(R.id.professionalLayout);
        religiousLayout = (LinearLayout) view.findViewById(R.id.religiousLayout);
        shoppingLayout = (LinearLayout) view.findViewById(R.id.shoppingLayout);
        socialLayout = (LinearLayout) view.findViewById(R.id.socialLayout);
        sportLayout = (LinearLayout) view.findViewById(R.id.sportLayout);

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

        return view;
    }

    /**
     * Removes any fragment found under the tag ChooseLocation, then shows a new ChooseLocation
     * dialog in the same transaction, which is added to the back stack so Back undoes it.
     */
    private void saveDescription() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseLocation");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ChooseLocation dialogFragment = new ChooseLocation();
        dialogFragment.show(ft, "VideoRecordDialog");
    }

    private void showWalletPicture(int category) {
        Intent intent = new Intent(getActivity(), WalletSelectActivity.class);
        intent.putExtra(WalletSelectActivity.WALLET_CATEGORY, category);
        intent.putExtra(WalletSelectActivity.WALLET_CATEGORY_ALL, false);
        // Uses plain startActivity, so the chosen picture is not reported back to this fragment.
        startActivity(intent);
        // The transition goes through the hosting activity, so this call needs the fragment to be
        // attached.
        getActivity().overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);
    }

    @Override
    public void onClick(View view) {
        // Uses the same category indexes as WalletCategoryActivity; changing one mapping without
        // the other would open different categories for the same row.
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
}
