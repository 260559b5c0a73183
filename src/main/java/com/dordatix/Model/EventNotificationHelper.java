/*
 * Maps reminder periods between integer counts, localized string resources and list positions,
 * posts a single reminder notification, and filters event lists for the current time. The period
 * mappers share five values (one, two, three and five HOUR, and DAY), and each falls back to HOUR
 * or to position 0. Each filter builds a new list in input order and leaves the input untouched.
 * The filters combine DateUtils range checks against now with done, event-type, access-type,
 * profile, lock-screen or overlay flags. getIsActiveEvent compares an event's start and end with
 * now after passing all three through Utils' formatter.
 */
package com.dordatix.Model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class EventNotificationHelper {

    /**
     * Periods are plain counts: HOUR is 3600 and DAY is 86400, and the period mappers below
     * recognise only 1, 2, 3 and 5 times HOUR plus DAY.
     */
    private static final Integer MINUTE = 60;
    private static final Integer HOUR = 60*60;
    private static final Integer DAY = 24*HOUR;

    /**
     * Returns the string resource for a period, or the _1h resource for any other value; for
     * example 4*HOUR (14400) yields _1h. A null period passes the HOUR.equals test but is unboxed
     * by the 2*HOUR comparison, so callers must pass a non-null value.
     */
    public static String NotificationPeriodToString(Context context, Integer period)
    {
        String stringReturn;

        stringReturn = context.getString(R.string._1h);
        // The later == tests compare against an int, so period is unboxed and compared by value,
        // not by Integer identity.
        if(HOUR.equals(period))
            stringReturn = context.getString(R.string._1h);
        else if(period == 2*HOUR)
            stringReturn = context.getString(R.string._2h);
        else if(period == 3*HOUR)
            stringReturn = context.getString(R.string._3h);
        else if(period == 5*HOUR)
            stringReturn = context.getString(R.string._5h);
        else if(DAY.equals(period))
            stringReturn = context.getString(R.string._1d);

        return stringReturn;
    }

    /**
     * Inverse of NotificationPeriodToString: it compares the text with each resource in turn, so
     * the _3h text gives 3*HOUR = 10800 and unmatched text gives HOUR. periodString must be
     * non-null because equals is called on it.
     */
    public static Integer NotificationPeriodFromString(Context context,String periodString)
    {
        Integer intReturn;

        intReturn = HOUR;
        if(periodString.equals(context.getString(R.string._1h)))
            intReturn = HOUR;
        else if(periodString.equals(context.getString(R.string._2h)))
            intReturn = 2*HOUR;
        else if(periodString.equals(context.getString(R.string._3h)))
            intReturn = 3*HOUR;
        else if(periodString.equals(context.getString(R.string._5h)))
            intReturn = 5*HOUR;
        else if(periodString.equals(context.getString(R.string._1d)))
            intReturn = DAY;

        return intReturn;
    }

    /**
     * Uses only the first entry of the event's period list; a null or empty list gives the _1h
     * resource.
     */
    public static String NotificationStringFromEvent(Context context,Event event){

        String stringReturn;
        stringReturn = context.getString(R.string._1h);
        if(event.getNotificationsPeriod() != null && event.getNotificationsPeriod().size() != 0){
            Integer period = event.getNotificationsPeriod().get(0);
            stringReturn = NotificationPeriodToString(context,period);
        }
        return  stringReturn;
    }

    /**
     * Returns index 0 to 4 for the first period, in the order HOUR, 2*HOUR, 3*HOUR, 5*HOUR, DAY,
     * which is the same order the string mappers use. A missing, empty or unknown period gives 0,
     * which is also HOUR's index.
     */
    public static Integer NotificationSpinnerPosition(Context context,Event event){
        Integer intReturn;
        intReturn = 0;
        if(event.getNotificationsPeriod() != null && event.getNotificationsPeriod().size() != 0){
            Integer period = event.getNotificationsPeriod().get(0);
            if(HOUR.equals(period))
                intReturn = 0;
            else if(period == 2*HOUR)
                intReturn = 1;
            else if(period == 3*HOUR)
                intReturn = 2;
            else if(period == 5*HOUR)
                intReturn = 3;
            else if(DAY.equals(period))
                intReturn = 4;
        }
        return  intReturn;
    }

    /**
     * Wraps the parsed period in a one-element list, the shape that NotificationStringFromEvent
     * and NotificationSpinnerPosition read, where only index 0 matters.
     */
    public static ArrayList<Integer> NotificationPeriodListFromString(Context context, String periodString){
        ArrayList<Integer> periodList = new ArrayList<Integer>();
        Integer intNotification = NotificationPeriodFromString(context,periodString);
        periodList.add(intNotification);
        return periodList;
    }

    /**
     * Posts one notification for the given events. Exactly one event opens AgendaItemActivity with
     * its object id as an extra and shows the event's name. Any other size, including zero, opens
     * AgendaActivity with a count message such as "You have 3 new events".
     */
    public static void show(Context context ,ArrayList<Event> list)
    {
        Intent resultIntent;
        String smsg = "";
        if(list.size() == 1)
        {
            resultIntent = new Intent(context, AgendaItemActivity.class);
            resultIntent.putExtra(Event.ObjectIDKey, list.get(0).getObjectId());
            smsg = list.get(0).getName();
        }
        else
        {
            resultIntent = new Intent(context, AgendaActivity.class);
            smsg = "You have "+list.size()+" new events";
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.dordatix_logo_small)
                        .setContentTitle("Dordatix event reminder")
                        .setContentText(smsg);

        // In both cases the back stack is built from AgendaItemActivity's declared parents, and
        // the chosen intent is pushed on top of it.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(AgendaItemActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call and
        // replaces its extras, so the tap target always follows the latest call.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        // Notification id 0 is fixed, so each call replaces the previous reminder instead of
        // adding another.
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
        mNotificationManager.notify(0, mBuilder.build());

    }

    /**
     * Keeps events whose start, at the formatter's precision, is not later than now, that the
     * DateUtils AfterDate check accepts for the current time, that are not done (null counts as
     * not done) and whose lock-screen flag is set. FINANCE events go through the finance variant
     * of the DateUtils check.
     */
    public  static ArrayList<Event> FutureEventsAndTasksForLockScreen (ArrayList<Event> PeopleList) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            Date CurrentDate = new Date();
            Date startDate =  event.getStartDate();
            try {
                // Formatting and parsing back drops whatever the formatter does not print, so
                // start and now are compared at the same precision. If the first parse throws,
                // both keep their full values and only the stack trace is printed.
                startDate = Utils.getDateFormatter().parse(Utils.getDateFormatter().format(startDate));
                CurrentDate = Utils.getDateFormatter().parse(Utils.getDateFormatter().format(CurrentDate));} catch (ParseException e) {
                e.printStackTrace();
            }
            // Items that start later than now, at that precision, never reach the range checks.
            if(startDate.getTime() <=CurrentDate.getTime()) {
                if(event.getTaskCategoryType() == Event.TaskCategoryType.FINANCE) {
                    if(DateUtils.agendaItemApplyForDateForFinance(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                        if (event.getDone() == null || event.getDone() == false)
                            if(event.getLockScreen())
                                tempList.add(event);
                }else {
                    if (DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                        if (event.getDone() == null || event.getDone() == false)
                            if (event.getLockScreen())
                                tempList.add(event);
                }
            }
        }
        return tempList;
    }

    /**
     * Keeps every not-done item that the DateUtils AfterDate check accepts for now. Items whose
     * category equals TaskCategoryType.fromInt(2) use the finance variant; all others use the
     * general check.
     */
    public  static ArrayList<Event> FutureEventAndTasks (ArrayList<Event> PeopleList) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            if(event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2))
            {
                if(DateUtils.agendaItemApplyForDateForFinance(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                    if(event.getDone() == null || event.getDone() == false)
                        tempList.add(event);
            }
            else
            {
                if(DateUtils.agendaItemApplyForDate(event, new Date() , DateUtils.DateRangeMode.AfterDate))
                    if(event.getDone() == null || event.getDone() == false)
                        tempList.add(event);
            }

        }
        return tempList;
    }

    /**
     * Keeps not-done items accepted by the general AfterDate check whose event type is true. There
     * is no category split here, so every item uses the general check.
     */
    public  static ArrayList<Event> FutureEvents (ArrayList<Event> PeopleList) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            if(DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                if(event.getDone() == null || event.getDone() == false)
                    if(event.getEventType() == true)
                        tempList.add(event);
        }
        return tempList;
    }

    /**
     * Keeps not-done items accepted by the general AfterDate check whose access type matches
     * accessType. Unlike the one-argument FutureEventAndTasks, it never uses the finance variant.
     */
    public  static ArrayList<Event> FutureEventAndTasks (ArrayList<Event> PeopleList, Event.EventAccessType accessType) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            if(DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                if(event.getDone() == null || event.getDone() == false)
                    if(accessType == event.getEventAccessType())
                        tempList.add(event);
        }
        return tempList;
    }

    /**
     * Combines both filters: the item must be not done, pass the general AfterDate check, match
     * accessType and have event type true.
     */
    public  static ArrayList<Event> FutureEvents (ArrayList<Event> PeopleList,Event.EventAccessType accessType) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            if(DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                if(event.getDone() == null || event.getDone() == false)
                    if(accessType == event.getEventAccessType())
                        if(event.getEventType() == true)
                            tempList.add(event);
        }
        return tempList;
    }

    /**
     * Mirror of FutureEventAndTasks that keeps only items whose event type is false, with the same
     * fromInt(2) split between the finance and general date checks.
     */
    public  static ArrayList<Event> FutureTasks (ArrayList<Event> PeopleList) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            if(event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2))
            {
                if(DateUtils.agendaItemApplyForDateForFinance(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                    if(event.getDone() == null || event.getDone() == false)
                        if(event.getEventType() == false)
                            tempList.add(event);
            }
            else
            {
                if(DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                    if(event.getDone() == null || event.getDone() == false)
                        if(event.getEventType() == false)
                            tempList.add(event);
            }

        }
        return tempList;
    }

    /**
     * Same as FutureTasks, but also requires the item's access type to equal accessType.
     */
    public  static ArrayList<Event> FutureTasks (ArrayList<Event> PeopleList,Event.EventAccessType accessType) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            if(event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2))
            {
                if(DateUtils.agendaItemApplyForDateForFinance(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                    if(event.getDone() == null || event.getDone() == false)
                        if(accessType == event.getEventAccessType())
                            if(event.getEventType() == false)
                                tempList.add(event);
            }
            else
            {
                if(DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                    if(event.getDone() == null || event.getDone() == false)
                        if(accessType == event.getEventAccessType())
                            if(event.getEventType() == false)
                                tempList.add(event);
            }

        }
        return tempList;
    }

    /**
     * Keeps items the BeforeDate check accepts for now that have event type true. Done state is
     * not tested, so finished and unfinished past items are both kept.
     */
    public static ArrayList<Event> PastEvents (ArrayList<Event> PeopleList) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            if(DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.BeforeDate))
                if(event.getEventType() == true)
                    tempList.add(event);

        }
        return tempList;
    }

    /**
     * Same as PastEvents but for event type false.
     */
    public static ArrayList<Event> PastTasks (ArrayList<Event> PeopleList) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            if(DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.BeforeDate))
                if(event.getEventType() == false)
                    tempList.add(event);

        }
        return tempList;
    }
    /**
     * Keeps events with the text-overlay flag whose start is not later than now. No done, type,
     * end or DateUtils range test applies, so overlay events stay in the result indefinitely once
     * started.
     */
    public static ArrayList<Event> WallPaperEventAndTasks (ArrayList<Event> PeopleList) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            Date CurrentDate = new Date();
            Date startDate =  event.getStartDate();
            try {
                // Both dates go through the same print-then-parse pair, so they are compared on
                // equal terms. If a parse throws, the stack trace is printed and whichever dates
                // were left unchanged are compared.
                startDate = Utils.getDateFormatterFortime().parse(Utils.getDateFormatter().format(startDate));
                CurrentDate = Utils.getDateFormatterFortime().parse(Utils.getDateFormatter().format(CurrentDate));} catch (ParseException e) {
                e.printStackTrace();
            }
            if(startDate.getTime() <=CurrentDate.getTime()) {
                if(event.isShowTextOverlay())
                    tempList.add(event);                }
        }
        return tempList;
    }

    /**
     * Keeps future profile items with event type true: not done, accepted by AfterDate (the
     * finance variant for the fromInt(2) category), profile flag true and access type equal to
     * accessType.
     */
    public  static ArrayList<Event> ProfileFutureEvents (ArrayList<Event> PeopleList , Event.EventAccessType accessType) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            if(event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2))
            {
                if(DateUtils.agendaItemApplyForDateForFinance(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                    if(event.getDone() == null || event.getDone() == false)
                        if(true == event.getProfile())
                            if(event.getEventType() == true)
                                if(accessType ==  event.getEventAccessType())
                                    tempList.add(event);
            }
            else
            {
                if(DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                    if(event.getDone() == null || event.getDone() == false)
                        if(true == event.getProfile())
                            if(event.getEventType() == true)
                                if(accessType ==  event.getEventAccessType())
                                    tempList.add(event);
            }

        }
        return tempList;
    }


    /**
     * Same as ProfileFutureEvents but keeps items with event type false.
     */
    public  static ArrayList<Event> ProfileFutureTasks (ArrayList<Event> PeopleList, Event.EventAccessType accessType) {
        ArrayList<Event> tempList= new ArrayList<Event>();
        for (Event event : PeopleList)
        {
            if(event.getTaskCategoryType() == Event.TaskCategoryType.fromInt(2))
            {
                if(DateUtils.agendaItemApplyForDateForFinance(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                    if(event.getDone() == null || event.getDone() == false)
                        if(true == event.getProfile())
                            if(event.getEventType() == false)
                                if(accessType ==  event.getEventAccessType())
                                    tempList.add(event);
            }
            else
            {
                if(DateUtils.agendaItemApplyForDate(event, new Date(), DateUtils.DateRangeMode.AfterDate))
                    if(event.getDone() == null || event.getDone() == false)
                        if(true == event.getProfile())
                            if(event.getEventType() == false)
                                if(accessType ==  event.getEventAccessType())
                                    tempList.add(event);
            }

        }
        return tempList;
    }
    /**
     * Returns true when now lies between start and end, with all three truncated by the formatter.
     * A ParseException, or an equal-end case whose hours and minutes fall outside the window,
     * returns false.
     */
    public static Boolean getIsActiveEvent (Event event)
    {

        Date startDate = event.getStartDate();
        Date endDate =  event.getEndDate();

        Date currentDate =  new Date();

        try {
            // All three dates go through the same formatter so their getTime values compare at one
            // precision. An exception from any of them skips every check below.
            startDate = Utils.getDateFormatter().parse(Utils.getDateFormatter().format(startDate));
            endDate = Utils.getDateFormatter().parse(Utils.getDateFormatter().format(endDate));
            currentDate = Utils.getDateFormatter().parse(Utils.getDateFormatter().format(currentDate));

            // A start later than now means not yet active, whatever the end is.
            if(startDate.getTime() > currentDate.getTime()) {
                return false;
            }

            // Now is not before start and is strictly before end, so the event is active.
            if(currentDate.getTime() < (endDate.getTime())) {
                return true;
            }

            // Past the end at formatter precision is no longer active.
            if(currentDate.getTime() > endDate.getTime()) {
                return false;
            }

            // Reached only when now equals end at formatter precision. From here the
            // local-time hours and minutes decide. Example: start 09:30, end 11:15, now 11:10
            // gives hour 11 > 9 and 11 <= 11, then minute 10 <= 15, so true.
            if (!(currentDate.getHours() < startDate.getHours() || currentDate.getHours() > endDate.getHours()))
            {
                // Start, now and end share one hour, so the minutes must lie between start's and
                // end's. For example, start 09:30, end 09:45 and now 09:50 gives 50 > 45, so
                // false.
                if (currentDate.getHours() == startDate.getHours() && currentDate.getHours() == endDate.getHours())
                {
                    if (currentDate.getMinutes() >= startDate.getMinutes() && currentDate.getMinutes() <= endDate.getMinutes())
                        return true;
                    else
                        return false;
                }
                else if (currentDate.getHours() == startDate.getHours() && currentDate.getHours() < endDate.getHours())
                {
                    // Now is in start's hour and end falls in a later hour, so only start's
                    // minutes bound it. For example, start 09:30 with now 09:20 gives false.
                    if (currentDate.getMinutes() >= startDate.getMinutes())
                        return true;
                    else
                        return false;
                }
                else  if( currentDate.getHours() > startDate.getHours() && currentDate.getHours() < endDate.getHours())
                {
                    // Now's hour lies strictly between the start and end hours, so minutes do not
                    // matter.
                    return true;
                }else  if( currentDate.getHours() > startDate.getHours() && currentDate.getHours() <= endDate.getHours())
                {
                    // Now is in end's hour and after start's hour, so only end's minutes bound it.
                    if(currentDate.getMinutes() <= endDate.getMinutes())
                        return  true;
                    else return false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached after a ParseException, or when now's hour lies outside the range from start's
        // hour to end's hour.
        return false;
    }
}
