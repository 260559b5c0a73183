/*
 * Offers wallet, camera, gallery and cancel choices for a photo, video or voice item, with wording
 * and icons picked by the take type. Callers set the type, the wallet flag and the callback before
 * the dialog is shown, since onCreateView and onStart read them. Each of the four rows pops the
 * fragment back stack first and then, if a callback is set, calls its matching method.
 */
package com.dordatix.Activities.Common;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.R;
import com.dordatix.Utils.Constants;

public class ChooseDialog extends DialogFragment implements View.OnTouchListener {

    public  interface ChooseDialogInterface {
        void WalletTapped();
        void TakeCameraTapped();
        void FromGalleryTapped();
        void CancelTapped();
    }

    /**
     * Read in onCreateView; any value other than PHOTO or VIDEO, null included, gets the voice
     * text and icons.
     */
    private Constants.TAKE_TYPE chooseType;
    private ChooseDialogInterface ChooseDialogInterfaceHandler;
    /**
     * Unboxed in onCreateView and onStart, so it must not be set to null; it controls both the
     * wallet row's visibility and the dialog height.
     */
    private Boolean isWallet = false;

    public void setChooseType(Constants.TAKE_TYPE _chooseType) {
        this.chooseType = _chooseType;
    }
    public void setIsWallet(Boolean isWallet) { this.isWallet = isWallet; }
    public void setChooseDialogInterfaceHandler(ChooseDialogInterface chooseDialogInterfaceHandler) { this.ChooseDialogInterfaceHandler = chooseDialogInterfaceHandler; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_choose_dialog, container, false);
        LinearLayout walletLin = (LinearLayout)v.findViewById(R.id.wallet_lin);
        ImageView imgCamera = (ImageView)v.findViewById(R.id.imgCamera);
        ImageView imgGallery = (ImageView)v.findViewById(R.id.imgGallery);
        TextView takeTxt = (TextView)v.findViewById(R.id.take_txt);
        if(chooseType == Constants.TAKE_TYPE.PHOTO) {
            takeTxt.setText(getActivity().getString(R.string.take_photo_label));
            imgCamera.setImageResource(R.drawable.image_from_camera);
            imgGallery.setImageResource(R.drawable.image_from_gallery);
        }else if(chooseType == Constants.TAKE_TYPE.VIDEO) {
            takeTxt.setText(getActivity().getString(R.string.take_video_label));
            imgCamera.setImageResource(R.drawable.video_from_camera);
            imgGallery.setImageResource(R.drawable.video_from_gallery);
        }else {
            takeTxt.setText(getActivity().getString(R.string.take_voice_label));
            imgCamera.setImageResource(R.drawable.voice_from_camera);
            imgGallery.setImageResource(R.drawable.voice_from_gallery);
        }
        // GONE rather than INVISIBLE, so a hidden wallet row takes no space, matching the height
        // that onStart picks for the same flag.
        if(isWallet) {
            walletLin.setVisibility(View.VISIBLE);
        }else {
            walletLin.setVisibility(View.GONE);
        }
        walletLin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back stack is popped before the callback runs, so the dialog is already on
                // its way out; with no handler set the tap only closes the dialog.
                getFragmentManager().popBackStack();
                if(ChooseDialogInterfaceHandler != null) {
                    ChooseDialogInterfaceHandler.WalletTapped();
                }
            }
        });
        View takeButton = v.findViewById(R.id.take_camera_lin);
        takeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                if(ChooseDialogInterfaceHandler != null) {
                    ChooseDialogInterfaceHandler.TakeCameraTapped();
                }
            }
        });
        View fromButton = v.findViewById(R.id.from_gallery_lin);
        fromButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                if(ChooseDialogInterfaceHandler != null) {
                    ChooseDialogInterfaceHandler.FromGalleryTapped();
                }
            }
        });
        View cancelButton = v.findViewById(R.id.cancel_lin);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                if(ChooseDialogInterfaceHandler != null) {
                    ChooseDialogInterfaceHandler.CancelTapped();
                }
            }
        });

        // Clearing the window background lets the layout's own shape show without the theme's
        // dialog frame; onStart sets it again after sizing.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return v;
    }

    /**
     * Returns false, leaving any touch this listener receives unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.2f;
        // Multiplying before dividing keeps the integer fraction: a 1080-wide display gives 4320 /
        // 5 = 864.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() * 4/5;
        // Height comes from a dimension resource, truncated to whole pixels by the cast; the
        // wallet layout uses choose_image_height and the other uses choose_video_height.
        if(isWallet) {
            params.height =  (int)getActivity().getResources().getDimension(R.dimen.choose_image_height);
        }else {
            params.height =  (int)getActivity().getResources().getDimension(R.dimen.choose_video_height);
        }

        window.setAttributes(params); // This makes your settings in above to take an action

        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

}
