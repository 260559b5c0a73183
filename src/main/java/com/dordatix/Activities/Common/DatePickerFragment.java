/*
 * Shows a DatePickerDialog set to the current date and turns the chosen year, month and day into a
 * Date for a callback that is set beforehand.
 */
package com.dordatix.Activities.Common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date-only picker that opens on today. The picked day (at midnight, local time) goes to the
 * callback; closing without picking calls nothing.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerFragmentCallback {
        void datePicked(Date date);
    }

    private DatePickerFragmentCallback callbackHandler;

    public void setCallbackHandler(DatePickerFragmentCallback callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar picked = Calendar.getInstance();
        // clear() zeroes every field, including hour, minute, second and millisecond, so the Date
        // is the start of that day and not the picked day at the current time.
        picked.clear();
        // The month arrives 0-based from DatePicker, as Calendar.set expects: the fifth day of the
        // third month comes in as month 2 and dayOfMonth 5.
        picked.set(year, month, dayOfMonth);
        if (callbackHandler != null) {
            callbackHandler.datePicked(picked.getTime());
        }
    }
}
