/*
 * Wraps a Parse backend for the app's events, groups, group members, wallet pictures, saved
 * locations, invitations and follows, and hands results back through caller-supplied callbacks
 * rather than return values. Most public methods first check the network through
 * Utils.isNetworkAvailable and, when offline, report failure at once with an empty list, a false
 * flag or an error string. Writes that carry pictures upload a ParseFile first, then attach it and
 * save the owning object only once that upload succeeds. Event loads run a creator query and a
 * shared-ID query on one EventsJoin and deliver the merged list once, also posting an
 * EventFetchedEvent. Successful event saves post an EventUpdatedEvent and schedule a delayed
 * notification check on one shared NotificationWorker.
 */
package com.dordatix.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.dordatix.EventBus.EventActivationStateChangeEvent;
import com.dordatix.EventBus.EventFetchedEvent;
import com.dordatix.EventBus.EventUpdatedEvent;
import com.crashlytics.android.Crashlytics;
import com.dordatix.DordatixApplication;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Server {
    /**
     * The one shared instance, created lazily by getInstance; it is private and assigned nowhere
     * else, so once set it is not replaced.
     */
    private static Server instance = null;
    /**
     * Names of Parse classes and fields used by the queries below. AGENDA_ITEM_KEY is the Parse
     * class under which events are stored, and CREATOR_ID_KEY is the event field matched against a
     * user ID when loading the events that user created.
     */
    private static String CREATOR_ID_KEY = "creatorID";
    private static String ATTENDEE_KEY = "attendee";
    private static String NOTIFICATIONS__PERIOD_KEY = "notificationsPeriod";
    private static String AGENDA_ITEM_KEY = "AGENDA_ITEM_KEY";
    private static String FOLLOW_KEY = "Follow";

    /**
     * GROUP_KEY is the Parse class of groups. GROUP_USER_ID is the owner field matched against
     * User.getID() in LoadGroup, and the same field name is used to find the current user's
     * InvitedEvent rows; GROUP_NAME is the field searched by LoadGroupWithGroupName.
     */
    private static String GROUP_KEY = "Group";
    private static String GROUP_USER_ID = "userId";
    private static String GROUP_NAME = "groupName";


    /**
     * GroupMember rows are tied to their group through the groupId field, both when members are
     * listed and when they are deleted in bulk.
     */
    private static String GROUP_MEMBER_KEY = "GroupMember";
    private static String GROUP_MEMBER_OBJECT_ID = "groupId";


    /**
     * Link classes that tie one event to contacts or to groups; rows of both are looked up by the
     * eventId field held in EVENT_FOR_EVENT_ID.
     */
    private static String EVENT_FOR_CONTACTS_KEY = "EventForContacts";
    private static String EVENT_FOR_GROUP_KEY = "EventForGroup";

    /**
     * SHARE_USER_ID is the ShareEvent field matched by the user-specific LoadEvents overload; each
     * matching ShareEvent row supplies the ID of one event shared with that user.
     */
    private static String INVITE_EVENT = "InvitedEvent";
    private static String SHARE_EVENT = "ShareEvent";
    private static String SHARE_USER_ID = "userID";
    private static String EVENT_FOR_EVENT_ID = "eventId";

    /**
     * SHARED_EVENTS_KEY names the relation on the current ParseUser to which SharedEventWithMe
     * adds events. The wallet and saved-location names are Parse class names, and WALLET_CATEGORY
     * is the numeric field filtered by LoadWalletPicture.
     */
    public static String SHARED_EVENTS_KEY = "sharedEvents";
    public static String WALLET_MODEL = "Wallet";
    public static String WALLET_STATISTIC = "WalletStatistic";
    public static String WALLET_CATEGORY = "category";

    public static String SAVED_LOCATION = "SavedLocation";
    /**
     * Results of the latest loads. Each load replaces its field with a fresh list and passes that
     * same list object to its callback, so a caller that changes the list also changes the field.
     * Loads that share a field, such as LoadGroup and LoadGroupWithGroupName, leave the result of
     * whichever finished last.
     */
    private ArrayList<WalletModel> walletModels;
    private ArrayList<WalletStatistic> walletStatistics;
    private ArrayList<GroupEvent> groupEvents;
    private ArrayList<GroupMemberEvent> groupMembersEvents;
    private ArrayList<InviteEvent> invitedEvents;
    private ArrayList<EventForGroup> eventForGroups;
    private ArrayList<EventForContacts> eventForContacts;
    private ArrayList<SavedLocation> savedLocations;

    /**
     * One worker serves both notification triggers; each trigger reassigns its context to the
     * application context just before scheduling work on it.
     */
    private NotificationWorker notificationWorker = new NotificationWorker();

    /**
     * These flags join the two asynchronous queries of one load. Each query's callback sets its own
     * flag, and the combined result goes out only once both are true. Each load has its own join,
     * so loads that overlap do not mix.
     */
    private static class EventsJoin {
        private boolean isUserEventsFetched = false;
        private boolean isSharedEventsFetched = false;
        /**
         * The lists stay null until their query reports. A failed query stores an empty list
         * instead, so the merged result treats a failure the same as a query that found no events.
         */
        private ArrayList<Event> sharedEvents;
        private ArrayList<Event> userEvents;
    }

    /**
     * Tells the query callbacks which half of an EventsJoin a result fills: the creator-matched
     * query or the query over shared event IDs.
     */
    public enum EventType {UserEventType, ShareEventType};
    /**
     * Creates the instance on the first call and registers it with the default EventBus, so its
     * onEvent methods receive posts from then on; later calls return the same object without
     * registering again.
     */
    public static Server getInstance() {
        if(instance == null) {
            instance = new Server();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    /**
     * Receives every EventFetchedEvent on the default bus, including the ones posted by
     * checkIfAllEventsHadBeenFetched in this same class, and does nothing with them.
     */
    public void onEvent(EventFetchedEvent event) {}

    //region SavedLocation

    public void DeleteSavedLocationToCloud(Context context, final SavedLocation savedLocation,  final ServerOperationDoneCallback callback) {
        // Deletes the passed SavedLocation; the callback gets true only when the background delete
        // reports no exception. The network check here always shows its error toast, whereas the
        // loads let the caller choose through showErrorToast.
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false);
            return;
        }

        savedLocation.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null) {
                    callback.ServerOperationDone(true);
                } else {
                    callback.ServerOperationDone(false);
                }
            }
        });

    }

    /**
     * Loads the saved locations whose userID equals the current user's ID. The method is
     * synchronized, but findInBackground returns at once, so the lock covers only building and
     * starting the query, not the arrival of its results; the same holds for every synchronized
     * load here.
     */
    public synchronized void LoadSavedLocation(Context context, boolean showErrorToast, final LoadSavedLocationCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadWalletDone(new ArrayList<SavedLocation>(), false);
            return;
        }

        final ParseQuery<SavedLocation> querySavedLocation = ParseQuery.getQuery(SAVED_LOCATION);

        querySavedLocation.whereEqualTo("userID", User.getID());

        querySavedLocation.findInBackground(new FindCallback<SavedLocation>() {

            @Override
            public void done(List<SavedLocation> list, ParseException e) {
                if (e == null) {
                    // On success the field is replaced by a copy of the server list; on failure
                    // the field keeps its previous list while the callback receives a new empty
                    // one.
                    savedLocations = new ArrayList<SavedLocation>(list);
                    callback.loadWalletDone(savedLocations, true);
                } else {
                    callback.loadWalletDone(new ArrayList<SavedLocation>(), false);
                }
            }
        });
    }

    /**
     * Saves a SavedLocation, uploading its image bytes first when there are any. With an image,
     * the object is saved only after the upload succeeds, so a failed upload leaves the object
     * unsaved and reports false; without image bytes, the object is saved directly and keeps
     * whatever file it already had.
     */
    public void SaveSavedLocationToCloud(Context context, final SavedLocation savedLocation, final ServerOperationDoneCallback callback) {
        if (!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false);
            return;
        }

        // The file name comes from the hash of a fixed string, so every saved-location image
        // upload gets the same name. Math.abs turns a hash such as -123 into the name 123;
        // Integer.MIN_VALUE has no positive counterpart and would stay negative.
        int walletHash = Math.abs("savedLocation".hashCode());
        final String fileName = String.valueOf(walletHash);

        if (savedLocation.getImageByteArray() != null) {
            final ParseFile file = new ParseFile(fileName, savedLocation.getImageByteArray());
            file.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        // The uploaded file is attached before the object's save so that the
                        // stored row points at the file that just finished uploading.
                        savedLocation.setImageResourceFile(file);

                        savedLocation.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    callback.ServerOperationDone(true);
                                } else {
                                    callback.ServerOperationDone(false);
                                }
                            }
                        });
                    } else {
                        e.printStackTrace();
                        if (callback != null)
                            callback.ServerOperationDone(false);
                    }
                }
            });
        } else {
            savedLocation.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        callback.ServerOperationDone(true);
                    } else {
                        callback.ServerOperationDone(false);
                    }
                }
            });
        }
    }

    //endregion

    //region WalletModel

    public void DeleteWalletPictureToCloud(Context context, final WalletModel walletModel, final ServerOperationDoneCallback callback) {
        // Deletes the passed wallet picture row; the callback gets true only when the background
        // delete reports no exception.
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false);
            return;
        }

        walletModel.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null) {
                    callback.ServerOperationDone(true);
                } else {
                    callback.ServerOperationDone(false);
                }
            }
        });

    }

    /**
     * Loads the WalletModel rows whose category field equals the given number.
     * LoadWalletPictureAll fills the same walletModels field, so the field holds the result of
     * whichever of the two finished last.
     */
    public synchronized void LoadWalletPicture(Context context, boolean showErrorToast, int category, final LoadWalletCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadWalletDone(new ArrayList<WalletModel>(), false);
            return;
        }

        final ParseQuery<WalletModel> queryWallet = ParseQuery.getQuery(WALLET_MODEL);

        queryWallet.whereEqualTo(WALLET_CATEGORY, category);

        queryWallet.findInBackground(new FindCallback<WalletModel>() {

            @Override
            public void done(List<WalletModel> list, ParseException e) {
                if (e == null) {
                    walletModels = new ArrayList<>(list);
                    callback.loadWalletDone(walletModels, true);
                } else {
                    callback.loadWalletDone(new ArrayList<WalletModel>(), false);
                }
            }
        });
    }


    /**
     * Both constraints apply together, so a row is returned only when its walletID and its
     * countryName both equal the arguments; the results replace walletStatistics.
     */
    public synchronized void LoadWalletStatistic(Context context, boolean showErrorToast, String walletID, String countryName, final LoadWalletStatisticCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadWalletStatisticDone(new ArrayList<WalletStatistic>(), false);
            return;
        }

        final ParseQuery<WalletStatistic> queryWallet = ParseQuery.getQuery(WALLET_STATISTIC);

        queryWallet.whereEqualTo("walletID", walletID);
        queryWallet.whereEqualTo("countryName", countryName);

        queryWallet.findInBackground(new FindCallback<WalletStatistic>() {

            @Override
            public void done(List<WalletStatistic> list, ParseException e) {
                if (e == null) {
                    walletStatistics = new ArrayList<>(list);
                    callback.loadWalletStatisticDone(walletStatistics, true);
                } else {
                    callback.loadWalletStatisticDone(new ArrayList<WalletStatistic>(), false);
                }
            }
        });
    }

    /**
     * No constraint is added, so this query returns wallet pictures of every category instead of
     * one.
     */
    public synchronized void LoadWalletPictureAll(Context context, boolean showErrorToast, final LoadWalletCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadWalletDone(new ArrayList<WalletModel>(), false);
            return;
        }

        final ParseQuery<WalletModel> queryWallet = ParseQuery.getQuery(WALLET_MODEL);

        queryWallet.findInBackground(new FindCallback<WalletModel>() {

            @Override
            public void done(List<WalletModel> list, ParseException e) {
                if (e == null) {
                    walletModels = new ArrayList<>(list);
                    callback.loadWalletDone(walletModels, true);
                } else {
                    callback.loadWalletDone(new ArrayList<WalletModel>(), false);
                }
            }
        });
    }

    /**
     * Uploads the wallet picture bytes and, once that succeeds, attaches the file and saves the
     * row. The callback result comes straight from the second save: true when it raised no
     * exception, false otherwise, and false as well when the upload itself fails.
     */
    public void SaveWalletPictureToCloud(Context context, final WalletModel walletModel, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false);
            return;
        }

        // As with saved locations, the name is a hash of a fixed string, so every wallet picture
        // upload carries the same file name whatever its bytes.
        int walletHash = Math.abs("walletpicture".hashCode());
        final String fileName = String.valueOf(walletHash);
        ParseFile file = new ParseFile(fileName, walletModel.getImageByteArray());

        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    walletModel.setImageResourceFile(file);
                    walletModel.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            callback.ServerOperationDone(e == null);
                        }
                    });
                } else {
                    e.printStackTrace();
                    if (callback != null)
                        callback.ServerOperationDone(false);
                }
            }
        });
    }

    //endregion

    //region GroupEvent

    public void DeleteGroupEventToCloud(Context context, final GroupEvent groupEvent, final ServerOperationDoneCallback callback) {
        // Deletes the passed group row; the callback gets true only when the background delete
        // reports no exception.
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false);
            return;
        }

        groupEvent.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null) {
                    callback.ServerOperationDone(true);
                } else {
                    callback.ServerOperationDone(false);
                }
            }
        });

    }

    /**
     * Uploads the group picture, attaches it and saves the group; then, in this order, it posts
     * EventUpdatedEvent, reloads all events, reports success with the object's ID and schedules a
     * notification check. Any failure before that reports false and stops the chain, so nothing is
     * posted or reloaded.
     */
    public void SaveGroupEventToCloud(final Context context, final GroupEvent groupEvent, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false);
            return;
        }

        // The file name is the absolute hash of the group name; for example, two groups with the
        // same name get the same file name.
        int eventHash = Math.abs(groupEvent.getGroupName().hashCode());
        final String fileName = String.valueOf(eventHash);
        ParseFile file = new ParseFile(fileName, groupEvent.getImageByteArray());
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // ParseFile saved successfully.
                    groupEvent.setImageResourceFile(file);
                    groupEvent.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                if (callback != null)
                                    callback.ServerOperationDone(false);
                                return;
                            }
                            // The ID is read only after the save succeeded, since a new object
                            // receives its objectId from that save.
                            String objectId = groupEvent.getObjectId();
                            EventBus.getDefault().post(new EventUpdatedEvent(groupEvent.getObjectId()));

                            // The reload passes a null callback, so its only visible effect is the
                            // EventFetchedEvent it posts once both of its queries finish.
                            LoadEvents(context, true, null);

                            if (callback != null) {
                                callback.ServerOperationDone(true, objectId);
                            }

                            TriggerNotificationRefresh(context);
                        }
                    });
                } else {
                    e.printStackTrace();
                    if (callback != null)
                        callback.ServerOperationDone(false);
                }
            }
        });
    }

    //endregion

    //region Groups API

    public synchronized void LoadGroup(Context context, boolean showErrorToast, final LoadGroupsCallback callback) {
        // Lists the groups whose userId equals the current user's ID. On failure groupEvents is
        // reset to a new empty list, and that same list goes to the callback along with false.
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadGroupsDone(new ArrayList<GroupEvent>(), false);
            return;
        }

        final ParseQuery<GroupEvent> queryGroupEvents = ParseQuery.getQuery(GROUP_KEY);

        queryGroupEvents.whereEqualTo(GROUP_USER_ID, User.getID());

        queryGroupEvents.findInBackground(new FindCallback<GroupEvent>() {

            @Override
            public void done(List<GroupEvent> items, ParseException e) {
                if (e == null) {
                    groupEvents = new ArrayList<>(items);

                    callback.loadGroupsDone(groupEvents, true);
                } else {
                    groupEvents = new ArrayList<GroupEvent>();

                    callback.loadGroupsDone(groupEvents, false);
                }
            }
        });
    }

    /**
     * Fetches one group by objectId. The callback gets a one-element list and true on success, or
     * an empty list and false on any error, including an ID that matches no object.
     */
    public void LoadGroupWithGroupID(final Context context, final String objectID, final LoadGroupsCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.loadGroupsDone(new ArrayList<GroupEvent>(), false);
            return;
        }

        ParseQuery<GroupEvent> query =ParseQuery.getQuery(GROUP_KEY);

        query.getInBackground(objectID, new GetCallback<GroupEvent>() {
            public void done(GroupEvent event, ParseException e) {
                // Exactly one element is added when the fetch succeeds.
                ArrayList<GroupEvent> list = new ArrayList<GroupEvent>();
                if (e == null)
                    list.add(event);
                if (callback != null) {
                    callback.loadGroupsDone(list, e == null);
                }
            }
        });
    }

    /**
     * Searches groups by name with no owner constraint, so groups of other users that carry the
     * same name come back too; the result overwrites the groupEvents list that LoadGroup also
     * fills.
     */
    public synchronized void LoadGroupWithGroupName(Context context, boolean showErrorToast, String groupName, final LoadGroupsCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadGroupsDone(new ArrayList<GroupEvent>(), false);
            return;
        }

        final ParseQuery<GroupEvent> queryGroupEvents = ParseQuery.getQuery(GROUP_KEY);

        queryGroupEvents.whereEqualTo(GROUP_NAME, groupName);

        queryGroupEvents.findInBackground(new FindCallback<GroupEvent>() {

            @Override
            public void done(List<GroupEvent> items, ParseException e) {
                if (e == null) {
                    groupEvents = new ArrayList<>(items);

                    callback.loadGroupsDone(groupEvents, true);
                } else {
                    groupEvents = new ArrayList<GroupEvent>();

                    callback.loadGroupsDone(groupEvents, false);
                }
            }
        });
    }

    //endregion

    //region Group Members

    public synchronized void LoadGroupMembers(Context context, boolean showErrorToast, String groupId, final LoadGroupMembersCallback callback) {
        // Lists the GroupMember rows whose groupId equals the argument; failure resets
        // groupMembersEvents to an empty list and reports false.
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadGroupMembersDone(new ArrayList<GroupMemberEvent>(), false);
            return;
        }

        final ParseQuery<GroupMemberEvent> queryGroupEvents = ParseQuery.getQuery(GROUP_MEMBER_KEY);

        queryGroupEvents.whereEqualTo(GROUP_MEMBER_OBJECT_ID, groupId);

        queryGroupEvents.findInBackground(new FindCallback<GroupMemberEvent>() {

            @Override
            public void done(List<GroupMemberEvent> items, ParseException e) {
                if (e == null) {
                    groupMembersEvents = new ArrayList<>(items);

                    callback.loadGroupMembersDone(groupMembersEvents, true);
                } else {
                    groupMembersEvents = new ArrayList<GroupMemberEvent>();

                    callback.loadGroupMembersDone(groupMembersEvents, false);
                }
            }
        });
    }

    /**
     * Finds every member row of the group and starts a delete for each one.
     */
    public synchronized void DeleteGroupMembers(Context context, boolean showErrorToast, String groupId, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.ServerOperationDone(false);
            return;
        }

        final ParseQuery<GroupMemberEvent> queryGroupEvents = ParseQuery.getQuery(GROUP_MEMBER_KEY);

        queryGroupEvents.whereEqualTo(GROUP_MEMBER_OBJECT_ID, groupId);

        queryGroupEvents.findInBackground(new FindCallback<GroupMemberEvent>() {

            @Override
            public void done(List<GroupMemberEvent> items, ParseException e) {
                if (e == null) {

                    // The deletes are started without callbacks and are not awaited, so true below
                    // means that the lookup succeeded and the deletes were issued, not that they
                    // finished. A group with no members also reports true.
                    for (ParseObject item : items) {
                        item.deleteInBackground();
                    }

                    callback.ServerOperationDone(true);
                } else {
                    callback.ServerOperationDone(false);
                }
            }
        });
    }

    //endregion

    //region Group Member

    public void DeleteGroupMemberEventToCloud(Context context, final GroupMemberEvent groupMemberEvent, final ServerOperationDoneCallback callback) {
        // Deletes one GroupMember row; the callback gets true only when the background delete
        // reports no exception.
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false);
            return;
        }

        groupMemberEvent.deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null) {
                    callback.ServerOperationDone(true);
                } else {
                    callback.ServerOperationDone(false);
                }
            }
        });

    }

    /**
     * Follows the same upload-then-save order as the group save, but neither posts to the bus nor
     * reloads events. Success passes the member row's objectId, and every failure, offline
     * included, passes null.
     */
    public void SaveGroupMemberEventToCloud(Context context, final GroupMemberEvent groupMemberEvent, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false, null);
            return;
        }

        // The file name is the absolute hash of the groupId, so all member pictures of one group
        // share one file name.
        int eventHash = Math.abs(groupMemberEvent.getGroupId().hashCode());
        final String fileName = String.valueOf(eventHash);
        ParseFile file = new ParseFile(fileName, groupMemberEvent.getImageByteArray());
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // ParseFile saved successfully.
                    groupMemberEvent.setImageResourceFile(file);
                    groupMemberEvent.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                if (callback != null)
                                    callback.ServerOperationDone(false, null);
                                return;
                            }
                            String objectId = groupMemberEvent.getObjectId();
                            if (callback != null) {
                                callback.ServerOperationDone(true, objectId);
                            }
                        }
                    });
                } else {
                    e.printStackTrace();
                    if (callback != null)
                        callback.ServerOperationDone(false, null);
                }
            }
        });
    }

    //endregion

    //region Event For Contacts

    public synchronized void LoadEventForContacts(Context context, boolean showErrorToast, String eventId, final LoadEventForContactsCallback callback) {
        // Returns the EventForContacts rows of one event, matched by eventId; failure resets
        // eventForContacts to an empty list and reports false.
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadEventForContactsDone(new ArrayList<EventForContacts>(), false);
            return;
        }

        final ParseQuery<EventForContacts> queryGroupEvents = ParseQuery.getQuery(EVENT_FOR_CONTACTS_KEY);

        queryGroupEvents.whereEqualTo(EVENT_FOR_EVENT_ID, eventId);

        queryGroupEvents.findInBackground(new FindCallback<EventForContacts>() {

            @Override
            public void done(List<EventForContacts> items, ParseException e) {
                if (e == null) {
                    eventForContacts = new ArrayList<>(items);

                    callback.loadEventForContactsDone(eventForContacts, true);
                } else {
                    eventForContacts = new ArrayList<EventForContacts>();

                    callback.loadEventForContactsDone(eventForContacts, false);
                }
            }
        });
    }

    /**
     * Uploads the row's image, attaches it and saves the row, reporting the new objectId on
     * success and null on every failure.
     */
    public void SaveEventForContactsToCloud(Context context, final EventForContacts eventForContacts, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false, null);
            return;
        }

        // The name hashes the eventId, so every contacts row of the same event gets the same file
        // name.
        int eventHash = Math.abs(eventForContacts.getEventId().hashCode());
        final String fileName = String.valueOf(eventHash);
        ParseFile file = new ParseFile(fileName, eventForContacts.getImageByteArray());
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // ParseFile saved successfully.
                    eventForContacts.setImageResourceFile(file);
                    eventForContacts.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                if (callback != null)
                                    callback.ServerOperationDone(false, null);
                                return;
                            }
                            String objectId = eventForContacts.getObjectId();
                            if (callback != null) {
                                callback.ServerOperationDone(true, objectId);
                            }
                        }
                    });
                } else {
                    e.printStackTrace();
                    if (callback != null)
                        callback.ServerOperationDone(false, null);
                }
            }
        });
    }

    //endregion

    //region Event For Groups

    public synchronized void LoadEventForGroups(Context context, boolean showErrorToast, String eventId,  final LoadEventForGroupsCallback callback) {
        // Returns the EventForGroup rows of one event, matched by eventId; failure resets
        // eventForGroups to an empty list and reports false.
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadEventForGroupsDone(new ArrayList<EventForGroup>(), false);
            return;
        }

        final ParseQuery<EventForGroup> queryGroupEvents = ParseQuery.getQuery(EVENT_FOR_GROUP_KEY);

        queryGroupEvents.whereEqualTo(EVENT_FOR_EVENT_ID, eventId);

        queryGroupEvents.findInBackground(new FindCallback<EventForGroup>() {

            @Override
            public void done(List<EventForGroup> items, ParseException e) {
                if (e == null) {
                    eventForGroups = new ArrayList<>(items);

                    callback.loadEventForGroupsDone(eventForGroups, true);
                } else {
                    eventForGroups = new ArrayList<EventForGroup>();

                    callback.loadEventForGroupsDone(eventForGroups, false);
                }
            }
        });
    }

    /**
     * Saves the row directly with no file upload; the callback always receives a null objectId,
     * whether or not the save succeeded.
     */
    public void SaveEventForGroupToCloud(Context context, final EventForGroup eventForGroup, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false, null);
            return;
        }

        eventForGroup.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (callback != null) {
                    callback.ServerOperationDone(e == null, null);
                }
            }
        });
    }

    //endregion

    //region Invite Event

    public synchronized void LoadInvitedEvents(Context context, boolean showErrorToast, final LoadInvitedEventsCallback callback) {
        // Matches InvitedEvent rows on userId, the same field name used for group owners, against
        // the current user's ID; failure resets invitedEvents to an empty list.
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadInvitedEventsDone(new ArrayList<InviteEvent>(), false);
            return;
        }

        final ParseQuery<InviteEvent> queryGroupEvents = ParseQuery.getQuery(INVITE_EVENT);

        queryGroupEvents.whereEqualTo(GROUP_USER_ID, User.getID());

        queryGroupEvents.findInBackground(new FindCallback<InviteEvent>() {

            @Override
            public void done(List<InviteEvent> items, ParseException e) {
                if (e == null) {
                    invitedEvents = new ArrayList<>(items);

                    callback.loadInvitedEventsDone(invitedEvents, true);
                } else {
                    invitedEvents = new ArrayList<InviteEvent>();

                    callback.loadInvitedEventsDone(invitedEvents, false);
                }
            }
        });
    }

    /**
     * Saves the invitation row directly; success and failure both pass a null objectId.
     */
    public void SaveInvitedEvent(Context context, final InviteEvent invitedEvent, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false, null);
            return;
        }

        invitedEvent.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (callback != null) {
                    callback.ServerOperationDone(e == null, null);
                }
            }
        });
    }

    /**
     * Saves a ShareEvent row, the kind of row the user-specific LoadEvents overload reads to find
     * events shared with a user; the objectId passed back is always null.
     */
    public void SaveShareEvent(Context context, final ShareEvent shareEvent, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false, null);
            return;
        }

        shareEvent.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (callback != null) {
                    callback.ServerOperationDone(e == null, null);
                }
            }
        });
    }

    //endregion

    //region Agenda

    public void SaveEventToCloud(Context context, final Event event, final ServerOperationDoneCallback callback) {
        // Saves an event with its picture and, when getMediaMode is nonzero, a media file as well.
        // The steps run strictly one after another: image upload, media upload, attach both files,
        // save the event, post EventUpdatedEvent, report the objectId, schedule a notification
        // check. Any failure stops the chain and reports false with a null ID; nothing already
        // uploaded is removed, so an image file can remain when the media step fails.
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false, null);
            return;
        }

        String eventName = null;

        // The file name hashes the event name, or the subject name when the event has none; two
        // events with the same name therefore produce the same file name.
        if(event.getName() != null)
            eventName = String.valueOf(Math.abs(event.getName().hashCode()));
        else
            eventName = String.valueOf(Math.abs(event.getNameOfSubject().hashCode()));

        final String fileName = eventName;

        // A missing image stops the save before any upload, so this method never stores an event
        // that has no picture bytes.
        if(event.getImageByteArray() == null) {
            callback.ServerOperationDone(false, null);
            return;
        }

        final ParseFile file = new ParseFile(fileName, event.getImageByteArray());
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // ParseFile saved successfully.
                    if(event.getMediaMode() != 0) {
                        if(event.getMediaByteArray() == null) {
                            callback.ServerOperationDone(false, null);
                            return;
                        }

                        // The media file always uses the fixed name mediaFile; only its bytes
                        // differ between events.
                        final ParseFile mediaFile = new ParseFile("mediaFile", event.getMediaByteArray());
                        mediaFile.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // Both files are attached only once both uploads succeeded, so
                                    // the saved event never refers to a file that failed to
                                    // upload.
                                    event.setImageResourceFile(file);
                                    event.setMediaResourceFile(mediaFile);
                                    event.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                if (callback != null)
                                                    callback.ServerOperationDone(false, null);
                                                return;
                                            }
                                            // EventUpdatedEvent is posted before the callback
                                            // runs, so bus subscribers may see the update before
                                            // the caller's own completion code.
                                            EventBus.getDefault().post(new EventUpdatedEvent(event.getObjectId()));

                                            String objectId = event.getObjectId();
                                            if (callback != null) {
                                                callback.ServerOperationDone(true, objectId);
                                            }

                                            TriggerNotificationRefresh(context);
                                        }
                                    });
                                } else {
                                    e.printStackTrace();
                                    if (callback != null)
                                        callback.ServerOperationDone(false, null);
                                }
                            }
                        });
                    } else {
                        // With a media mode of zero, the media upload is skipped entirely and any
                        // media file the event already has is left untouched.
                        event.setImageResourceFile(file);
                        event.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e != null) {
                                    if (callback != null)
                                        callback.ServerOperationDone(false, null);
                                    return;
                                }
                                EventBus.getDefault().post(new EventUpdatedEvent(event.getObjectId()));
                                String objectId = event.getObjectId();
                                if (callback != null)
                                    callback.ServerOperationDone(true, objectId);

                                TriggerNotificationRefresh(context);
                            }
                        });
                    }

                } else {
                    e.printStackTrace();
                    if (callback != null)
                        callback.ServerOperationDone(false, null);
                }
            }
        });
    }

    public void UpdateEventForDone(Context context, Event event, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false);
            return;
        }
    }

    /**
     * Saves the passed event with its local changes, once its image and media files are saved. An
     * event without new image or media bytes keeps its stored file.
     */
    public void UpdateEvent(Context context, Event event, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false);
            return;
        }

        String eventName = null;

        if(event.getName() != null)
            eventName = String.valueOf(Math.abs(event.getName().hashCode()));
        else
            eventName = String.valueOf(Math.abs(event.getNameOfSubject().hashCode()));

        final String fileName = eventName;
        // With no new image bytes the already stored ParseFile is reused and saved again, so the
        // steps below run the same way whether or not the picture changed.
        ParseFile file = event.getImageByteArray() == null ? event.getImageResourceFile() : new ParseFile(fileName, event.getImageByteArray());
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // ParseFile saved successfully.
                    if(event.getMediaMode() != 0) {
                        String mediaName = null;

                        // The media name is computed exactly like the image name, so a new image
                        // and a new media file of one event carry the same file name.
                        if(event.getName() != null)
                            mediaName = String.valueOf(Math.abs(event.getName().hashCode()));
                        else
                            mediaName = String.valueOf(Math.abs(event.getNameOfSubject().hashCode()));

                        // As with the image, missing media bytes mean the stored media file is
                        // reused rather than replaced.
                        final ParseFile mediaFile = event.getMediaByteArray() == null ? event.getMediaResourceFile() : new ParseFile(mediaName, event.getMediaByteArray());
                        mediaFile.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // ParseFile saved successfully.
                                    ParseQuery<Event> query = ParseQuery.getQuery(AGENDA_ITEM_KEY);

                                    // The lookup by objectId makes an event that no longer exists
                                    // on the server end the chain with false before any save runs;
                                    // only the success of this lookup is used.
                                    query.getInBackground(event.getObjectId(), new GetCallback<Event>() {
                                        public void done(final Event stored, ParseException e) {
                                            if (e == null) {
                                                // The event is still stored.

                                                event.setImageResourceFile(file);
                                                event.setMediaResourceFile(mediaFile);
                                                event.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e != null) {
                                                            if (callback != null)
                                                                callback.ServerOperationDone(false);
                                                            return;
                                                        }
                                                        EventBus.getDefault().post(new EventUpdatedEvent(event.getObjectId()));
                                                        // After the save every event is reloaded with a null
                                                        // callback, so listeners get a fresh
                                                        // EventFetchedEvent; the caller's callback gets only
                                                        // a flag here, never the objectId.
                                                        LoadEvents(context, true, null);

                                                        if (callback != null)
                                                            callback.ServerOperationDone(true);

                                                        TriggerNotificationRefresh(context);
                                                    }
                                                });
                                            } else {
                                                if (callback != null)
                                                    callback.ServerOperationDone(false);
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null)
                                        callback.ServerOperationDone(false);
                                }
                            }
                        });
                    } else {
                        // Without media, only the image file is attached.
                        ParseQuery<Event> query = ParseQuery.getQuery(AGENDA_ITEM_KEY);

                        // The same existence check guards the image-only path, and a failed lookup
                        // reports false without saving.
                        query.getInBackground(event.getObjectId(), new GetCallback<Event>() {
                            public void done(final Event stored, ParseException e) {
                                if (e == null) {
                                    // The event is still stored.
                                    event.setImageResourceFile(file);
                                    event.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e != null) {
                                                if (callback != null)
                                                    callback.ServerOperationDone(false);
                                                return;
                                            }
                                            EventBus.getDefault().post(new EventUpdatedEvent(event.getObjectId()));
                                            LoadEvents(context, true, null);

                                            if (callback != null)
                                                callback.ServerOperationDone(true);

                                            TriggerNotificationRefresh(context);
                                        }
                                    });
                                } else {
                                    if (callback != null)
                                        callback.ServerOperationDone(false);
                                }
                            }
                        });
                    }

                } else {
                    if (callback != null)
                        callback.ServerOperationDone(false);
                }
            }
        });
    }

    /**
     * Starts the creator query and the shared query on one new EventsJoin; whichever finishes
     * second delivers the merged list. This overload accepts a null callback on every path, which
     * is how the saves call it to refresh listeners.
     */
    public synchronized void LoadEvents(Context context, boolean showErrorToast, final LoadEventsCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            if (callback != null)
                callback.loadEventsDone(new ArrayList<Event>(), false);
            return;
        }

        EventsJoin join = new EventsJoin();
        ParseQuery<Event> queryUserEvents = ParseQuery.getQuery(AGENDA_ITEM_KEY);
        queryUserEvents.whereEqualTo(CREATOR_ID_KEY, User.getID());
        LoadEventsWithQuery(context, EventType.UserEventType, queryUserEvents, join, callback);

        ParseQuery<Event> queryShareEvents = ParseQuery.getQuery(AGENDA_ITEM_KEY);
        // The shared half is the set of events whose objectId is in the invite list kept on User,
        // so the result depends on that list being current.
        ArrayList<String> eventIDs = User.getInviteEventList();
        queryShareEvents.whereContainedIn("objectId", eventIDs);
        LoadEventsWithQuery(context, EventType.ShareEventType, queryShareEvents, join, callback);
    }

    /**
     * Loads events for any user ID. The creator query starts at once, while the shared query can
     * start only after the ShareEvent rows for that user have supplied event IDs, so the join
     * completes after the slower of those two chains.
     */
    public synchronized void LoadEvents(final Context context, boolean showErrorToast, String userID, final LoadEventsCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadEventsDone(new ArrayList<Event>(), false);
            return;
        }

        // The join is final because the ShareEvent callback below must hand it to the second
        // query.
        final EventsJoin join = new EventsJoin();
        ParseQuery<Event> queryUserEvents = ParseQuery.getQuery(AGENDA_ITEM_KEY);
        queryUserEvents.whereEqualTo(CREATOR_ID_KEY, userID);
        LoadEventsWithQuery(context, EventType.UserEventType, queryUserEvents, join, callback);

        ParseQuery<ShareEvent> queryShareEvent = ParseQuery.getQuery(SHARE_EVENT);

        queryShareEvent.whereEqualTo(SHARE_USER_ID, userID);

        queryShareEvent.findInBackground(new FindCallback<ShareEvent>() {

            @Override
            public void done(List<ShareEvent> list, ParseException e) {
                ArrayList<String> eventIDs = new ArrayList<>();

                // If the ShareEvent lookup fails, eventIDs stays empty and the event query still
                // runs, so the shared half still marks itself fetched and the join can complete.
                if (e == null && list != null) {
                    for(int i = 0; i < list.size(); i++) {
                        eventIDs.add(list.get(i).getEventId());
                    }
                }

                ParseQuery<Event> queryShareEvents = ParseQuery.getQuery(AGENDA_ITEM_KEY);

                queryShareEvents.whereContainedIn("objectId", eventIDs);

                LoadEventsWithQuery(context, EventType.ShareEventType, queryShareEvents, join, callback);
            }
        });
    }

    /**
     * Fetches one event by ID; the callback gets a one-element list and true on success, or an
     * empty list and false on any error.
     */
    public synchronized void LoadEventsWithEventId(Context context, boolean showErrorToast, String eventId, final LoadEventsCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadEventsDone(new ArrayList<Event>(), false);
            return;
        }

        ParseQuery<Event> query =ParseQuery.getQuery(AGENDA_ITEM_KEY);

        query.getInBackground(eventId, new GetCallback<Event>() {
            public void done(Event event, ParseException e) {
                ArrayList<Event> list = new ArrayList<Event>();
                if (e == null)
                    list.add(event);
                if (callback != null) {
                    callback.loadEventsDone(list, e == null);
                }
            }
        });
    }

    /**
     * Fetches every event whose objectId is in eventIds. Success copies the results into a new
     * list; on failure the callback receives null rather than an empty list, unlike the other
     * loads here.
     */
    public synchronized void LoadEventsWithEventIds(Context context, boolean showErrorToast, ArrayList<String> eventIds, final LoadEventsCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadEventsDone(new ArrayList<Event>(), false);
            return;
        }

        ParseQuery<Event> query =ParseQuery.getQuery(AGENDA_ITEM_KEY);

        query.whereContainedIn("objectId", eventIds);

        query.findInBackground(new FindCallback<Event>() {

            @Override
            public void done(List<Event> events, ParseException e) {
                if (e == null) {
                    ArrayList<Event> list = new ArrayList<Event>();
                    list.addAll(events);
                    if (callback != null) {
                        callback.loadEventsDone(list, true);
                    }
                } else {
                    // something went wrong
                    if (callback != null) {
                        callback.loadEventsDone(null, false);
                    }
                }
            }
        });
    }

    /**
     * Fills the half of the join named by eventType and then tries to deliver. A failed query is
     * logged and recorded as an empty list with its flag set, so the other half is never left
     * waiting, and the merged result is then still reported with true.
     */
    private void LoadEventsWithQuery(Context context, final EventType eventType, ParseQuery query, final EventsJoin join, final LoadEventsCallback callback) {
        query.findInBackground(new FindCallback<Event>() {

            @Override
            public void done(List<Event> items, ParseException e) {
                if (e == null) {
                    switch (eventType){
                        case UserEventType:
                            join.userEvents = new ArrayList<>(items);
                            join.isUserEventsFetched = true;
                            break;
                        case ShareEventType:
                            join.sharedEvents = new ArrayList<>(items);
                            join.isSharedEventsFetched = true;
                            break;
                    }

                    checkIfAllEventsHadBeenFetched(join, false, callback);
                } else {
                    // something went wrong
                    Log.d("LoadEventsWithQuery", "Error: " + e.getMessage());
                    switch (eventType) {
                        case UserEventType:
                            join.userEvents = new ArrayList<>();
                            join.isUserEventsFetched = true;
                            break;
                        case ShareEventType:
                            join.sharedEvents = new ArrayList<>();
                            join.isSharedEventsFetched = true;
                            break;
                    }

                    checkIfAllEventsHadBeenFetched(join, false, callback);
                }
            }
        });
    }

    /**
     * Loads the Follow rows whose userID is any of the given IDs; success copies them into a new
     * list, and failure reports an empty list with false.
     */
    public synchronized void LoadFollowsWithUserID(Context context, boolean showErrorToast, ArrayList<String> userIDs, final LoadFollowCallback callback) {
        if(!Utils.isNetworkAvailable(context, showErrorToast)) {
            callback.loadFollowsDone(new ArrayList<Follow>(), false);
            return;
        }

        ParseQuery<Follow> query =ParseQuery.getQuery(FOLLOW_KEY);

        query.whereContainedIn("userID", userIDs);

        query.findInBackground(new FindCallback<Follow>() {

            @Override
            public void done(List<Follow> follows, ParseException e) {
                if (e == null) {
                    ArrayList<Follow> list = new ArrayList<Follow>();
                    list.addAll(follows);
                    if (callback != null) {
                        callback.loadFollowsDone(list, true);
                    }
                } else {
                    // something went wrong
                    if (callback != null) {
                        callback.loadFollowsDone(new ArrayList<Follow>(), false);
                    }
                }
            }
        });
    }

    // Delivers the combined list only once both the user and the shared query have finished.
    private void checkIfAllEventsHadBeenFetched(final EventsJoin join, boolean onlyTodayEvents, final LoadEventsCallback callback) {
        synchronized (join){
            // The check and the reset run under the join's own lock, so when both halves report
            // close together only one caller sees both flags set and goes on.
            if(!join.isSharedEventsFetched || !join.isUserEventsFetched) {
                return;
            }

            // The flags are cleared before the lists are combined, so the join delivers once.
            join.isSharedEventsFetched = false;
            join.isUserEventsFetched = false;
        }

        // Only the call that cleared the flags reaches this point, so the lists are read once.
        // User events come first and shared ones after; for example, 3 created and 2 shared events
        // give a list of 5 with the created ones first, and an event that is both created by the
        // user and shared with them appears twice.
        final ArrayList<Event> finalList = new ArrayList<>();

        if (join.userEvents != null) {
            finalList.addAll(join.userEvents);
        }

        if (join.sharedEvents !=  null) {
            finalList.addAll(join.sharedEvents);
        }

        if (callback != null) {
            callback.loadEventsDone(finalList, true);
        }

        // onlyTodayEvents tells subscribers which loader produced the list: false when it came
        // from LoadEvents, true when it came from GetEventsForDate.
        EventFetchedEvent event = new EventFetchedEvent();
        event.onlyTodayEvents = onlyTodayEvents;
        event.list = finalList;

        EventBus.getDefault().post(event);
    }

    /**
     * Loads the same two halves as LoadEvents but filters each by date on the device after its
     * query returns; only the enabled flag, when onlyActiveEvents is set, is filtered on the
     * server.
     */
    public void GetEventsForDate(Context context, boolean showNetworkErrorToast, Date date, boolean onlyActiveEvents, DateUtils.DateRangeMode dateRangeMode, final LoadEventsCallback callback) {
        if(!Utils.isNetworkAvailable(context, showNetworkErrorToast)) {
            callback.loadEventsDone(new ArrayList<Event>(), false);
            return;
        }

        try {
            EventsJoin join = new EventsJoin();
            ParseQuery<Event> queryUserEvents = ParseQuery.getQuery(AGENDA_ITEM_KEY);
            queryUserEvents.whereEqualTo(CREATOR_ID_KEY, User.getID());
            GetEventsForDateWithQuery(EventType.UserEventType, queryUserEvents, date, onlyActiveEvents, dateRangeMode, join, callback);

            ParseQuery<Event> queryShareEvents = ParseQuery.getQuery(AGENDA_ITEM_KEY);

            ArrayList<String> eventIDs = User.getInviteEventList();
            queryShareEvents.whereContainedIn("objectId", eventIDs);

            GetEventsForDateWithQuery(EventType.ShareEventType, queryShareEvents, date, onlyActiveEvents, dateRangeMode, join, callback);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Each returned event is kept or dropped by DateUtils: finance tasks go through the finance
     * rule, all other tasks through the general rule, both with the given date and range mode. For
     * example, with 4 results of which 1 finance task passes its rule and 2 of the other 3 pass
     * theirs, 3 events go into the join.
     */
    private void GetEventsForDateWithQuery(final EventType eventType, ParseQuery query, final Date date, boolean onlyActiveEvents, final DateUtils.DateRangeMode dateRangeMode, final EventsJoin join, final LoadEventsCallback callback) {
        if(onlyActiveEvents) {
            query.whereEqualTo("enabled", true);
        }

        query.findInBackground(new FindCallback<Event>() {

            @Override
            public void done(List<Event> list, ParseException e) {
                if (e == null) {

                    ArrayList<Event> events = new ArrayList<>();

                    // A null list counts as no events and still marks this half as fetched.
                    if(list != null) {

                        for (Event agendaItem : list) {
                            if(agendaItem.getTaskCategoryType() == Event.TaskCategoryType.FINANCE) {
                                if(DateUtils.agendaItemApplyForDateForFinance(agendaItem, date, dateRangeMode)) {
                                    events.add(agendaItem);
                                }
                            }
                            else {
                                if(DateUtils.agendaItemApplyForDate(agendaItem, date, dateRangeMode)) {
                                    events.add(agendaItem);
                                }
                            }
                        }
                    }

                    switch (eventType){
                        case UserEventType:
                            join.userEvents = events;
                            join.isUserEventsFetched = true;
                            break;
                        case ShareEventType:
                            join.sharedEvents = events;
                            join.isSharedEventsFetched = true;
                            break;
                    }

                    // Passing true here marks the posted EventFetchedEvent as a date-filtered
                    // result.
                    checkIfAllEventsHadBeenFetched(join, true, callback);
                } else {
                    switch (eventType) {
                        case UserEventType:
                            join.userEvents = new ArrayList<>();
                            join.isUserEventsFetched = true;
                            break;
                        case ShareEventType:
                            join.sharedEvents = new ArrayList<>();
                            join.isSharedEventsFetched = true;
                            break;
                    }
                    checkIfAllEventsHadBeenFetched(join, true, callback);
                }
            }
        });
    }

    /**
     * Fetches one event by objectId, always showing the network error toast when offline; the
     * callback gets a one-element list on success or an empty list with false.
     */
    public void GetEventByID(final Context context, final String objectID, final LoadEventsCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.loadEventsDone(new ArrayList<Event>(), false);
            return;
        }

        ParseQuery<Event> query =ParseQuery.getQuery(AGENDA_ITEM_KEY);

        query.getInBackground(objectID, new GetCallback<Event>() {
            public void done(Event event, ParseException e) {
                ArrayList<Event> list = new ArrayList<Event>();
                if (e == null)
                    list.add(event);
                if (callback != null) {
                    callback.loadEventsDone(list, e == null);
                }
            }
        });
    }

    /**
     * Fetches the event again by ID before deleting it, so an event that no longer exists reports
     * false; the fetched object, which shadows the parameter, is the one deleted.
     */
    public void DeleteEvent(Context context, final Event event, final ServerOperationDoneCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.ServerOperationDone(false);
            return;
        }

        final ParseQuery<Event> query =ParseQuery.getQuery(AGENDA_ITEM_KEY);

        query.getInBackground(event.getObjectId(), new GetCallback<Event>() {
            public void done(Event event, ParseException e) {
                if (e == null) {
                   // The try covers building the analytics map, queueing the Delete analytics
                   // event with the event and user IDs, and starting the delete. An exception
                   // there reports false, while the delete's own result arrives later through its
                   // callback.
                   try {
                        Map<String,String> eventInfo = new HashMap<>();
                        eventInfo.put("eventID", event.getObjectId());
                        eventInfo.put("userID", User.getID());

                        ParseAnalytics.trackEventInBackground("Delete", eventInfo);

                        // The delete runs in the background and reports through the callback.
                        event.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e2) {
                                if (callback != null) {
                                    callback.ServerOperationDone(e2 == null);
                                }
                            }
                        });
                   } catch (Exception e1) {
                       e1.printStackTrace();
                       if (callback != null) {
                           callback.ServerOperationDone(false);
                       }
                   }
                } else {
                    if (callback != null) {
                        callback.ServerOperationDone(false);
                    }
                }
            }
        });
    }

    /**
     * Downloads the event's stored image file and decodes it through ImageUtils, sampled toward
     * the requested width and height. The callback receives null when offline and otherwise
     * whatever the decoder returns.
     */
    public void getBitmapForEvent(Context context, final Event event, final int width, final int height, final BitmapDownloadCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.downloadDoneWithBitmap(null);
            return;
        }

        ParseFile imageResourceFile = event.getImageResourceFile();

        imageResourceFile.getDataInBackground(new GetDataCallback() {
            @Override
            public void done(byte[] bytes, ParseException e) {
                Bitmap bitmap = ImageUtils.decodeSampledBitmapByteArray(bytes, width, height);
                callback.downloadDoneWithBitmap(bitmap);
            }
        });
    }

    /**
     * Toggles the enabled flag of the event named in the bus post. The server copy is fetched
     * first so the flip applies to its stored value rather than to a local copy; for example, a
     * stored true becomes false. Offline, it returns silently without a toast.
     */
    public void onEvent(EventActivationStateChangeEvent eventActivationStateChangeEvent) {
        if(!Utils.isNetworkAvailable(eventActivationStateChangeEvent.context, false)) {
            return;
        }

        ParseQuery<Event> query =ParseQuery.getQuery(AGENDA_ITEM_KEY);

        query.getInBackground(eventActivationStateChangeEvent.parseObjectID, new GetCallback<Event>() {
            public void done(final Event event, ParseException e) {
                if (e == null) {
                    event.setEnabled(!event.isEnabled());
                    event.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // EventUpdatedEvent is posted after the save finishes, whether or not
                            // that save succeeded.
                            EventBus.getDefault().post(new EventUpdatedEvent(event.getObjectId()));
                        }
                    });

                }
            }
        });
    }

    //endregion

    //region Group Functions

    public void ShareGroupEvent(final Context context, String objectID, String userPhone, final ParseEventCallback callback) {
        // Asks the shareGroupEvent cloud function to share a group with a phone number. For this
        // and the following cloud calls the callback gets null on success, the error message on
        // failure, and the literal error when offline.
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.done("error");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        String userName = User.getNameTmp();

        // The sender name prefers User.getNameTmp and falls back to User.getName when that is null
        // or empty; for example, an empty temporary name sends the stored name.
        if(userName == null || userName.length() == 0) {
            userName = User.getName();
        }

        params.put("objectID", objectID);
        params.put("userName", userName);
        params.put("userPhone", userPhone);
        params.put("senderID", User.getID());
        params.put("pushID", "shareGroup");

        ParseCloud.callFunctionInBackground("shareGroupEvent", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("Server", "ShareEventWithEmail: " + result.toString());
                }

                if (callback != null) {
                    callback.done(e == null ? null : e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the same parameters as ShareGroupEvent, pushID included, but to the inviteGroupEvent
     * cloud function.
     */
    public void InviteGroupEvent(final Context context, String objectID, String userPhone, final ParseEventCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.done("error");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        String userName = User.getNameTmp();

        if(userName == null || userName.length() == 0) {
            userName = User.getName();
        }

        params.put("objectID", objectID);
        params.put("userName", userName);
        params.put("userPhone", userPhone);
        params.put("senderID", User.getID());
        params.put("pushID", "shareGroup");

        ParseCloud.callFunctionInBackground("inviteGroupEvent", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("Server", "ShareEventWithEmail: " + result.toString());
                }

                if (callback != null) {
                    callback.done(e == null ? null : e.getMessage());
                }
            }
        });
    }

    //endregion

    //region Follow

    public void FollowEvent(final Context context, String objectID, String userPhone, final ParseEventCallback callback) {
        // Calls the inviteGroupEvent cloud function with the same parameters as InviteGroupEvent,
        // except that no pushID is sent.
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.done("error");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        String userName = User.getNameTmp();

        if(userName == null || userName.length() == 0) {
            userName = User.getName();
        }

        params.put("objectID", objectID);
        params.put("userName", userName);
        params.put("userPhone", userPhone);
        params.put("senderID", User.getID());

        ParseCloud.callFunctionInBackground("inviteGroupEvent", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("Server", "ShareEventWithEmail: " + result.toString());
                }

                if (callback != null) {
                    callback.done(e == null ? null : e.getMessage());
                }
            }
        });
    }

    /**
     * Calls requestFollow with only the sender's name and ID and the target phone; no object ID is
     * sent.
     */
    public void RequestFollow(final Context context, String userPhone, final ParseEventCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.done("error");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        String userName = User.getNameTmp();

        if(userName == null || userName.length() == 0) {
            userName = User.getName();
        }

        params.put("userName", userName);
        params.put("userPhone", userPhone);
        params.put("senderID", User.getID());

        ParseCloud.callFunctionInBackground("requestFollow", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("Server", "ShareEventWithEmail: " + result.toString());
                }

                if (callback != null) {
                    callback.done(e == null ? null : e.getMessage());
                }
            }
        });
    }

    //endregion

    public void ShareEventWithEmail(final Context context, String objectID, String email, final ParseEventCallback callback) {
        // Shares an event by email through the shareEvent cloud function; unlike the group calls,
        // it sends no user name, only the sender's ID.
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.done("error");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        params.put("objectID", objectID);
        params.put("userEmail", email);
        params.put("senderID", User.getID());
        params.put("pushID", "shareEvent");

        ParseCloud.callFunctionInBackground("shareEvent", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("Server", "ShareEventWithEmail: " + result.toString());
                }

                if (callback != null) {
                    callback.done(e == null ? null : e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the event name, its start date formatted by Utils.getDateFormatter, its ID, the
     * recipient address and the sender's name to the sendEmailInventation cloud function.
     */
    public void InviteByMail(final Context context, Event event, String email, final ParseEventCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.done("error");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        params.put("eventName", event.getName());
        params.put("eventStartDate", Utils.getDateFormatter().format(event.getStartDate()));
        params.put("eventID", event.getObjectId());
        params.put("toEmail", email);
        params.put("senderName", User.getName());

        ParseCloud.callFunctionInBackground("sendEmailInventation", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                if (e == null) {
                    Log.d("Server", "InviteByMail: " + result.toString());
                }

                if (callback != null) {
                    callback.done(e == null ? null : e.getMessage());
                }
            }
        });

    }

    /**
     * Attaches an event to the current user in two places: the user's sharedEvents relation, saved
     * without waiting for the result, and the event's attendee list, whose save result decides
     * what the callback receives.
     */
    public void SharedEventWithMe(final Context context, String EventID, final ParseEventCallback callback) {
        if(!Utils.isNetworkAvailable(context, true)) {
            callback.done("error");
            return;
        }

        ParseQuery<Event> query =ParseQuery.getQuery(AGENDA_ITEM_KEY);

        query.getInBackground(EventID, new GetCallback<Event>() {
            public void done(final Event event, ParseException e) {
                if (e == null) {
                    // agenda item found
                    ParseUser currentUser = ParseUser.getCurrentUser();
                    ParseRelation relation = currentUser.getRelation(SHARED_EVENTS_KEY);

                    relation.add(event);
                    currentUser.saveInBackground();

                    ArrayList<String> l = event.getAttendeeList();

                    // The user's ID is added only when it is absent, so repeated calls do not list
                    // the user twice; when the user is already listed, no event save happens and
                    // success is reported at once.
                    if(!l.contains(User.getID())) {

                        l.add(User.getID());

                        event.setAttendeeList(l);
                        event.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (callback != null) {
                                    callback.done(e == null ? null : e.getMessage());
                                }

                                TriggerNotificationRefresh(context);
                            }
                        });

                    } else {
                        callback.done(null);
                    }

                } else {
                    // something went wrong
                    if (callback != null) {
                        callback.done(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Looks up users by objectId and returns their name fields in the order the server returns
     * them, not the order of listOfIDs. IDs that match no user are left out, so the result can be
     * shorter, and a user without a name field adds null. It runs without a network check, and an
     * error yields an empty list.
     */
    public void FindNamesByUserID(ArrayList<String> listOfIDs, final FindNamesCallback callback) {
        ParseQuery<ParseUser> query = ParseUser.getQuery();

        query.whereContainedIn("objectId", listOfIDs);

        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                ArrayList<String> names = new ArrayList<>();

                if (e == null) {
                    for (ParseUser user : users) {
                        names.add(user.getString("name"));
                    }
                    callback.FindNamesCallDone(names);
                } else {
                    callback.FindNamesCallDone(names);
                }
            }
        });
    }

    /**
     * Clears the user's email and saves, then restores the saved address and saves again, so the
     * server sees the email field set anew. The restore runs only when the first save succeeds.
     */
    public void ResendEmailVarification(final ParseUser user) {
        final String email = user.getEmail();

        user.setEmail("");

        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    user.setEmail(email);
                    user.saveInBackground();
                }
            }
        });
    }

    /**
     * Requests a Parse password-reset email for the address; the callback gets null on success or
     * the error message, and a callback is required.
     */
    public void ResetPassword(String email, final ParseEventCallback callback) {
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {

                    callback.done(null);

                } else {
                    callback.done(e.getMessage());
                }
            }
        });
    }

    /**
     * Schedules the worker's pickup notification one second later. new Handler() binds to the
     * calling thread's Looper, so this must be called on a thread that has one, such as the main
     * thread. The worker's result is ignored.
     */
    public void TriggerPickUpNotification(final String eventID, final String userName, final String time) {
        Log.d("Dordatix", "Server TriggerNotificationRefresh");

        notificationWorker.context = DordatixApplication.getAppContext();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationWorker.PickupNotification(eventID, userName, time, new OperationDone() {
                    @Override
                    public void OperationDone(boolean isSuccess) {
                    }
                });
            }
        }, 1000);
    }

    /**
     * Called after successful event saves. The passed context is not used, since the worker always
     * gets the application context, and each call schedules its own check one second later, so
     * several quick saves lead to several checks.
     */
    private void TriggerNotificationRefresh(Context context) {

        Log.d("Dordatix", "Server TriggerNotificationRefresh");

        notificationWorker.context = DordatixApplication.getAppContext();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationWorker.CheckEventsForNotification(new OperationDone() {
                    @Override
                    public void OperationDone(boolean isSuccess) {
                    }
                });
            }
        }, 1000);
    }
}
