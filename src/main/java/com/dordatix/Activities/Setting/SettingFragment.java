/*
 * Lets the user pick one of six timeout options, each a clickable row paired with a check image.
 * loadGUI binds the rows and images, clears every check, and then getTimeout marks the stored
 * choice. Clicks go through onClick, which clears all checks, marks the tapped row and stores its
 * index, 1 to 6, through Utils.setTimeout. clearImgCheck has to run before a check is set, or more
 * than one row would appear checked.
 */
package com.dordatix.Activities.Setting;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordatix.Model.Utils;
import com.dordatix.R;

public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Check images are paired by number with settingLayout1 to 6, and the suffix equals the index
     * passed to Utils.setTimeout.
     */
    private ImageView imgCheck1;
    private ImageView imgCheck2;
    private ImageView imgCheck3;
    private ImageView imgCheck4;
    private ImageView imgCheck5;
    private ImageView imgCheck6;
    private LinearLayout settingLayout1;
    private LinearLayout settingLayout2;
    private LinearLayout settingLayout3;
    private LinearLayout settingLayout4;
    private LinearLayout settingLayout5;
    private LinearLayout settingLayout6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; loadGUI runs before the view is returned, so every field is
        // set before any click can arrive.
        View view = inflater.inflate(R.layout.fragment_setting, null, false);

        loadGUI(view);
        return view;
    }

    private void loadGUI(View view) {
        settingLayout1 = (LinearLayout) view.findViewById(R.id.settingLayout1);
        settingLayout1.setOnClickListener(this);
        settingLayout2 = (LinearLayout) view.findViewById(R.id.settingLayout2);
        settingLayout2.setOnClickListener(this);
        settingLayout3 = (LinearLayout) view.findViewById(R.id.settingLayout3);
        settingLayout3.setOnClickListener(this);
        settingLayout4 = (LinearLayout) view.findViewById(R.id.settingLayout4);
        settingLayout4.setOnClickListener(this);
        settingLayout5 = (LinearLayout) view.findViewById(R.id.settingLayout5);
        settingLayout5.setOnClickListener(this);
        settingLayout6 = (LinearLayout) view.findViewById(R.id.settingLayout6);
        settingLayout6.setOnClickListener(this);

        imgCheck1 = (ImageView) view.findViewById(R.id.imgCheck1);
        imgCheck2 = (ImageView) view.findViewById(R.id.imgCheck2);
        imgCheck3 = (ImageView) view.findViewById(R.id.imgCheck3);
        imgCheck4 = (ImageView) view.findViewById(R.id.imgCheck4);
        imgCheck5 = (ImageView) view.findViewById(R.id.imgCheck5);
        imgCheck6 = (ImageView) view.findViewById(R.id.imgCheck6);

        // Clearing first leaves only the single row that getTimeout marks as checked.
        clearImgCheck();
        getTimeout();
    }

    // Get application run time out
    private void getTimeout() {
        // The value read is matched against six fixed values, while this class writes back the
        // indexes 1 to 6. Each case checks its row and rewrites the stored value as that index;
        // for example, 60000 checks the third row and stores 3.
        int time = Utils.getTimeout(getActivity());
        switch (time) {
            case 15000:
                imgCheck1.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(1, getActivity());
                break;
            case 30000:
                imgCheck2.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(2, getActivity());
                break;
            case 60000:
                imgCheck3.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(3, getActivity());
                break;
            case 120000:
                imgCheck4.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(4, getActivity());
                break;
            case 300000:
                imgCheck5.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(5, getActivity());
                break;
            case 600000:
                imgCheck6.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(6, getActivity());
                break;
            // Any value that is not one of the six, including an index written earlier, falls back
            // to the first row and stores 1.
            default:
                imgCheck1.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(1, getActivity());
                break;
        }
    }

    /**
     * Resets all six check images to the unchecked drawable.
     */
    private void clearImgCheck() {
        imgCheck1.setImageResource(R.drawable.circle_check_0);
        imgCheck2.setImageResource(R.drawable.circle_check_0);
        imgCheck3.setImageResource(R.drawable.circle_check_0);
        imgCheck4.setImageResource(R.drawable.circle_check_0);
        imgCheck5.setImageResource(R.drawable.circle_check_0);
        imgCheck6.setImageResource(R.drawable.circle_check_0);
    }

    @Override
    public void onClick(View view) {
        // Each row click clears all checks, then checks the tapped row and stores its index;
        // clicks on any other view change nothing.
        switch (view.getId()) {
            case R.id.settingLayout1:
                clearImgCheck();
                imgCheck1.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(1, getActivity());
                break;
            case R.id.settingLayout2:
                clearImgCheck();
                imgCheck2.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(2, getActivity());
                break;
            case R.id.settingLayout3:
                clearImgCheck();
                imgCheck3.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(3, getActivity());
                break;
            case R.id.settingLayout4:
                clearImgCheck();
                imgCheck4.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(4, getActivity());
                break;
            case R.id.settingLayout5:
                clearImgCheck();
                imgCheck5.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(5, getActivity());
                break;
            case R.id.settingLayout6:
                clearImgCheck();
                imgCheck6.setImageResource(R.drawable.circle_check_1);
                Utils.setTimeout(6, getActivity());
                break;
            default:
                break;
        }
    }
}
