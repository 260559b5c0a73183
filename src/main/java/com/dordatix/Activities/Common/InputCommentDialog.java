/*
 * Asks for one piece of profile text, titled by the profile field being edited, and returns it
 * through a callback. The caller sets the edited item and the handler before showing the dialog.
 * Save passes the field's text and discard reports a cancel, both after popping the back stack.
 */
package com.dordatix.Activities.Common;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordatix.R;
import com.dordatix.Utils.Constants;

public class InputCommentDialog extends DialogFragment {

    public  interface InputCommentInterface {
        void OKTapped(String _comment);
        void CancelTapped();
    }

    /**
     * Set before the view is created; it only picks the title text.
     */
    private Constants.SelectedEditItem selectedEditItem;
    private InputCommentInterface InputCommentInterfaceHandler;

    public void setChooseLocationInterfaceHandler(InputCommentInterface inputCommentInterfaceHandlerHandler) {
        this.InputCommentInterfaceHandler = inputCommentInterfaceHandlerHandler;
    }
    public void setSelectedEditItem(Constants.SelectedEditItem _selectedEditItem) { selectedEditItem = _selectedEditItem; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_input_comment_dialog, container, false);

        TextView titleTxt = (TextView)v.findViewById(R.id.txtTitle);
        // Only the four listed items set a title; any other value, null included, leaves the title
        // from the layout.
        if(selectedEditItem == Constants.SelectedEditItem.USER_NAME) {
            titleTxt.setText(getString(R.string.profile_user_name_label));
        }else if(selectedEditItem == Constants.SelectedEditItem.USER_LIVE_PLACE) {
            titleTxt.setText(getString(R.string.profile_user_live_label));
        }else if(selectedEditItem == Constants.SelectedEditItem.USER_SUMMARY) {
            titleTxt.setText(getString(R.string.profile_user_summary_label));
        }else if(selectedEditItem == Constants.SelectedEditItem.USER_PROFESSIONAL_CATEGORY) {
            titleTxt.setText(getString(R.string.profile_user_professional_label));
        }

        // Final so the save listener's anonymous class can read it when tapped.
        final EditText inputComment = (EditText)v.findViewById(R.id.edtInputComment);
        Button saveBtn = (Button)v.findViewById(R.id.saveBtn);
        saveBtn .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as typed with no check, so an empty string reaches OKTapped;
                // without a handler the dialog simply closes.
                getFragmentManager().popBackStack();
                if(InputCommentInterfaceHandler != null) {
                    InputCommentInterfaceHandler.OKTapped(inputComment.getText().toString());
                }
            }
        });

        Button discardBtn = (Button)v.findViewById(R.id.discardBtn);
        discardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard does not read the text; it only closes and reports CancelTapped.
                getFragmentManager().popBackStack();
                if(InputCommentInterfaceHandler != null) {
                    InputCommentInterfaceHandler.CancelTapped();
                }
            }
        });
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.2f;
        // Only the width is set, to four fifths of the display: a 1080-wide screen gives 4320 / 5
        // = 864; the height stays as the window's layout params had it.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() * 4/5;
        window.setAttributes(params); // This makes your settings in above to take an action

        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

}
