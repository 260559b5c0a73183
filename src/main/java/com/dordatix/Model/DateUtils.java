/*
 * Decides whether an Event applies on a given date, and whether its notification falls within a
 * given window from now. Both apply methods handle a non-repeating event with a range test chosen
 * by DateRangeMode. For a repeating event they first check that the date is not before the start
 * day, then match calendar fields of the start date against getRepeatMode(), passing custom rules
 * to the three validateCustom helpers. EventsStartsInNearNotificationPeriod runs the same helpers
 * against the current date. Weekend days come from DordatixApplication when it supplies them,
 * otherwise Saturday and Sunday.
 */
package com.dordatix.Model;

import android.util.Log;

import com.dordatix.DordatixApplication;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Selects the test for a non-repeating event; for a repeating event only AfterDate changes the
     * outcome, returning true outright, while the other values go on to the repeat rule.
     */
    public enum DateRangeMode {
        ExactTime,
        WholeDay,
        AfterDate,
        BeforeDate
    }

    /**
     * Variant of agendaItemApplyForDate that differs in two places: currentDate is first passed
     * through the Utils formatters, and AfterDate also accepts a date equal to the end date.
     */
    public static boolean agendaItemApplyForDateForFinance(Event agendaItem, Date currentDate, DateRangeMode dateRangeMode){
        try {
            // Formats currentDate with one Utils formatter and parses it with another; on a
            // ParseException the stack trace is printed and currentDate is kept unchanged.
            currentDate = Utils.getDateFormatterFortime().parse(Utils.getDateFormatter().format(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(!agendaItem.isRepeating())
        {
            // WholeDay widens start and end to whole days, AfterDate holds up to the end date,
            // BeforeDate only once the end date has passed, and ExactTime compares milliseconds
            // with both ends inclusive; every DateRangeMode value returns here.
            switch (dateRangeMode) {
                case WholeDay:
                    return DateInRangeForWholeDay(agendaItem.getStartDate(), agendaItem.getEndDate(), currentDate);
                case AfterDate:
                    // compareTo == 0 admits the exact end instant, which the strict before() in
                    // agendaItemApplyForDate leaves out.
                    return (currentDate.compareTo(agendaItem.getEndDate()) == 0) || currentDate.before(agendaItem.getEndDate());
                case BeforeDate:
                    return currentDate.after(agendaItem.getEndDate());
                case ExactTime:
                    return DateInRange(agendaItem.getStartDate(), agendaItem.getEndDate(), currentDate);
            }
        }
        else if (dateRangeMode.equals(DateRangeMode.AfterDate))
            return true;

        // A repeating event has no occurrence on a day before its first one.
        if (!DateInRangeForWholeDay(agendaItem.getStartDate(), currentDate, currentDate))
            return false;

        // From its first day on, a repeating event compares only calendar fields of currentDate
        // with the start date. The end date and time of day are ignored, so DAILY matches any
        // such date.
        Calendar dateCal = Calendar.getInstance();
        Calendar eventCalDate = Calendar.getInstance();
        // Both Calendars use the default time zone and locale, so weekday and day of month come
        // out in local time.
        dateCal.setTime(currentDate);
        eventCalDate.setTime(agendaItem.getStartDate());

        switch (agendaItem.getRepeatMode())
        {
            case DAILY:
                return true;
            case WEEKLY:
                // Example: a start on a Monday matches every later Monday and no other weekday.
                return (dateCal.get(Calendar.DAY_OF_WEEK) != eventCalDate.get(Calendar.DAY_OF_WEEK)) ? false : true ;
            case MONTHLY:
                // Last-day fallback: a start on 31 Jan also matches the last day of February and
                // 30 Apr, while a start on 30 Jan matches nothing in February.
                return ((dateCal.get(Calendar.DAY_OF_MONTH) == eventCalDate.get(Calendar.DAY_OF_MONTH)) || (isLastDayOfMonth(dateCal) && isLastDayOfMonth(eventCalDate))) ? true : false ;
            case ANNUALLY:
                // Same month, then same day or both last days: a start on 29 February also matches
                // 28 February of a non-leap year, since each is its month's last day.
                return ((dateCal.get(Calendar.MONTH) == eventCalDate.get(Calendar.MONTH)) && ((dateCal.get(Calendar.DAY_OF_MONTH) == eventCalDate.get(Calendar.DAY_OF_MONTH)) || (isLastDayOfMonth(dateCal) && isLastDayOfMonth(eventCalDate)))) ? true : false ;
            case CUSTOM_WEEKLY:
                return validateCustomWeekly(agendaItem, dateCal);
            case CUSTOM_MONTHLY_SPECIAL:
                return validateCustomMonthlySpecial(agendaItem, dateCal);
            case CUSTOM_MONTHLY_EACH:
                return validateCustomMonthlyEach(agendaItem, dateCal);
            default:
                // Logs the unexpected mode and falls through to the false below.
                Log.e("REPEAT", "agendaItemApplyForDate(): Unexpected repeatMode = " + agendaItem.getRepeatMode().name());
        }
        return false;
    }

    /**
     * Same rules as agendaItemApplyForDateForFinance, but currentDate is used exactly as given and
     * AfterDate holds only strictly before the end date. Example in WholeDay mode: a non-repeating
     * event from 10:00 on one day to 09:00 the next matches any instant on either day.
     */
    public static boolean agendaItemApplyForDate(Event agendaItem, Date currentDate, DateRangeMode dateRangeMode){

        if(!agendaItem.isRepeating())
        {
            switch (dateRangeMode) {
                case WholeDay:
                    return DateInRangeForWholeDay(agendaItem.getStartDate(), agendaItem.getEndDate(), currentDate);
                case AfterDate:
                    return currentDate.before(agendaItem.getEndDate());
                case BeforeDate:
                    return currentDate.after(agendaItem.getEndDate());
                case ExactTime:
                    return DateInRange(agendaItem.getStartDate(), agendaItem.getEndDate(), currentDate);
            }
        }
        else if (dateRangeMode.equals(DateRangeMode.AfterDate))
            return true;

        // A repeating event has no occurrence on a day before its first one.
        if (!DateInRangeForWholeDay(agendaItem.getStartDate(), currentDate, currentDate))
            return false;

        Calendar dateCal = Calendar.getInstance();
        Calendar eventCalDate = Calendar.getInstance();
        dateCal.setTime(currentDate);
        eventCalDate.setTime(agendaItem.getStartDate());

        switch (agendaItem.getRepeatMode())
        {
            case DAILY:
                return true;
            case WEEKLY:
                return (dateCal.get(Calendar.DAY_OF_WEEK) != eventCalDate.get(Calendar.DAY_OF_WEEK)) ? false : true ;
            case MONTHLY:
                return ((dateCal.get(Calendar.DAY_OF_MONTH) == eventCalDate.get(Calendar.DAY_OF_MONTH)) || (isLastDayOfMonth(dateCal) && isLastDayOfMonth(eventCalDate))) ? true : false ;
            case ANNUALLY:
                return ((dateCal.get(Calendar.MONTH) == eventCalDate.get(Calendar.MONTH)) && ((dateCal.get(Calendar.DAY_OF_MONTH) == eventCalDate.get(Calendar.DAY_OF_MONTH)) || (isLastDayOfMonth(dateCal) && isLastDayOfMonth(eventCalDate)))) ? true : false ;
            case CUSTOM_WEEKLY:
                return validateCustomWeekly(agendaItem, dateCal);
            case CUSTOM_MONTHLY_SPECIAL:
                return validateCustomMonthlySpecial(agendaItem, dateCal);
            case CUSTOM_MONTHLY_EACH:
                return validateCustomMonthlyEach(agendaItem, dateCal);
            default:
                Log.e("REPEAT", "agendaItemApplyForDate(): Unexpected repeatMode = " + agendaItem.getRepeatMode().name());
        }
        return false;
    }

    /**
     * Both bounds are inclusive and compared to the millisecond, so the time of day decides the
     * result.
     */
    private static boolean DateInRange(Date startDate, Date endDate, Date aDate){
        return ((aDate.getTime() >= startDate.getTime()) && (aDate.getTime() <= endDate.getTime()));
    }
    
    /**
     * Widens the range to 00:00:00.000 of the start day and 23:59:59.999 of the end day in the
     * default time zone.
     */
    private static boolean DateInRangeForWholeDay(Date startDate, Date endDate, Date aDate){
        
        // Works on a copy, so the deprecated setters below never change the caller's Date.
        Date startTime = new Date(startDate.getTime());
        startTime.setHours(0);
        startTime.setMinutes(0);
        startTime.setSeconds(0);
        // setSeconds(0) keeps the milliseconds, so subtracting getTime() % 1000 clears them: a
        // copy of 14:05:30.250 ends at 00:00:00.000.
        startTime.setTime(startTime.getTime() - startTime.getTime() % 1000);
        
        Date endTime = new Date(endDate.getTime());
        endTime.setHours(23);
        endTime.setMinutes(59);
        endTime.setSeconds(59);
        // The same trim, then + 999 reaches the day's final millisecond, so an instant at
        // 23:59:59.999 is still inside.
        endTime.setTime(endTime.getTime() - endTime.getTime() % 1000 + 999);
        
        return ((aDate.getTime() >= startTime.getTime()) && (aDate.getTime() <= endTime.getTime()));
    }

    /**
     * MONTH is zero-based (0 = January). February's last day is 28 or 29 depending on the year.
     */
    private static boolean isLastDayOfMonth(Calendar day){
        boolean result;
        switch (day.get(Calendar.MONTH)) {
            case 0: case 2: case 4: case 6: case 7: case 9: case 11:
                result = day.get(Calendar.DAY_OF_MONTH) == 31;
                break;
            case 3: case 5: case 8: case 10:
                result = day.get(Calendar.DAY_OF_MONTH) == 30;
                break;
            case 1:
                // Only February's length varies, so only February asks the Calendar for the
                // month's actual maximum.
                result = day.get(Calendar.DAY_OF_MONTH) == day.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            // Any MONTH value outside 0 to 11 counts as not a last day.
            default:
                result = false;
        }
        return result;
    }

    // day is zero-based (0 = Sunday ... 6 = Saturday)
    static boolean isWeekendDay(int day)
    {
        // A weekend set from DordatixApplication replaces the default; without one, Saturday (6)
        // and Sunday (0) are weekend days. Callers pass Calendar.DAY_OF_WEEK - 1.
        return (DordatixApplication.getWeekendDays() != null) ? DordatixApplication.getWeekendDays().contains(day) : (day == 6 || day == 0);
    }

    /**
     * Chosen days are day-of-month numbers, and 30 also matches the last day of any month. With 30
     * chosen, both 30 and 31 January match, and so does the last day of February. A null or empty list matches
     * nothing.
     */
    private static boolean validateCustomMonthlyEach(Event agendaItem, Calendar dateCal){
        boolean result = false;
        ArrayList<Integer> chosenDays = agendaItem.getExplicitMonthDays();
        if((chosenDays != null) && (!chosenDays.isEmpty()))
        {
            // Boxed, so contains() compares by value against the Integer entries of chosenDays.
            Integer day = dateCal.get(Calendar.DAY_OF_MONTH);
            if(chosenDays.contains(day))
                result = true;
            else if(chosenDays.contains(30))
                result = isLastDayOfMonth(dateCal);
        }
        return result;
    }

    /**
     * Chosen days run from 0 = Sunday to 6 = Saturday, so Calendar's DAY_OF_WEEK (1 = Sunday) is
     * shifted down by one: a Wednesday, 4, is looked up as 3. A null or empty list matches
     * nothing.
     */
    private static boolean validateCustomWeekly(Event agendaItem, Calendar dateCal) {
        boolean result = false;
        ArrayList<Integer> chosenDays = agendaItem.getExplicitWeekDays();
        if((chosenDays != null) && (!chosenDays.isEmpty()))
        {
            Integer day = dateCal.get(Calendar.DAY_OF_WEEK) - 1;
            if(chosenDays.contains(day))
                result = true;
        }
        return result;
    }

    /**
     * Matches the FIRST to FOURTH or LAST occurrence in the month, as given by
     * getPositionInTheMonth(), of a chosen weekday (0 to 6), or of a business day when 8 is
     * chosen. The weekday test runs first; if it does not return true, the business-day test
     * follows. A null or empty chosen list matches nothing.
     */
    private static boolean validateCustomMonthlySpecial(Event agendaItem, Calendar dateCal){
        boolean result = false;
        int currentDay = dateCal.get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK_IN_MONTH counts this weekday's occurrences so far: days 1 to 7 give 1 and
        // days 8 to 14 give 2, so the 10th is the second of its weekday.
        int currentWeek = dateCal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        ArrayList<Integer> chosenDays = agendaItem.getExplicitWeekDays();
        if((chosenDays != null) && (!chosenDays.isEmpty()))
        {
            switch (agendaItem.getPositionInTheMonth())
            {
                case FIRST:
                    if(currentWeek == 1 && chosenDays.contains(currentDay))
                        return true;
                    break;
                case SECOND:
                    if(currentWeek == 2 && chosenDays.contains(currentDay))
                        return true;
                    break;
                case THIRD:
                    if(currentWeek == 3 && chosenDays.contains(currentDay))
                        return true;
                    break;
                case FOURTH:
                    if(currentWeek == 4 && chosenDays.contains(currentDay))
                        return true;
                    break;
                case LAST:
                    // Moves a copy to the last occurrence of this weekday in the same month,
                    // keeping the time of day, so the copy equals dateCal only when dateCal is
                    // that last occurrence; equals also compares zone and other settings, which
                    // both share as Calendar.getInstance() objects.
                    if(chosenDays.contains(currentDay))
                    {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dateCal.getTime());
                        calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, -1);
                        if(dateCal.equals(calendar))
                            return true;
                    }
                    break;
            }
            // 8 stands for "business day"
            if(chosenDays.contains(8))
            {
                // A weekend date is never a business day, whatever the position.
                if(isWeekendDay(currentDay))
                    return false;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateCal.getTime());
                int firstWorkDay = 0;
                int secondWorkDay = 0;
                int thirdWorkDay = 0;
                int fourthWorkDay = 0;
                // Records the day numbers of the month's first four non-weekend days and stops
                // after the fourth. With the default weekend and a month whose 1st is a Saturday,
                // these are 3, 4, 5 and 6.
                for(int i = 1; i < 32; i++){
                    if(fourthWorkDay >=1)
                        break;
                    calendar.set(Calendar.DAY_OF_MONTH, i);
                    if(!isWeekendDay(calendar.get(Calendar.DAY_OF_WEEK)-1)){
                        if(firstWorkDay == 0) firstWorkDay = i;
                        else if(secondWorkDay == 0) secondWorkDay = i;
                        else if(thirdWorkDay == 0) thirdWorkDay = i;
                        else if(fourthWorkDay == 0) fourthWorkDay = i;
                    }
                }
                switch (agendaItem.getPositionInTheMonth())
                {
                    case FIRST:
                        return (dateCal.get(Calendar.DAY_OF_MONTH) == firstWorkDay);
                    case SECOND:
                        return (dateCal.get(Calendar.DAY_OF_MONTH) == secondWorkDay);
                    case THIRD:
                        return (dateCal.get(Calendar.DAY_OF_MONTH) == thirdWorkDay);
                    case FOURTH:
                        return (dateCal.get(Calendar.DAY_OF_MONTH) == fourthWorkDay);
                    // Walks back from the month's last day past weekend days. With the default
                    // weekend, a month ending on a Sunday gives the Friday two days earlier as its
                    // last business day.
                    case LAST:
                        {
                            Calendar calendarTmp = Calendar.getInstance();
                            calendarTmp.setTime(dateCal.getTime());
                            calendarTmp.set(Calendar.DAY_OF_MONTH, calendarTmp.getActualMaximum(Calendar.DAY_OF_MONTH));
                            while(isWeekendDay(calendarTmp.get(Calendar.DAY_OF_WEEK)-1))
                                calendarTmp.add(Calendar.DAY_OF_MONTH, -1);
                            if(dateCal.get(Calendar.DAY_OF_MONTH) == calendarTmp.get(Calendar.DAY_OF_MONTH))
                                return true;
                        }
                }

            }
        }
        return result;
    }

    /**
     * evStartsIn is the time from now to the event's own notification moment, that is its start
     * minus GetEventNotificationPeriod(), taken in milliseconds; the event is near when this is
     * below notificationPeriod. Example: a start 90 minutes away with a 30-minute own period gives
     * 60 minutes, which is near for a notificationPeriod of 61 minutes but not for 60.
     */
    public static boolean EventsStartsInNearNotificationPeriod(Event ev, int notificationPeriod){
        long evStartsIn = 0;
        long evStartTime = ev.getStartDate().getTime();
        long currentTime = new Date().getTime();
        evStartsIn = evStartTime - currentTime - ev.GetEventNotificationPeriod();

        Log.d("DateUtils","evStartsIn " +  evStartsIn + " ,evStartTime "+  evStartTime + " ,currentTime"+  currentTime + " ,eventNotificationPeriod " + ev.GetEventNotificationPeriod());
        // Once a non-repeating event's own notification time has passed this returns true until
        // the event starts.
        if(evStartsIn < 0 && !ev.isRepeating()){
            return currentTime <= evStartTime;
        }
        else{
            if(!ev.isRepeating()) { // simple case. this is not repeating event, just check  is evStartsIn time ok.
                // Strict less-than: a gap exactly equal to notificationPeriod does not count as
                // near yet.
                return evStartsIn < notificationPeriod;
            }
            // Repeating events check the repeat rule against today; once the series has begun,
            // evStartsIn is measured from today's occurrence.
            boolean res = false;
            Calendar dateCal = Calendar.getInstance();
            Calendar eventCalDate = Calendar.getInstance();
            dateCal.setTime(new Date());
            eventCalDate.setTime(ev.getStartDate());
            // The clone keeps the start's time of day and zone, and setting year, month and day
            // from now gives the time of today's occurrence.
            Calendar occurrenceCal = (Calendar) eventCalDate.clone();
            occurrenceCal.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH), dateCal.get(Calendar.DAY_OF_MONTH));
            if(evStartsIn < 0) {
                // Today's occurrence has already begun, so nothing is due today and the repeat
                // rule is not checked.
                if(occurrenceCal.getTimeInMillis() < currentTime)
                    return false;
                evStartsIn = occurrenceCal.getTimeInMillis() - currentTime - ev.GetEventNotificationPeriod();
            }

            // Every case but DAILY checks that today fits the repeat rule, using the same field
            // tests as agendaItemApplyForDate, before the time test; a mode with no case leaves
            // res false.
            switch (ev.getRepeatMode())
            {
                case DAILY:
                    res = evStartsIn < notificationPeriod;
                    break;
                case WEEKLY:
                    res = (dateCal.get(Calendar.DAY_OF_WEEK) != eventCalDate.get(Calendar.DAY_OF_WEEK)) ? false : evStartsIn < notificationPeriod;
                    break;
                case MONTHLY:
                    res = (dateCal.get(Calendar.DAY_OF_MONTH) == eventCalDate.get(Calendar.DAY_OF_MONTH)) ?
                            evStartsIn < notificationPeriod  : ((isLastDayOfMonth(dateCal) && isLastDayOfMonth(eventCalDate)) ? evStartsIn < notificationPeriod  : false);
                    break;
                case ANNUALLY:
                    res = ((dateCal.get(Calendar.MONTH) == eventCalDate.get(Calendar.MONTH)) && (dateCal.get(Calendar.DAY_OF_MONTH) == eventCalDate.get(Calendar.DAY_OF_MONTH))) ?
                            evStartsIn < notificationPeriod : ((dateCal.get(Calendar.MONTH) == eventCalDate.get(Calendar.MONTH) && isLastDayOfMonth(dateCal) && isLastDayOfMonth(eventCalDate)) ? evStartsIn < notificationPeriod : false);
                    break;
                case CUSTOM_WEEKLY:
                    res = (validateCustomWeekly(ev, dateCal)) ? evStartsIn < notificationPeriod : false;
                    break;
                case CUSTOM_MONTHLY_SPECIAL:
                    res = (validateCustomMonthlySpecial(ev, dateCal)) ? evStartsIn < notificationPeriod : false;
                    break;
                case CUSTOM_MONTHLY_EACH:
                    res = (validateCustomMonthlyEach(ev, dateCal)) ? evStartsIn < notificationPeriod : false;
            }
            return res;
        }
    }
}
