/*
 * Shows a frameless confirmation dialog built from the shared alert layout and reports the user's
 * choice to an optional handler. The right button maps to OkTapped and the left button to
 * CancelTapped. Each button first pops the fragment back stack and then calls the handler if one
 * was set through setDeleteAlertDialogInterfaceHandler.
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

import com.dordatix.R;

public class DeleteAlert extends DialogFragment {

    public interface DeleteAlertDialogInterface {
        public void OkTapped();
        public void CancelTapped();
    }

    /**
     * Null until set; both click listeners check for null, so without a handler a tap only closes
     * the dialog.
     */
    private DeleteAlertDialogInterface deleteAlertDialogInterfaceHandler = null;

    public void setDeleteAlertDialogInterfaceHandler(DeleteAlertDialogInterface deleteAlertDialogInterfaceHandler){
        this.deleteAlertDialogInterfaceHandler = deleteAlertDialogInterfaceHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to run here, before the dialog is created, for the no-frame style and theme
        // to take effect.
        super.onCreate(savedInstanceState);
        // Remove the default background
        setStyle(DialogFragment.STYLE_NO_FRAME,android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dialog_alert, container, false);

        Button deleteButton = (Button)v.findViewById(R.id.dialogRightButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                if(deleteAlertDialogInterfaceHandler != null){
                    deleteAlertDialogInterfaceHandler.OkTapped();
                }
            }
        });

        Button cancelButton = (Button)v.findViewById(R.id.dialogLeftButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                if (deleteAlertDialogInterfaceHandler != null) {
                    deleteAlertDialogInterfaceHandler.CancelTapped();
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
        // Width is six sevenths of the display width in pixels, multiplied before dividing so
        // integer division loses at most a pixel: a 1080 pixel wide display gives 6480 / 7 = 925.
        params.width = window.getWindowManager().getDefaultDisplay().getWidth() * 6  / 7;
        // Height is a fixed 550 pixels, not scaled by screen density.
        params.height = 550;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }
}
