// Stand-in for RobotoCalendarView (com.solvanor.robotocalendar, a month-calendar UI library), which no package
// registry serves. A small working replacement with only the members the app calls. It builds its views in
// code: the resource ids in the committed com.solvanor.robotocalendarlibrary.R are the library's own and do
// not match the app's resource table, so they are not used here.
package com.solvanor.robotocalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar: a title row with left and right arrows, a row of weekday names and a 6 x 7 grid of
 * day cells. initializeCalendar shows a month and clears the marks; the mark methods then highlight
 * days of that month. Tapping a day or an arrow only tells the listener; the host moves the month by
 * calling initializeCalendar again.
 */
public class RobotoCalendarView extends LinearLayout {

    public interface RobotoCalendarListener {
        void onDateSelected(Date date);

        void onRightButtonClick();

        void onLeftButtonClick();
    }

    private static final int TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);
    private static final int WEEKDAY_COLOR = Color.rgb(0x88, 0x88, 0x88);
    private static final int EVENT_COLOR = Color.rgb(0x2B, 0x8B, 0xD8);
    private static final int TASK_COLOR = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int EVENT_AND_TASK_COLOR = Color.rgb(0xE5, 0x39, 0x35);
    private static final int CURRENT_DAY_COLOR = Color.rgb(0x2B, 0x8B, 0xD8);

    private final TextView titleView;
    private final TextView[] weekdayViews = new TextView[7];
    private final TextView[] dayViews = new TextView[42];
    /** Per cell: day of month shown (0 = empty cell), event mark, task mark, current day. */
    private final int[] dayOfMonth = new int[42];
    private final boolean[] eventMarked = new boolean[42];
    private final boolean[] taskMarked = new boolean[42];
    private final boolean[] currentDay = new boolean[42];

    private Calendar shownMonth;
    private RobotoCalendarListener listener;

    public RobotoCalendarView(Context context) {
        this(context, null);
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView leftButton = arrow("\u2039");
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(TEXT_COLOR);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TextView rightButton = arrow("\u203A");
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
        titleRow.addView(leftButton, new LayoutParams(dp(48), dp(48)));
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleRow.addView(rightButton, new LayoutParams(dp(48), dp(48)));
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekdayRow = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            weekdayViews[i] = new TextView(context);
            weekdayViews[i].setGravity(Gravity.CENTER);
            weekdayViews[i].setTextColor(WEEKDAY_COLOR);
            weekdayViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            weekdayRow.addView(weekdayViews[i], new LayoutParams(0, dp(24), 1));
        }
        addView(weekdayRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final int index = row * 7 + col;
                TextView day = new TextView(context);
                day.setGravity(Gravity.CENTER);
                day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                day.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && dayOfMonth[index] != 0) {
                            listener.onDateSelected(dateOfCell(index));
                        }
                    }
                });
                dayViews[index] = day;
                week.addView(day, new LayoutParams(0, dp(40), 1));
            }
            addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        initializeCalendar(Calendar.getInstance(Locale.getDefault()));
    }

    private TextView arrow(String text) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setGravity(Gravity.CENTER);
        arrow.setTextColor(TEXT_COLOR);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        return arrow;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the month of the given calendar, weeks starting on its first day of week, and clears all marks.
     */
    public void initializeCalendar(Calendar calendar) {
        shownMonth = (Calendar) calendar.clone();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        shownMonth.set(Calendar.HOUR_OF_DAY, 0);
        shownMonth.set(Calendar.MINUTE, 0);
        shownMonth.set(Calendar.SECOND, 0);
        shownMonth.set(Calendar.MILLISECOND, 0);

        titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shownMonth.getTime()));

        String[] weekdayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int firstDayOfWeek = shownMonth.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // Calendar.SUNDAY is 1 and Calendar.SATURDAY 7.
            weekdayViews[i].setText(weekdayNames[(firstDayOfWeek - 1 + i) % 7 + 1]);
        }

        int offset = (shownMonth.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int daysInMonth = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayViews.length; i++) {
            int day = i - offset + 1;
            dayOfMonth[i] = day >= 1 && day <= daysInMonth ? day : 0;
            eventMarked[i] = false;
            taskMarked[i] = false;
            currentDay[i] = false;
            dayViews[i].setText(dayOfMonth[i] == 0 ? "" : String.valueOf(day));
            dayViews[i].setClickable(dayOfMonth[i] != 0);
            refreshCell(i);
        }
    }

    /**
     * Rings the given day when it lies in the month shown; only one day is current at a time.
     */
    public void markDayAsCurrentDay(Date date) {
        int cell = cellOf(date);
        for (int i = 0; i < currentDay.length; i++) {
            boolean current = i == cell;
            if (currentDay[i] != current) {
                currentDay[i] = current;
                refreshCell(i);
            }
        }
    }

    /**
     * Marks each listed day of the month shown as having an event. Days of other months are ignored.
     */
    public void markDaysAsSelectedDayForEvents(List<Date> dates) {
        mark(dates, true, false);
    }

    /**
     * Marks each listed day of the month shown as having a task. Days of other months are ignored.
     */
    public void markDaysAsSelectedDayForTasks(List<Date> dates) {
        mark(dates, false, true);
    }

    /**
     * Marks each listed day of the month shown as having both an event and a task.
     */
    public void markDaysAsSelectedDayForEventAndTasks(List<Date> dates) {
        mark(dates, true, true);
    }

    private void mark(List<Date> dates, boolean event, boolean task) {
        for (Date date : dates) {
            int cell = cellOf(date);
            if (cell >= 0) {
                eventMarked[cell] |= event;
                taskMarked[cell] |= task;
                refreshCell(cell);
            }
        }
    }

    /**
     * The cell showing the given date, or -1 when the date is not in the month shown.
     */
    private int cellOf(Date date) {
        Calendar c = (Calendar) shownMonth.clone();
        c.setTime(date);
        if (c.get(Calendar.YEAR) != shownMonth.get(Calendar.YEAR)
                || c.get(Calendar.MONTH) != shownMonth.get(Calendar.MONTH)) {
            return -1;
        }
        int day = c.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayOfMonth.length; i++) {
            if (dayOfMonth[i] == day) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new Date at midnight of the cell's day.
     */
    private Date dateOfCell(int index) {
        Calendar c = (Calendar) shownMonth.clone();
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth[index]);
        return c.getTime();
    }

    private void refreshCell(int index) {
        TextView view = dayViews[index];
        int fill = 0;
        if (eventMarked[index] && taskMarked[index]) {
            fill = EVENT_AND_TASK_COLOR;
        } else if (eventMarked[index]) {
            fill = EVENT_COLOR;
        } else if (taskMarked[index]) {
            fill = TASK_COLOR;
        }
        if (fill == 0 && !currentDay[index]) {
            view.setBackground(null);
        } else {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(fill);
            if (currentDay[index]) {
                circle.setStroke(dp(2), fill == 0 ? CURRENT_DAY_COLOR : TEXT_COLOR);
            }
            view.setBackground(circle);
        }
        view.setTextColor(fill == 0 ? TEXT_COLOR : Color.WHITE);
        view.setTypeface(currentDay[index] ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
