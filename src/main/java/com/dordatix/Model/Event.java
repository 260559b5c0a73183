/*
 * Models one agenda entry, either an event or a task, as a Parse object whose stored fields live
 * in the ParseObject key-value map, written by put() in each setter and read back with Parse's
 * typed getters. Choices such as access type, category, repeat mode and position in the month are
 * stored as ints and turned back into enum constants by indexing each enum's cached values array.
 * The constructor overloads fill fields through the setters and never save anything themselves.
 * getRepeatDescription and its three private helpers turn the repeat settings into localized text
 * using labels from the application context. Image and media bytes and the selection and
 * activation flags are plain Java fields, so they are not part of the stored map.
 */
package com.dordatix.Model;

import android.content.Context;

import com.dordatix.DordatixApplication;
import com.dordatix.R;
import com.crashlytics.android.Crashlytics;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The annotation gives the Parse class name under which instances of this subclass are stored and
 * queried.
 */
@ParseClassName("AGENDA_ITEM_KEY")
public class Event extends ParseObject {

    public static String ObjectIDKey = "ObjectIDKey";

    public static String StartDateKey = "StartDateKey";

    /**
     * Raw media bytes held only in this Java field, never put into the Parse map, so an instance
     * that Parse builds from stored data starts with null here.
     */
    private byte[] mediaByteArray;

    /**
     * Image bytes kept in memory only, like mediaByteArray; constructors that take a byte array
     * assign it directly instead of going through a setter.
     */
    private byte[] imageByteArray = null;


    /**
     * In-memory selection flag, false by default; it is not written with put(), so each new
     * instance starts unselected.
     */
    private Boolean isSelected = false;
    /**
     * Returns the in-memory activation flag declared below; like isSelected, it never reaches the
     * Parse map.
     */
    public Boolean getIsActived() {
        return isActived;
    }

    /**
     * The parameter is named isSelected, but the value goes only to isActived; getIsSelected is
     * unaffected.
     */
    public void setIsActived(Boolean isSelected) {
        this.isActived = isSelected;
    }

    private Boolean isActived = false;


    public Boolean getIsSelected() {
        return isSelected;
    }
    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * The Parse SDK needs a public no-argument constructor to build subclass instances when it
     * loads stored objects; all fields then come from the map.
     */
    public Event() {

    }

    /**
     * Raw int with no range check; a key that was never set reads as 0 through Parse's getInt.
     */
    public int getMediaMode() {
       return getInt("mediaMode");
    }

    public void setMediaMode(int mediaMode) {
        put("mediaMode", mediaMode);
    }


    /**
     * Guest count stored as an int; it is set by the constructors that take invitedGuests and
     * reads 0 when absent.
     */
    public int getInvitedGuests() {
        return getInt("invitedGuests");
    }

    public void setInvitedGuests(int invitedGuests) {
        put("invitedGuests", invitedGuests);
    }

    /**
     * Builds "<repeat label> <mode text>", for example repeating true with WEEKLY gives the repeat
     * label, a space and the localized weekly label. The three custom modes hand off to a helper
     * that adds its own mode word, a newline and the chosen days. An unknown or non-repeating
     * setup yields an empty string.
     */
    public String getRepeatDescription()
    {
        // The repeating flag and the mode are stored under separate keys, so both are checked; a
        // repeating entry whose mode reads back as NONE (the value for a missing key) still yields
        // no text.
        if (!isRepeating() || getRepeatMode() == RepeatMode.NONE) return "";

        // The labels come from the application context, so the text follows the device locale, and
        // that context must already be available when this runs.
        Context cntxt  = DordatixApplication.getAppContext();
        String rv = cntxt.getString(R.string.repeat_label) + " ";
        switch (getRepeatMode())
        {
            case DAILY:
                rv += cntxt.getString(R.string.daily);
                break;

            case WEEKLY:
                rv += cntxt.getString(R.string.weekly);
                break;

            case MONTHLY:
                rv += cntxt.getString(R.string.monthly);
                break;

            case ANNUALLY:
                rv += cntxt.getString(R.string.annually);
                break;

            // When a helper returns an empty string, the result is just the repeat label followed
            // by a space.
            case CUSTOM_WEEKLY:
                rv += getExplicitWeekDaysString();
                break;

            case CUSTOM_MONTHLY_EACH:
                rv += getExplicitMonthDaysString();
                break;

            case CUSTOM_MONTHLY_SPECIAL:
                rv += getSpecialMonthDayString();
                break;
        }

        return rv;
    }

    /**
     * Describes a "special" monthly repeat such as "second Monday": the monthly label, a newline,
     * the on-the label, the position word and a day word. Only the first element of
     * explicitWeekDays is read. Example: position SECOND and week days [1] give "<monthly>\n<on
     * the> <second> <Monday>". It returns an empty string when the list is empty or the day code
     * is above 8.
     */
    private String getSpecialMonthDayString()
    {
        // getExplicitWeekDays returns an empty list rather than null when nothing is stored, so an
        // empty list is the case this guard handles.
        if (getExplicitWeekDays() == null || getExplicitWeekDays().isEmpty()) return "";

        Context cntxt = DordatixApplication.getAppContext();
        String rv = cntxt.getString(R.string.monthly) + "\n" + cntxt.getString(R.string.on_the_label) + " ";

        // NONE prints the fixed text "none", which is not localized; a missing position key reads
        // as 0, which is NONE.
        rv += getPositionInTheMonth().toString() + " ";

        // 0..6 are week days, 7 is the weekend, 8 a business day
        int dayIndx = getExplicitWeekDays().get(0);

        // Codes 0 to 6 index WeekDays by declaration order, so 0 is SUN and 3 is WED; 7 and 8 pick
        // the weekend and business-day labels, and any higher code drops the whole text.
        if (dayIndx <= 6)
            rv += WeekDays.values()[dayIndx].toString();
        else
        if (dayIndx == 7)
            rv += cntxt.getString(R.string.weekend_label);
        else
        if (dayIndx == 8)
            rv += cntxt.getString(R.string.business_day_label);
        else
            return "";

        return rv;
    }

    /**
     * Lists the chosen days of the month after the monthly and on labels, separated by commas.
     * Example: stored [1, 15, 31] gives "<monthly>\n<on> 1, 15, <last>". An empty list leaves only
     * the prefix. Each call to getExplicitMonthDays makes a fresh copy of the stored list, so the
     * loop reads from copies.
     */
    private String getExplicitMonthDaysString()
    {
        Context cntxt = DordatixApplication.getAppContext();
        StringBuilder builder = new StringBuilder();
        builder.append(cntxt.getString(R.string.monthly) + "\n" + cntxt.getString(R.string.on__) + " ");

        for (int day = 0; day < getExplicitMonthDays().size(); day++)
        {
            // 31 stands for the last day of the month
            if (getExplicitMonthDays().get(day) == 31)
                builder.append(cntxt.getString(R.string.last_label));
            else
                builder.append(getExplicitMonthDays().get(day).toString());

            // A separator goes after every entry except the final index, so three days produce two
            // ", " pieces.
            if (day < (getExplicitMonthDays().size() - 1))
                builder.append(", ");
        }

        return builder.toString();

    }

    /**
     * Lists the chosen weekdays after the weekly and on labels. Codes above 6 (the weekend and
     * business-day codes that getSpecialMonthDayString reads) are skipped, so only SUN through SAT
     * names appear. Example: [1, 3] gives "<weekly>\n<on> <Mon>, <Wed>".
     */
    private String getExplicitWeekDaysString()
    {
        Context cntxt = DordatixApplication.getAppContext();
        String rv = cntxt.getString(R.string.weekly) + "\n" + cntxt.getString(R.string.on__) + " ";

        for (int indx = 0; indx < getExplicitWeekDays().size(); indx++)
        {
            int day = getExplicitWeekDays().get(indx);
            if (day > 6) continue;

            rv += WeekDays.values()[day].toString();

            // The separator test compares against the size of the whole list, including skipped
            // codes.
            if (indx < (getExplicitWeekDays().size() - 1))
                rv += ", ";
        }

        return rv;
    }


    /**
     * Event-or-task kind with a localized display name; fromInt indexes the cached array, so each
     * int value must equal the constant's declaration position.
     */
    public enum EventType
    {
        EVENT(0) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.event_label);
            }
        },


        TASK(1) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.task_label);
            }
        }
        ;


        /**
         * Java's values() returns a new array on every call, so the array is built once and shared
         * by fromInt.
         */
        public static final EventType[] values = EventType.values();

        private final int value;

        private EventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A number outside 0 to 1 throws ArrayIndexOutOfBoundsException; there is no fallback
         * constant.
         */
        public static EventType fromInt(int num) {
            return values[num];
        }

    }

    /**
     * Stored as a Boolean, not as an EventType value: true means event and makes the constructors
     * read categoryType as EventCategoryType, false means task and makes them read
     * TaskCategoryType. A missing key reads as false.
     */
    public Boolean getEventType() {
        return (Boolean) getBoolean("isEventType");
    }

    public void setEventType(final Boolean enabled) {
        put("isEventType", enabled);
    }

    /**
     * Parse's getString yields null for a key that was never set, so this and the other string
     * getters below can return null.
     */
    public String getNameOfSubject() {
        return (String) getString("nameOfSubject");
    }

    public void setNameOfSubject(final String nameOfSubject) {
        put("nameOfSubject", nameOfSubject);
    }

    public String getNoteOfSubject() {
        return (String) getString("noteOfSubject");
    }

    public void setNoteOfSubject(final String noteOfSubject) {
        put("noteOfSubject", noteOfSubject);
    }


    public String getComingWith() {
        return (String) getString("comingWith");
    }

    public void setComingWith(final String comingWith) {
        put("comingWith", comingWith);
    }

    public String getPickupBefore() {
        return (String) getString("pickupBefore");
    }

    public void setPickupBefore(final String pickupBefore) {
        put("pickupBefore", pickupBefore);
    }

    public String getCustomType() {
        return (String) getString("customType");
    }

    public void setCustomType(final String customType) {
        put("customType", customType);
    }


    public String getPickupAddress() {
        return (String) getString("pickupAddress");
    }

    public void setPickupAddress(final String pickupAddress) {
        put("pickupAddress", pickupAddress);
    }

    /**
     * No constructor sets isDone, so a new entry reads false until setDone is called.
     */
    public Boolean getDone() {
        return (Boolean) getBoolean("isDone");
    }

    public void setDone(final Boolean isDone) {
        put("isDone", isDone);
    }

    public Boolean getSendInvitation() {
        return (Boolean) getBoolean("sendInvitation");
    }

    public void setSendInvitation(final Boolean enabled) {
        put("sendInvitation", enabled);
    }

    public String getWhere() {
        return (String) getString("where");
    }

    public void setWhere(final String where) {
        put("where", where);
    }

    /**
     * The amount is kept as text; only the finance-style constructor sets it, together with isUsd.
     */
    public String getAmount() {
        return (String) getString("amount");
    }

    public void setAmount(final String amount) {
        put("amount", amount);
    }


    /**
     * "name" and "nameOfSubject" are separate keys: some constructors fill name, others fill
     * nameOfSubject, so a reader must know which one the entry was built with.
     */
    public String getName() {
        return (String) getString("name");
    }

    public void setName(final String name) {
        put("name", name);
    }

    /**
     * Parse's getBoolean returns false for a missing key, so an entry without the flag counts as
     * disabled.
     */
    public boolean isEnabled() {
        return getBoolean("enabled");
    }

    public void setEnabled(final boolean enabled) {
        put("enabled", enabled);
    }

    /**
     * getHash calls hashCode on this date directly, so it must be set before getHash runs.
     */
    public Date getStartDate() {
        return (Date) getDate("startDate");
    }

    public void setStartDate(final Date startDate) {
        put("startDate", startDate);
    }

    public Date getEndDate() {
        return (Date) getDate("endDate");
    }

    public void setEndDate(final Date date) {
        put("endDate", date);
    }

    public byte[] getMediaByteArray() {
        return mediaByteArray;
    }

    public void setMediaByteArray(final byte[] bytes) {
        this.mediaByteArray = bytes;
    }


    /**
     * The parameter is named imageResourceFile, but the file is stored under the media key,
     * separate from the image file.
     */
    public void setMediaResourceFile(final ParseFile imageResourceFile) {
        put("mediaResourceFile", imageResourceFile);
    }

    /**
     * Returns the stored file reference; the local mediaByteArray is not filled from it here.
     */
    public ParseFile getMediaResourceFile() {
        return (ParseFile) getParseFile("mediaResourceFile");
    }

    public byte[] getImageByteArray() {
        return imageByteArray;
    }

    public void setImageByteArray(final byte[] bytes) {
        this.imageByteArray = bytes;
    }

    public void setImageResourceFile(final ParseFile imageResourceFile) {
        put("imageResourceFile", imageResourceFile);
    }

    /**
     * getHash reads this file's name and treats a null file as a hash of 0.
     */
    public ParseFile getImageResourceFile() {
        return (ParseFile)getParseFile("imageResourceFile");
    }

    /**
     * getHash calls hashCode on the creator ID without a null check, so every entry that is hashed
     * needs a creator.
     */
    public String getCreatorID() {
        return (String) getString("creatorID");
    }

    public void setCreatorID(final String creatorID) {
        put("creatorID", creatorID);
    }

    /**
     * Null-tolerant hash helper: null maps to 0, anything else to its own hashCode.
     */
    private static int hashOf(final Object o) {
        return o == null ? 0 : o.hashCode();
    }

    /**
     * Combines six field hashes with XOR into a change-detection value separate from hashCode, so
     * hash-based collections do not use it. Object ID, name and image file name go through hashOf
     * and may be null (a Parse object has no ID before its first save). Creator ID, start date and
     * end date are called directly and must be non-null, or a NullPointerException is thrown.
     * Changing any of the six fields, for example moving the start date, changes the result.
     */
    public int getHash() {
        final ParseFile imageFile = getImageResourceFile();
        return hashOf(getObjectId()) ^ hashOf(getName())
                ^ getCreatorID().hashCode()
                ^ hashOf(imageFile == null ? null : imageFile.getName())
                ^ getStartDate().hashCode()
                ^ getEndDate().hashCode();
    }

    /**
     * Builds an entry with subject, note, pickup details, invitation flag and custom type, and
     * interprets categoryType by isEventType. isEventType must be non-null because the comparison
     * unboxes it, and eventType, repeatMode and positionInTheMonth must be non-null because their
     * setters call getValue. attendeeList must be non-null and modifiable, since the current
     * user's ID is appended to the caller's own list object before it is stored.
     */
    public Event(final String creatorID,
                 final Boolean isEventType,
                 final EventAccessType eventType,
                 final int categoryType,
                 final String nameOfSubject,
                 final String noteOfSubject,
                 final String comingWith,
                 final String pickupBefore,
                 final String pickupAddress,
                 final String eventWhere,
                 final Boolean isSendInvitation,
                 final boolean enabled,

                 final byte[] imageByteArray,
                 final byte[] mediaByteArray,
                 final Date startDate,
                 final Date endDate,

                 final boolean repeating,
                 final RepeatMode repeatMode,
                 final int customRepeatInterval,
                 final ArrayList<Integer> explicitWeekDays,
                 final ArrayList<Integer> explicitMonthDays,
                 final WeekPositionWithinMonth positionInTheMonth,
                 final String where,
                 final ArrayList<String> attendeeList,
                 final boolean showTextOverlay,
                 final int mediaMode,
                 final ArrayList<Integer> notificationsPeriod,
                 final boolean lockScreen,
                 final Boolean isProfile,
                 final boolean soundNotification,
                 final String customType
    ) {

        setEventType(isEventType);

        setEventAccessType(eventType);

        // Both branches write the same categoryType key; the flag only chooses which enum checks
        // the number, so 4 is valid for a task but throws for an event.
        if(isEventType == true)
            setEventCategoryType(EventCategoryType.fromInt(categoryType));
        else
            setEventCategoryType(TaskCategoryType.fromInt(categoryType));

        setNameOfSubject(nameOfSubject);

        setNoteOfSubject(noteOfSubject);

        setComingWith(comingWith);

        setPickupBefore(pickupBefore);

        setPickupAddress(pickupAddress);

        setWhere(eventWhere);

        setSendInvitation(isSendInvitation);

        // The byte arrays are assigned directly and stay in memory, unlike every other argument,
        // which goes into the Parse map.
        this.imageByteArray = imageByteArray;
        this.mediaByteArray = mediaByteArray;

        setEnabled(enabled);

        setStartDate(startDate);

        setEndDate(endDate);

        setCreatorID(creatorID);

        setRepeating(repeating);

        setRepeatMode(repeatMode);

        setCustomRepeatInterval(customRepeatInterval);

        setExplicitWeekDays(explicitWeekDays);
        setExplicitMonthDays(explicitMonthDays);
        setPositionInTheMonth(positionInTheMonth);
        // This second setWhere runs after setWhere(eventWhere) above, so the where argument is the
        // value that remains stored.
        setWhere(where);

        setShowTextOverlay(showTextOverlay);
        setNotificationsPeriod(notificationsPeriod);

        setMediaMode(mediaMode);

        setLockScreen(lockScreen);
        setSoundNotification(soundNotification);

        setProfile(isProfile);

        setCustomType(customType);


        // The ID-flag list always holds exactly one true here, whatever the size of the attendee
        // list.
        ArrayList<Boolean> attendListID = new ArrayList<Boolean>();
        attendListID.add(true);

        setAttendeeListID(attendListID);

        // User.getID() is added to the caller's list itself, so the caller sees the extra entry
        // after construction.
        attendeeList.add(User.getID());
        setAttendeeList(attendeeList);

    }

    /**
     * Shorter form of the constructor above without pickup, invitation, comingWith or custom type
     * fields. It has the same non-null requirements and also appends the current user to the
     * caller's attendee list. isProfile is a primitive boolean here and is boxed for setProfile.
     */
    public Event(final String creatorID,
                 final Boolean isEventType,
                 final EventAccessType eventType,
                 final int categoryType,
                 final String nameOfSubject,
                 final String noteOfSubject,
                 final boolean enabled,

                 final byte[] imageByteArray,
                 final byte[] mediaByteArray,
                 final Date startDate,
                 final Date endDate,

                 final boolean repeating,
                 final RepeatMode repeatMode,
                 final int customRepeatInterval,
                 final ArrayList<Integer> explicitWeekDays,
                 final ArrayList<Integer> explicitMonthDays,
                 final WeekPositionWithinMonth positionInTheMonth,
                 final String where,
                 final ArrayList<String> attendeeList,
                 final boolean showTextOverlay,
                 final int mediaMode,
                 final ArrayList<Integer> notificationsPeriod,
                 final boolean lockScreen,
                 final boolean isProfile,
                 final boolean soundNotification
    ) {

        setEventType(isEventType);

        setEventAccessType(eventType);

        // As in the fuller constructor, the event flag decides which category enum checks
        // categoryType before the shared key is written.
        if(isEventType == true)
            setEventCategoryType(EventCategoryType.fromInt(categoryType));
        else
            setEventCategoryType(TaskCategoryType.fromInt(categoryType));

        setNameOfSubject(nameOfSubject);

        setNoteOfSubject(noteOfSubject);

        this.imageByteArray = imageByteArray;
        this.mediaByteArray = mediaByteArray;

        setEnabled(enabled);

        setStartDate(startDate);

        setEndDate(endDate);

        setCreatorID(creatorID);

        setRepeating(repeating);

        setRepeatMode(repeatMode);

        setCustomRepeatInterval(customRepeatInterval);

        setExplicitWeekDays(explicitWeekDays);
        setExplicitMonthDays(explicitMonthDays);
        setPositionInTheMonth(positionInTheMonth);
        setWhere(where);

        setShowTextOverlay(showTextOverlay);
        setNotificationsPeriod(notificationsPeriod);

        setMediaMode(mediaMode);

        setLockScreen(lockScreen);
        setProfile(isProfile);
        setSoundNotification(soundNotification);


        ArrayList<Boolean> attendListID = new ArrayList<Boolean>();
        attendListID.add(true);

        setAttendeeListID(attendListID);

        attendeeList.add(User.getID());
        setAttendeeList(attendeeList);

    }


    /**
     * Public or private visibility with a localized label; the int value is stored under the
     * "type" key and must match the declaration position for fromInt.
     */
    public enum EventAccessType
    {
        PUBLIC(0) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.public_event_label);
            }
        },


        PRIVATE(1) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.private_event_label);
            }
        }
        ;



        public static final EventAccessType[] values = EventAccessType.values();

        private final int value;

        EventAccessType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 0 and 1 are valid; other numbers throw ArrayIndexOutOfBoundsException.
         */
        public static EventAccessType fromInt(int num) {
            return values[num];
        }

    }


    /**
     * Categories for entries whose event flag is true, values 0 to 3, each with a localized label;
     * fromInt depends on value equaling declaration position.
     */
    public enum EventCategoryType
    {
        SOCIAL(0) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.event_social_type_label);
            }
        },


        PROFESSIONAL(1) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.event_professional_type_label);
            }
        },

        HEALTH(2) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.event_health_type_label);
            }
        },

        CUSTOM(3) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.event_custom_type_label);
            }
        }
        ;



        public static final EventCategoryType[] values = EventCategoryType.values();

        private final int value;

        EventCategoryType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static EventCategoryType fromInt(int num) {
            return values[num];
        }
    }

    /**
     * Task categories, values 0 to 4, stored under the same categoryType key as EventCategoryType;
     * FINANCE and ADMINISTRATIVE have no event counterpart, so the same number can mean a
     * different category for a task than for an event.
     */
    public enum TaskCategoryType
    {
        SOCIAL(0) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.task_social_type_label);
            }
        },


        PROFESSIONAL(1) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.task_professional_type_label);
            }
        },

        FINANCE(2) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.task_finance_type_label);
            }
        },

        ADMINISTRATIVE(3) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.task_administrative_type_label);
            }
        },

        CUSTOM(4) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.task_custom_type_label);
            }
        }
        ;



        public static final TaskCategoryType[] values = TaskCategoryType.values();

        private final int value;

        TaskCategoryType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static TaskCategoryType fromInt(int num) {
            return values[num];
        }
    }


    /**
     * Boolean flags below read false when never set, because Parse's getBoolean returns false for
     * a missing key before the value is boxed.
     */
    public Boolean getLockScreen() {
        return (Boolean) getBoolean("lockScreen");
    }

    public void setLockScreen(final Boolean enabled) {
        put("lockScreen", enabled);
    }

    public Boolean getProfile() {
        return (Boolean) getBoolean("isProfile");
    }

    public void setProfile(final Boolean enabled) {
        put("isProfile", enabled);
    }

    /**
     * Only the finance-style constructor sets isUsd, so entries from other constructors read
     * false.
     */
    public Boolean getIsUsd() {
        return (Boolean) getBoolean("isUsd");
    }

    public void setIsUsd(final Boolean enabled) {
        put("isUsd", enabled);
    }

    public Boolean getSoundNotification() {
        return (Boolean) getBoolean("soundNotification");
    }

    public void setSoundNotification(final Boolean enabled) {
        put("soundNotification", enabled);
    }



    /**
     * Matches s against the localized labels of the four plain modes, checking ANNUALLY first and
     * DAILY last; anything else, including the shared custom label, gives NONE. s must be non-null
     * because equals is called on it. Because the labels are localized, a string saved under
     * another locale maps to NONE.
     */
    public static RepeatMode repeatModFromString(final String s) {
        return s.equals(RepeatMode.ANNUALLY.toString())
                ? (RepeatMode.ANNUALLY)
                : s.equals(RepeatMode.MONTHLY.toString())
                ? (RepeatMode.MONTHLY)
                : s.equals(RepeatMode.WEEKLY.toString())
                ? (RepeatMode.WEEKLY)
                : s.equals(RepeatMode.DAILY.toString())
                ? (RepeatMode.DAILY)
                : (RepeatMode.NONE);
    }

    /**
     * Repeat modes stored as ints 0 to 7. NONE prints the fixed text "none", while the three
     * custom modes all share one localized custom label, so their display text cannot tell them
     * apart.
     */
    public enum RepeatMode
    {
        NONE(0) {
            @Override
            public String toString() {
                return "none";
            }
        },


        DAILY(1) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.daily);
            }
        },

        WEEKLY(2) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.weekly);
            }
        },

        MONTHLY(3) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.monthly);
            }
        },

        ANNUALLY(4) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.annually);
            }
        },

        CUSTOM_WEEKLY(5) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.custom_label);
            }
        },

        CUSTOM_MONTHLY_EACH(6) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.custom_label);
            }
        },

        CUSTOM_MONTHLY_SPECIAL(7) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.custom_label);
            }
        }
        ;



        public static final RepeatMode[] values = RepeatMode.values();

        private final int value;

        /**
         * The constructor takes a boxed Integer and unboxes it into the int field.
         */
        RepeatMode(Integer value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static RepeatMode fromInt(int num) {
            return values[num];
        }
    }

    /**
     * A missing key reads as 0, which is NONE; a stored number above 7 throws from fromInt.
     */
    public RepeatMode getRepeatMode() {
        int r = getInt("repeatMode");
        return RepeatMode.fromInt(r);
    }

    /**
     * repeatMode must be non-null, since its value is read before storing.
     */
    public void setRepeatMode(final RepeatMode repeatMode) {
        int k = repeatMode.getValue();
        put("repeatMode", repeatMode.getValue());
    }

    /**
     * The access type lives under the generic "type" key; a missing key reads as 0, which is
     * PUBLIC.
     */
    public EventAccessType getEventAccessType() {
        int r = getInt("type");
        return EventAccessType.fromInt(r);
    }

    public void setEventAccessType(final EventAccessType eventType) {
        put("type", eventType.getValue());
    }

    /**
     * Reads the shared categoryType key as an event category; for a task stored with value 4
     * (CUSTOM) this throws, so callers should check getEventType first.
     */
    public EventCategoryType getEventCategoryType() {
        int r = getInt("categoryType");
        return EventCategoryType.fromInt(r);
    }

    public void setEventCategoryType(final EventCategoryType eventCategoryType) {
        put("categoryType", eventCategoryType.getValue());
    }

    /**
     * Reads the same key as a task category, where 0 to 4 are valid.
     */
    public TaskCategoryType getTaskCategoryType() {
        int r = getInt("categoryType");
        return TaskCategoryType.fromInt(r);
    }

    /**
     * Overload of setEventCategoryType that writes a task category's int to the same key; the
     * argument's static type picks the overload.
     */
    public void setEventCategoryType(final TaskCategoryType taskCategoryType) {
        put("categoryType", taskCategoryType.getValue());
    }



    public boolean isRepeating() {
        return getBoolean("repeating");
    }

    public void setRepeating(boolean repeating) {
        put("repeating", repeating);
    }

    /**
     * Raw int with no range check, stored as given by the constructors.
     */
    public int getCustomRepeatInterval() {
        return getInt("customRepeatInterval");
    }

    public void setCustomRepeatInterval(int customRepeatInterval) {
        put("customRepeatInterval", customRepeatInterval);
    }

    /**
     * Returns a copy of the stored list, or a new empty list when nothing is stored, so changes to
     * the result are not stored until passed to setExplicitWeekDays. Codes 0 to 6 are weekdays and
     * 7 and 8 are group codes.
     */
    public ArrayList<Integer> getExplicitWeekDays() {
        List<Integer> l = getList("explicitWeekDays");
        return l == null ? new ArrayList<Integer>() : new ArrayList<Integer>(getList("explicitWeekDays"));
    }

    public void setExplicitWeekDays(ArrayList<Integer> explicitWeekDays) {
        put("explicitWeekDays", explicitWeekDays);
    }

    /**
     * Copy of the stored month-day list, or an empty list; day numbers print as they are, except
     * 31, which getExplicitMonthDaysString shows as the last-day label.
     */
    public ArrayList<Integer> getExplicitMonthDays() {
        List<Integer> l = getList("explicitMonthDays");
        return l == null ? new ArrayList<Integer>() : new ArrayList<Integer>(getList("explicitMonthDays"));
    }

    public void setExplicitMonthDays(List<Integer> explicitMonthDays) {
        put("explicitMonthDays", explicitMonthDays);
    }

    /**
     * Missing key reads as 0, which is NONE; numbers above 5 throw from fromInt.
     */
    public WeekPositionWithinMonth getPositionInTheMonth() {
        int r = getInt("positionInTheMonth");
        return WeekPositionWithinMonth.fromInt(r);
    }


    /**
     * positionInTheMonth must be non-null, since its int value is read before storing.
     */
    public void setPositionInTheMonth(WeekPositionWithinMonth positionInTheMonth) {
        put("positionInTheMonth", positionInTheMonth.getValue());
    }

    /**
     * Weekdays without stored ints: the string helpers index this enum by declaration order, so
     * SUN must stay first and SAT last to keep codes 0 to 6 correct.
     */
    public enum WeekDays
    {
        SUN {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.sunday_label);
            }
        },

        MON {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.monday_label);
            }
        },

        TUE {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.tuesday_label);
            }
        },

        WED {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.wednesday_label);
            }
        },

        THU {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.thursday_label);
            }
        },

        FRI {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.friday_label);
            }
        },

        SAT {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.saturday_label);
            }
        }
    }

    /**
     * Which occurrence of a weekday in the month, values 0 to 5; NONE prints the fixed text
     * "none", which getSpecialMonthDayString copies into its output unchanged.
     */
    public enum WeekPositionWithinMonth
    {
        NONE(0) {
            @Override
            public String toString() {
                return "none";
            }
        },

        FIRST(1) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.first_label);
            }
        },

        SECOND(2) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.second_label);
            }
        },

        THIRD(3) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.third_label);
            }
        },

        FOURTH(4) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.fourth_label);
            }
        },

        LAST(5) {
            @Override
            public String toString() {
                return DordatixApplication.getAppContext().getString(R.string.last_label);
            }
        }
        ;



        public static final WeekPositionWithinMonth[] values = WeekPositionWithinMonth.values();

        private final int value;

        WeekPositionWithinMonth(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static WeekPositionWithinMonth fromInt(int num) {
            return values[num];
        }
    }


    /**
     * Returns a copy or an empty list; the constructors that set it store a single true regardless
     * of attendee count.
     */
    public ArrayList<Boolean> getAttendeeListID() {
        List<Boolean> l = getList("attendeeListID");
        return l == null ? new ArrayList<Boolean>() : new ArrayList<Boolean>(getList("attendeeListID"));
    }

    public void setAttendeeListID(List<Boolean> attendeeListID) {
        put("attendeeListID", attendeeListID);
    }

    /**
     * Copy of the linked entry IDs, or empty; only the two constructors with a linkedTask
     * parameter set it.
     */
    public ArrayList<String> getLinkedEventList() {
        List<String> l = getList("linkedEventList");
        return l == null ? new ArrayList<String>() : new ArrayList<String>(getList("linkedEventList"));
    }

    public void setLinkedEventList(List<String> linkedEventList) {
        put("linkedEventList", linkedEventList);
    }

    /**
     * Copy of the attendee IDs; most long constructors end this list with the current user's ID.
     */
    public ArrayList<String> getAttendeeList() {
        List<String> l = getList("attendeeList");
        return l == null ? new ArrayList<String>() : new ArrayList<String>(getList("attendeeList"));
    }

    public void setAttendeeList(List<String> attendeeList) {
        put("attendeeList", attendeeList);
    }

    /**
     * No constructor fills tasksList, so it reads as an empty list until setTasksList is called.
     */
    public ArrayList<String> getTasksList() {
        List<String> l = getList("tasksList");
        return l == null ? new ArrayList<String>() : new ArrayList<String>(getList("tasksList"));
    }

    public void setTasksList(List<String> tasksList) {
        put("tasksList", tasksList);
    }


    /**
     * Pickup flags read false when absent; they are set only by the constructors that take
     * isPickUPTask and isPickupCreator.
     */
    public boolean isPickupTask() {
        return getBoolean("isPickupTask");
    }

    public void setPickupTask(Boolean pickupTask) {
        put("isPickupTask", pickupTask);
    }

    public boolean isPickupCreator() {
        return getBoolean("isPickupCreator");
    }

    public void setPickupCreator(Boolean pickupCreator) {
        put("isPickupCreator", pickupCreator);
    }

    public String getPickupCreatorID() {
        return getString( "pickupCreatorID");
    }

    public void setPickupCreatorID(String pickupCreatorID) {
        put("pickupCreatorID", pickupCreatorID);
    }


    public boolean isShowTextOverlay() {
        return getBoolean("showTextOverlay");
    }

    public void setShowTextOverlay(boolean showTextOverlay) {
        put("showTextOverlay", showTextOverlay);
    }

    public boolean isInvite() {
        return getBoolean("isInvite");
    }

    public void setIsInvite(Boolean isInvite) {
        put("isInvite", isInvite);
    }


    /**
     * Copy of the stored reminder periods, or empty; only the first element is used by
     * GetEventNotificationPeriod.
     */
    public ArrayList<Integer> getNotificationsPeriod() {
        List<Integer> l = getList("notificationsPeriod");
        return l == null ? new ArrayList<Integer>() : new ArrayList<Integer>(getList("notificationsPeriod"));
    }

    public void setNotificationsPeriod(List<Integer> notificationsPeriod) {
        put("notificationsPeriod", notificationsPeriod);
    }

    /**
     * Returns the reminder lead time in milliseconds: the first stored period times 1000, so
     * stored values are treated as seconds, or 3600000 ms when the list is empty. Example: [900]
     * gives 900000 ms, that is fifteen minutes. A failure while reading the element is logged to
     * Crashlytics and the one-hour default is kept.
     */
    public long GetEventNotificationPeriod() {

        long eventNotificationPeriod = 3600000L; // one hour by default

        ArrayList<Integer> eventNotificationPeriods  = getNotificationsPeriod();

        if(eventNotificationPeriods.size() != 0)
        {
            try {
                // The multiplication is done in int and then widened to long; a null element fails
                // on unboxing with a NullPointerException, which the catch below handles.
                eventNotificationPeriod = eventNotificationPeriods.get(0) * 1000;
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }
        }

        return eventNotificationPeriod;
    }


    /**
     * Builds an entry from a name rather than nameOfSubject, with an EventCategoryType passed in
     * directly (the parameter is named taskCategoryType), plus pickup, invite and linked-entry
     * fields. Unlike the other long constructors, it builds a new one-item attendee list from
     * attendeeListItem and does not add the current user. eventType, repeatMode and
     * positionInTheMonth must be non-null.
     */
    public Event(final String creatorID,
                 final Boolean isEventType,
                 final EventAccessType eventType,
                 final EventCategoryType taskCategoryType,
                 final String name,
                 final boolean enabled,

                 final byte[] imageByteArray,
                 final byte[] mediaByteArray,
                 final Date startDate,
                 final Date endDate,

                 final boolean repeating,
                 final RepeatMode repeatMode,
                 final int customRepeatInterval,
                 final ArrayList<Integer> explicitWeekDays,
                 final ArrayList<Integer> explicitMonthDays,
                 final WeekPositionWithinMonth positionInTheMonth,
                 final String comingWith,
                 final String pickupBefore,
                 final String pickupAddress,
                 final String eventWhere,
                 final Boolean isSendInvitation,
                 final String attendeeListItem,
                 final boolean showTextOverlay,
                 final int invitedGuests,
                 final int mediaMode,
                 final ArrayList<Integer> notificationsPeriod,
                 final boolean lockScreen,
                 final Boolean isProfile,
                 final boolean soundNotification,
                 final Boolean isPickUPTask,
                 final Boolean isPickupCreator,
                 final String pickupCreatorID,
                 final Boolean isInvite,
                 final ArrayList<String> linkedTask
    ) {

        setEventType(isEventType);

        setEventAccessType(eventType);

        setEventCategoryType(taskCategoryType);

        setName(name);

        this.imageByteArray = imageByteArray;
        this.mediaByteArray = mediaByteArray;

        setEnabled(enabled);

        setStartDate(startDate);

        setEndDate(endDate);

        setCreatorID(creatorID);

        setRepeating(repeating);

        setRepeatMode(repeatMode);

        setCustomRepeatInterval(customRepeatInterval);

        setExplicitWeekDays(explicitWeekDays);
        setExplicitMonthDays(explicitMonthDays);
        setPositionInTheMonth(positionInTheMonth);

        setComingWith(comingWith);
        setPickupBefore(pickupBefore);
        setPickupAddress(pickupAddress);
        setWhere(eventWhere);
        setSendInvitation(isSendInvitation);
        setShowTextOverlay(showTextOverlay);


        setNotificationsPeriod(notificationsPeriod);

        setInvitedGuests(invitedGuests);
        setMediaMode(mediaMode);

        setLockScreen(lockScreen);
        setProfile(isProfile);
        setSoundNotification(soundNotification);

        setPickupTask(isPickUPTask);
        setPickupCreator(isPickupCreator);
        setPickupCreatorID(pickupCreatorID);
        setIsInvite(isInvite);
        // The linkedTask argument is stored as the linked event list under the linkedEventList
        // key.
        setLinkedEventList(linkedTask);


        ArrayList<Boolean> attendListID = new ArrayList<Boolean>();
        attendListID.add(true);

        setAttendeeListID(attendListID);

        // A new list is created here, so no caller-owned list is modified by this constructor.
        ArrayList<String> attendeeList = new ArrayList<String>();
        attendeeList.add(attendeeListItem);

        setAttendeeList(attendeeList);

    }



    /**
     * Same fields as the constructor above except the pickup, invite and linked-entry ones. It
     * takes a caller-owned attendee list, which must be non-null and modifiable because the
     * current user's ID is appended to it.
     */
    public Event(final String creatorID,
                 final Boolean isEventType,
                 final EventAccessType eventType,
                 final EventCategoryType taskCategoryType,
                 final String name,
                 final boolean enabled,

                 final byte[] imageByteArray,
                 final byte[] mediaByteArray,
                 final Date startDate,
                 final Date endDate,

                 final boolean repeating,
                 final RepeatMode repeatMode,
                 final int customRepeatInterval,
                 final ArrayList<Integer> explicitWeekDays,
                 final ArrayList<Integer> explicitMonthDays,
                 final WeekPositionWithinMonth positionInTheMonth,
                 final String comingWith,
                 final String pickupBefore,
                 final String pickupAddress,
                 final String eventWhere,
                 final Boolean isSendInvitation,
                 final ArrayList<String> attendeeList,
                 final boolean showTextOverlay,
                 final int invitedGuests,
                 final int mediaMode,
                 final ArrayList<Integer> notificationsPeriod,
                 final boolean lockScreen,
                 final Boolean isProfile,
                 final boolean soundNotification
    ) {

        setEventType(isEventType);

        setEventAccessType(eventType);

        setEventCategoryType(taskCategoryType);

        setName(name);

        this.imageByteArray = imageByteArray;
        this.mediaByteArray = mediaByteArray;

        setEnabled(enabled);

        setStartDate(startDate);

        setEndDate(endDate);

        setCreatorID(creatorID);

        setRepeating(repeating);

        setRepeatMode(repeatMode);

        setCustomRepeatInterval(customRepeatInterval);

        setExplicitWeekDays(explicitWeekDays);
        setExplicitMonthDays(explicitMonthDays);
        setPositionInTheMonth(positionInTheMonth);

        setComingWith(comingWith);
        setPickupBefore(pickupBefore);
        setPickupAddress(pickupAddress);
        setWhere(eventWhere);
        setSendInvitation(isSendInvitation);
        setShowTextOverlay(showTextOverlay);


        setNotificationsPeriod(notificationsPeriod);

        setInvitedGuests(invitedGuests);
        setMediaMode(mediaMode);

        setLockScreen(lockScreen);
        setProfile(isProfile);
        setSoundNotification(soundNotification);


        ArrayList<Boolean> attendListID = new ArrayList<Boolean>();
        attendListID.add(true);

        setAttendeeListID(attendListID);

        // The caller's list gets the current user's ID appended before it is stored.
        attendeeList.add(User.getID());
        setAttendeeList(attendeeList);

    }


    /**
     * Fullest name-based constructor: the fields of the previous one plus pickup, invite and
     * linked-entry values. As there, the caller's attendee list is modified by appending the
     * current user's ID.
     */
    public Event(final String creatorID,
                 final Boolean isEventType,
                 final EventAccessType eventType,
                 final EventCategoryType taskCategoryType,
                 final String name,
                 final boolean enabled,

                 final byte[] imageByteArray,
                 final byte[] mediaByteArray,
                 final Date startDate,
                 final Date endDate,

                 final boolean repeating,
                 final RepeatMode repeatMode,
                 final int customRepeatInterval,
                 final ArrayList<Integer> explicitWeekDays,
                 final ArrayList<Integer> explicitMonthDays,
                 final WeekPositionWithinMonth positionInTheMonth,
                 final String comingWith,
                 final String pickupBefore,
                 final String pickupAddress,
                 final String eventWhere,
                 final Boolean isSendInvitation,
                 final ArrayList<String> attendeeList,
                 final boolean showTextOverlay,
                 final int invitedGuests,
                 final int mediaMode,
                 final ArrayList<Integer> notificationsPeriod,
                 final boolean lockScreen,
                 final Boolean isProfile,
                 final boolean soundNotification,
                 final Boolean isPickUPTask,
                 final Boolean isPickupCreator,
                 final String pickupCreatorID,
                 final Boolean isInvite,
                 final ArrayList<String> linkedTask
    ) {

        setEventType(isEventType);

        setEventAccessType(eventType);

        setEventCategoryType(taskCategoryType);

        setName(name);

        this.imageByteArray = imageByteArray;
        this.mediaByteArray = mediaByteArray;

        setEnabled(enabled);

        setStartDate(startDate);

        setEndDate(endDate);

        setCreatorID(creatorID);

        setRepeating(repeating);

        setRepeatMode(repeatMode);

        setCustomRepeatInterval(customRepeatInterval);

        setExplicitWeekDays(explicitWeekDays);
        setExplicitMonthDays(explicitMonthDays);
        setPositionInTheMonth(positionInTheMonth);

        setComingWith(comingWith);
        setPickupBefore(pickupBefore);
        setPickupAddress(pickupAddress);
        setWhere(eventWhere);
        setSendInvitation(isSendInvitation);
        setShowTextOverlay(showTextOverlay);


        setNotificationsPeriod(notificationsPeriod);

        setInvitedGuests(invitedGuests);
        setMediaMode(mediaMode);

        setLockScreen(lockScreen);
        setProfile(isProfile);
        setSoundNotification(soundNotification);

        setPickupTask(isPickUPTask);
        setPickupCreator(isPickupCreator);
        setPickupCreatorID(pickupCreatorID);
        setIsInvite(isInvite);
        setLinkedEventList(linkedTask);


        ArrayList<Boolean> attendListID = new ArrayList<Boolean>();
        attendListID.add(true);

        setAttendeeListID(attendListID);

        attendeeList.add(User.getID());
        setAttendeeList(attendeeList);

    }


    /**
     * Finance-style constructor that also stores an amount string and an isUsd flag and, like the
     * subject-based constructors, reads categoryType by isEventType. isEventType must be non-null
     * for the comparison, and the attendee list is modified by appending the current user's ID.
     */
    public Event(final String creatorID,
                 final Boolean isFinance,
                 final Boolean isEventType,
                 final EventAccessType eventType,
                 final int categoryType,
                 final String nameOfSubject,
                 final String amount,
                 final boolean enabled,
                 final byte[] imageByteArray,
                 final byte[] mediaByteArray,
                 final Date startDate,
                 final Date endDate,
                 final boolean repeating,
                 final RepeatMode repeatMode,
                 final int customRepeatInterval,
                 final ArrayList<Integer> explicitWeekDays,
                 final ArrayList<Integer> explicitMonthDays,
                 final WeekPositionWithinMonth positionInTheMonth,
                 final String where,
                 final ArrayList<String> attendeeList,
                 final boolean showTextOverlay,
                 final int mediaMode,
                 final ArrayList<Integer> notificationsPeriod,
                 final boolean lockScreen,
                 final Boolean isProfile,
                 final boolean soundNotification,
                 final boolean isUsd



    )
    {

        setEventType(isEventType);

        setEventAccessType(eventType);

        // Tasks read the number through TaskCategoryType, where FINANCE is 2.
        if(isEventType == true)
            setEventCategoryType(EventCategoryType.fromInt(categoryType));
        else
            setEventCategoryType(TaskCategoryType.fromInt(categoryType));

        setNameOfSubject(nameOfSubject);

        setAmount(amount);

        this.imageByteArray = imageByteArray;

        this.mediaByteArray = mediaByteArray;

        setEnabled(enabled);
        setStartDate(startDate);
        setEndDate(endDate);

        setCreatorID(creatorID);

        setRepeating(repeating);
        setRepeatMode(repeatMode);
        setCustomRepeatInterval(customRepeatInterval);
        setExplicitWeekDays(explicitWeekDays);
        setExplicitMonthDays(explicitMonthDays);

        setPositionInTheMonth(positionInTheMonth);
        setWhere(where);

        setShowTextOverlay(showTextOverlay);
        setNotificationsPeriod(notificationsPeriod);

        setMediaMode(mediaMode);

        setLockScreen(lockScreen);
        setSoundNotification(soundNotification);
        setProfile(isProfile);

        setIsUsd(isUsd);

        ArrayList<Boolean> attendListID = new ArrayList<Boolean>();
        attendListID.add(true);

        setAttendeeListID(attendListID);

        attendeeList.add(User.getID());
        setAttendeeList(attendeeList);
    }

    /**
     * Minimal constructor that stores an already built image file instead of bytes. It sets no
     * event flag, access type or category, so those read back as Parse defaults (false and 0). The
     * attendee list is stored as passed, with no current-user entry and no ID-flag list.
     */
    public Event(final String creatorID,
                 final String name,
                 final boolean enabled,

                 final ParseFile imageResourceFile,
                 final Date startDate,
                 final Date endDate,

                 final boolean repeating,
                 final RepeatMode repeatMode,
                 final int customRepeatInterval,
                 final ArrayList<Integer> explicitWeekDays,
                 final ArrayList<Integer> explicitMonthDays,
                 final WeekPositionWithinMonth positionInTheMonth,
                 final String where,
                 final ArrayList<String> attendeeList,
                 final boolean showTextOverlay,
                 final ArrayList<Integer> notificationsPeriod) {

        setName(name);

        setEnabled(enabled);

        setStartDate(startDate);

        setEndDate(endDate);

        // The file reference goes into the Parse map; imageByteArray stays null for this
        // constructor.
        setImageResourceFile(imageResourceFile);

        setCreatorID(creatorID);

        setRepeating(repeating);

        setRepeatMode(repeatMode);

        setCustomRepeatInterval(customRepeatInterval);

        setExplicitWeekDays(explicitWeekDays);
        setExplicitMonthDays(explicitMonthDays);
        setPositionInTheMonth(positionInTheMonth);
        setWhere(where);

        setAttendeeList(attendeeList);

        setShowTextOverlay(showTextOverlay);
        setNotificationsPeriod(notificationsPeriod);
    }

    /**
     * Minimal byte-array form that also records an invited-guest count. Like the ParseFile form,
     * it leaves type and category unset and stores the attendee list without adding the current
     * user.
     */
    public Event(final String creatorID,
                 final String name,
                 final boolean enabled,

                 final byte[] imageByteArray,
                 final Date startDate,
                 final Date endDate,

                 final boolean repeating,
                 final RepeatMode repeatMode,
                 final int customRepeatInterval,
                 final ArrayList<Integer> explicitWeekDays,
                 final ArrayList<Integer> explicitMonthDays,
                 final WeekPositionWithinMonth positionInTheMonth,
                 final String where,
                 final ArrayList<String> attendeeList,
                 final boolean showTextOverlay,
                 final int invitedGuests,
                 final ArrayList<Integer> notificationsPeriod) {

        setName(name);

        // Only the image bytes are kept; this form takes no media bytes, so mediaByteArray stays
        // null.
        this.imageByteArray = imageByteArray;

        setEnabled(enabled);

        setStartDate(startDate);

        setEndDate(endDate);

        setCreatorID(creatorID);

        setRepeating(repeating);

        setRepeatMode(repeatMode);

        setCustomRepeatInterval(customRepeatInterval);

        setExplicitWeekDays(explicitWeekDays);
        setExplicitMonthDays(explicitMonthDays);
        setPositionInTheMonth(positionInTheMonth);
        setWhere(where);

        setAttendeeList(attendeeList);

        setShowTextOverlay(showTextOverlay);
        setNotificationsPeriod(notificationsPeriod);

        setInvitedGuests(invitedGuests);
    }

    /**
     * Same as the constructor above without the guest count, so invitedGuests reads 0.
     */
    public Event(final String creatorID,
                 final String name,
                 final boolean enabled,

                 final byte[] imageByteArray,
                 final Date startDate,
                 final Date endDate,

                 final boolean repeating,
                 final RepeatMode repeatMode,
                 final int customRepeatInterval,
                 final ArrayList<Integer> explicitWeekDays,
                 final ArrayList<Integer> explicitMonthDays,
                 final WeekPositionWithinMonth positionInTheMonth,
                 final String where,
                 final ArrayList<String> attendeeList,
                 final boolean showTextOverlay,
                 final ArrayList<Integer> notificationsPeriod) {

        setName(name);

        this.imageByteArray = imageByteArray;

        setEnabled(enabled);

        setStartDate(startDate);

        setEndDate(endDate);

        setCreatorID(creatorID);

        setRepeating(repeating);

        setRepeatMode(repeatMode);

        setCustomRepeatInterval(customRepeatInterval);

        setExplicitWeekDays(explicitWeekDays);
        setExplicitMonthDays(explicitMonthDays);
        setPositionInTheMonth(positionInTheMonth);
        setWhere(where);

        setAttendeeList(attendeeList);

        setShowTextOverlay(showTextOverlay);
        setNotificationsPeriod(notificationsPeriod);
    }
}
