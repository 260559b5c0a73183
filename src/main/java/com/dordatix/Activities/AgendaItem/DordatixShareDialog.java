/*
 * Reuses the alert layout as a share prompt: it retitles the dialog, hides the body title and
 * shows an editable text field for a message. The right button passes the typed text to the
 * handler's OkTapped, and the left button calls CancelTapped. Both pop the fragment back stack
 * before notifying. A handler set through setShareDialogInterfaceHandler is optional; without one,
 * taps only close the dialog.
 */
package com.dordatix.Activities.AgendaItem;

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
import android.widget.Toast;

import com.dordatix.R;

public class DordatixShareDialog extends DialogFragment {

    public interface ShareDialogInterface {
        public void OkTapped(String messageText);

        public void CancelTapped();
    }

    private ShareDialogInterface ShareDialogInterfaceHandler = null;

    public void setShareDialogInterfaceHandler(ShareDialogInterface ShareDialogInterfaceHandler){
        this.ShareDialogInterfaceHandler = ShareDialogInterfaceHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove the default background
        setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dialog_alert, container, false);

        TextView dialogTitle = (TextView)v.findViewById(R.id.dialogTitle);
        dialogTitle.setText(getString(R.string.share_dialog_title));

        TextView dialogBodyTitle = (TextView)v.findViewById(R.id.dialogBodyTitle);
        dialogBodyTitle.setVisibility(View.GONE);

        // Declared final so the right button's listener can read the typed text at the moment of
        // the tap.
        final EditText dialogBodyTextView = (EditText)v.findViewById(R.id.dialogBodyTextView);
        dialogBodyTextView.setVisibility(View.VISIBLE);

        final Button rightButton = (Button)v.findViewById(R.id.dialogRightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected: the text is not trimmed, so a message of a
                // single space passes. On empty input a toast is shown and the dialog stays open
                // with no callback.
                if (dialogBodyTextView.getText().toString().length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.share_message_empty_message_toast), Toast.LENGTH_SHORT).show();
                } else {
                    // Popped before OkTapped, so the dialog is already off the back stack when the
                    // handler runs; the text is read from the field again for the callback.
                    getFragmentManager().popBackStack();
                    if (ShareDialogInterfaceHandler != null) {
                        ShareDialogInterfaceHandler.OkTapped(dialogBodyTextView.getText().toString());
                    }
                }
            }
        });

        Button leftButton = (Button)v.findViewById(R.id.dialogLeftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                if(ShareDialogInterfaceHandler != null){
                    ShareDialogInterfaceHandler.CancelTapped();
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
        // Uses the same width rule as the delete dialog, for example 1080 * 6 / 7 = 925 pixels,
        // with a fixed height of 600 pixels.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() * 6  / 7;
        params.height = 600;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
