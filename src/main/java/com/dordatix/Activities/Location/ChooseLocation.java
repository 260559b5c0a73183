/*
 * Builds an AlertDialog around a single-line EditText made in code and forwards the outcome to a
 * handler set from outside. Both the negative button and onCancel call CancelTapped. OK calls
 * OKTapped with the text exactly as typed, without trimming.
 */
package com.dordatix.Activities.Location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.dordatix.R;

/**
 * Text entry dialog for the description of a saved location. OK passes the typed text (possibly
 * empty) to the handler; Cancel or Back reports a cancel.
 */
public class ChooseLocation extends DialogFragment {

    public interface ChooseLocationInterface {
        void OKTapped(String title);
        void CancelTapped();
    }

    /**
     * Not kept in the fragment's saved state; every callback checks it for null, so with no
     * handler the dialog just closes.
     */
    private ChooseLocationInterface chooseLocationInterfaceHandler;

    public void setChooseLocationInterfaceHandler(ChooseLocationInterface handler) {
        this.chooseLocationInterfaceHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the OK listener can read its text when tapped; it is the dialog's only content
        // view.
        final EditText descriptionEdit = new EditText(getActivity());
        descriptionEdit.setHint(R.string.location_description_hint);
        descriptionEdit.setSingleLine(true);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.location_description_title)
                .setView(descriptionEdit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (chooseLocationInterfaceHandler != null) {
                            chooseLocationInterfaceHandler.OKTapped(descriptionEdit.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (chooseLocationInterfaceHandler != null) {
                            // The button dismisses rather than cancels the dialog, so onCancel
                            // does not also run and CancelTapped fires once. Back or a touch
                            // outside goes through onCancel below.
                            chooseLocationInterfaceHandler.CancelTapped();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (chooseLocationInterfaceHandler != null) {
            chooseLocationInterfaceHandler.CancelTapped();
        }
    }
}
