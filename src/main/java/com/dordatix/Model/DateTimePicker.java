/*
 * Builds a date picker and a time picker in code, stacks them in a scrolling vertical layout
 * inside an AlertDialog, and reports the result to a listener. One Calendar is the shared state:
 * setDate seeds it and showDialog reads it to set both pickers. OK writes the picked values back
 * into it, and reportSet derives every listener argument from it. setDate and set24HourFormat take
 * effect only on the next showDialog, so they must be called before it.
 */
package com.dordatix.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a date picker above a time picker. OK reports the chosen moment (seconds zero) to
 * the listener with its parts spelled out; Cancel or Back calls onCancel.
 */
public class DateTimePicker {

    public interface ICustomDateTimeListener {
        /**
         * monthNumber is 0-based (Calendar.MONTH); hour12 runs 1..12.
         */
        void onSet(Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
                   String monthShortName, int monthNumber, int date, String weekDayFullName,
                   String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM);

        void onCancel();
    }

    private final Activity activity;
    private final ICustomDateTimeListener listener;
    /**
     * Seeds the pickers and takes the chosen moment on OK, so a second showDialog on the same
     * instance opens on the last chosen value.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Changes only how the time picker shows hours; both hour24 and hour12 are reported either
     * way.
     */
    private boolean is24HourView = false;

    public DateTimePicker(Activity activity, ICustomDateTimeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The moment the pickers open on (default: now).
     */
    public void setDate(Date date) {
        // Only the moment is read from date, so later changes to that Date object don't reach the
        // calendar.
        calendar.setTime(date);
    }

    public void set24HourFormat(boolean is24HourFormat) {
        is24HourView = is24HourFormat;
    }

    public void showDialog() {
        final DatePicker datePicker = new DatePicker(activity);
        datePicker.setCalendarViewShown(false);
        // No change listener: the values are read only when OK is tapped.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout pickers = new LinearLayout(activity);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(pickers);

        new AlertDialog.Builder(activity)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits a value still being typed into a picker field.
                        datePicker.clearFocus();
                        timePicker.clearFocus();
                        // Seconds are set to 0 here and milliseconds on the next line, so nothing
                        // is left over from the moment the Calendar was created.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        reportSet();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss(), so the cancel listener below runs and
                        // listener.onCancel fires for this button as well as for Back.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    private void reportSet() {
        if (listener == null) {
            return;
        }
        Date selected = calendar.getTime();
        // Calendar.HOUR runs 0..11, with 0 for both noon and midnight, and is mapped to 12 below.
        // Example: 00:30 gives hour24 0, hour12 12 and AM; 13:05 gives hour24 13, hour12 1 and PM.
        int hour12 = calendar.get(Calendar.HOUR);
        // A clone is passed so the listener can change its copy without moving this picker's
        // calendar. Month and weekday names come from SimpleDateFormat in the default locale.
        listener.onSet((Calendar) calendar.clone(), selected,
                calendar.get(Calendar.YEAR),
                new SimpleDateFormat("MMMM").format(selected),
                new SimpleDateFormat("MMM").format(selected),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                new SimpleDateFormat("EEEE").format(selected),
                new SimpleDateFormat("EEE").format(selected),
                calendar.get(Calendar.HOUR_OF_DAY),
                hour12 == 0 ? 12 : hour12,
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
    }
}
