/*
 * Collects a message body, plus a subject when the send mode is email, and returns both through a
 * callback once the body is not empty. The mode and handler must be set before the view is
 * created. An empty body keeps the dialog open and shows a notice instead.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Constants;

public class MessageDialog extends DialogFragment {

    public  interface MessageSendInterface {
        void OKTapped(String title, String _message);
    }

    private MessageSendInterface MessageSendInterfaceHandler;
    private Constants.SendMSGMode sendMSGMode;

    public void setMessageInterfaceHandler(MessageSendInterface handler) {
        this.MessageSendInterfaceHandler = handler;
    }

    public void setSendMSGMode(Constants.SendMSGMode _mode) {
        this.sendMSGMode = _mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_dialog, container, false);
        LinearLayout subjectLayout = (LinearLayout)v.findViewById(R.id.subjectLayout);
        TextView view = (TextView)v.findViewById(R.id.txtTitle);
        // Any mode other than EMAIL, null included, hides the subject row; the title field is
        // still read on save, so those callers get whatever that hidden field holds.
        if(sendMSGMode != Constants.SendMSGMode.EMAIL) {
            subjectLayout.setVisibility(View.GONE);
        }
        final EditText inputTitle = (EditText)v.findViewById(R.id.edtMessageTitle);
        final EditText inputComment = (EditText)v.findViewById(R.id.edtComment);
        Button saveBtn = (Button)v.findViewById(R.id.saveBtn);
        saveBtn .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the length is checked, so a body of spaces is accepted; e.g. " "
                        // has length 1 and is sent.
                        if(inputComment.getText().toString().length() > 0) {
                            getFragmentManager().popBackStack();
                            if(MessageSendInterfaceHandler != null) {
                                MessageSendInterfaceHandler.OKTapped(inputTitle.getText().toString(), inputComment.getText().toString());
                            }
                        }else {
                            // Nothing is popped on this path, so the user can keep typing after
                            // the notice.
                            Utils.showMessage(getActivity(), getString(R.string.notice), getString(R.string.input_location_label));
                        }
                    }
                }
        );
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return v;
    }


    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.2f;
        // Width is 4/5 of the display, multiplied first so 1080 gives 864; the height is left as
        // it was.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() * 4/5;
        window.setAttributes(params); // This makes your settings in above to take an action

        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

}
