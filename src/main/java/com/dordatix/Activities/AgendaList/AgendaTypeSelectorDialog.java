/*
 * Builds a five-row list dialog and maps the index of the tapped row to one callback on a handler
 * set from outside. The handler must be set before a tap for the tap to do anything; with none
 * set, a tap only closes the dialog.
 */
package com.dordatix.Activities.AgendaList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dordatix.R;

/**
 * Lets the user switch between the app's main lists: contacts, invitations, calendar, agenda and
 * archive. Each choice closes the dialog and calls the matching handler method.
 */
public class AgendaTypeSelectorDialog extends DialogFragment {

    public interface AgendaTypeSelectorDialogInterface {
        void contactButtonTapped();
        void inviteButtonTapped();
        void calendarButtonTapped();
        void agendaButtonTapped();
        void archiveButtonTapped();
    }

    /**
     * Held in a plain field and not saved with the fragment's state, so a dialog recreated by the
     * system has no handler until one is set again.
     */
    private AgendaTypeSelectorDialogInterface agendaTypeSelectorDialogInterfaceHandler;

    public void setAgendaTypeSelectorDialogInterfaceHandler(AgendaTypeSelectorDialogInterface handler) {
        this.agendaTypeSelectorDialogInterfaceHandler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order of the rows is the order of the cases below.
        String[] choices = {
                getString(R.string.agenda_type_contacts_label),
                getString(R.string.agenda_type_invite_label),
                getString(R.string.agenda_type_calendar_label),
                getString(R.string.agenda_type_agenda_label),
                getString(R.string.agenda_type_archive_label)
        };
        return new AlertDialog.Builder(getActivity())
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes a setItems list on any tap, so this early return
                        // still dismisses the dialog.
                        if (agendaTypeSelectorDialogInterfaceHandler == null) {
                            return;
                        }
                        // which is the row index: 0 contacts, 1 invite, 2 calendar, 3 agenda and 4
                        // archive. An index outside 0..4 calls nothing.
                        switch (which) {
                            case 0:
                                agendaTypeSelectorDialogInterfaceHandler.contactButtonTapped();
                                break;
                            case 1:
                                agendaTypeSelectorDialogInterfaceHandler.inviteButtonTapped();
                                break;
                            case 2:
                                agendaTypeSelectorDialogInterfaceHandler.calendarButtonTapped();
                                break;
                            case 3:
                                agendaTypeSelectorDialogInterfaceHandler.agendaButtonTapped();
                                break;
                            case 4:
                                agendaTypeSelectorDialogInterfaceHandler.archiveButtonTapped();
                                break;
                        }
                    }
                })
                .create();
    }
}
