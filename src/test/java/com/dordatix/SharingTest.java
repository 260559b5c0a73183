/*
 * Tests sharing against the local Parse server. Covered are the share dialog opened from the
 * agenda list and from the item screen, picking a friend or a group, e-mail sharing through a stub
 * address book, how pushes route to screens, shared links, accepting or declining invitations and
 * shares, and deleted events. userOnThisDevice ties a user to this device's installation so pushes
 * to them can be read back with Backend.pushTo. installed fakes the send apps the dialog lists,
 * and sharing opens the dialog once its guest rows load. Tests switch the current user with
 * signedIn, signIn and logOut, and each saved object belongs to whoever is signed in at that
 * moment.
 */
package com.dordatix;

import static com.dordatix.Backend.await;
import static com.dordatix.Backend.signIn;
import static com.dordatix.Backend.pushTo;
import static com.dordatix.Backend.signedIn;
import static com.dordatix.ItemScreenTest.event;
import static com.dordatix.ItemScreenTest.itemScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.Activities.AcceptInivteActivity;
import com.dordatix.Activities.AcceptMsgActivity;
import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.RequestFollowActivity;
import com.dordatix.Activities.ShareReceiveActivity;
import com.dordatix.Model.Event;
import com.dordatix.Model.Follow;
import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.InviteEvent;
import com.dordatix.Model.Server;
import com.dordatix.Model.ShareEvent;
import com.dordatix.Model.Utils;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Sharing an item, invitations, shared links and the pushes that lead to them, against the local Parse server. */
public class SharingTest extends AppTest {
    /** A user signed in on this device and signed out again: the device's installation carries the user. */
    static ParseUser userOnThisDevice(String name) throws Exception {
        // The user is signed out afterwards, so the next signedIn starts with no current user
        // while the installation stays tied to this one.
        ParseUser user = signedIn(name);
        Backend.onThisDevice(user);
        ParseUser.logOut();
        return user;
    }

    /** An app that takes ACTION_SEND of text, as the share dialog looks them up. */
    static void installed(String packageName) {
        // Robolectric's package manager returns this entry for any matching ACTION_SEND text/plain
        // query; the activity name only has to be unique per package.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Send";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app);
    }

    /** The share dialog shown over a screen, or null. */
    static View shown(Activity screen) {
        // Null until the dialog fragment is added, and also while its view is not yet created.
        android.app.Fragment dialog = screen.getFragmentManager().findFragmentByTag("ChooseShare");
        return dialog == null ? null : dialog.getView();
    }

    /** The item screen of the event, with its share dialog open on the group and the friend. */
    static AgendaItemActivity sharing(Event e, String name) throws Exception {
        AgendaItemActivity screen = itemScreen(e);
        // The share button is used only after the item has loaded from the server.
        await("the item", () -> name.equals(ItemScreenTest.text(screen, R.id.agendaName)));
        screen.findViewById(R.id.rightButton).performClick();
        // Four children are expected; the tests tap index 1 for the group and index 3 for the
        // friend.
        await("the group and the friend", () -> shown(screen) != null
                && ((ViewGroup) shown(screen).findViewById(R.id.guests_list_lin)).getChildCount() == 4);
        return screen;
    }

    @Test
    public void aPublicItemIsSharedWithAFriendAndAGroupWhoAreAddedAndPushedWithItsLink() throws Exception {
        ParseUser ann = userOnThisDevice("Ann");
        ParseUser bob = signedIn("Bob");
        ParseUser.logOut();
        ParseUser me = signedIn("Dana");
        Follow follow = new Follow();
        // This Follow record lists Ann among Dana's follows, which puts her in the friend row of
        // the dialog.
        follow.setUserID(me.getObjectId());
        follow.setMyFollow(Arrays.asList(ann.getObjectId()));
        follow.save();
        GroupEvent family = new GroupEvent();
        family.setUserId(me.getObjectId());
        family.setGroupName("family");
        family.save();
        GroupMemberEvent member = new GroupMemberEvent();
        member.setGroupId(family.getObjectId());
        // The group member is stored by phone number with a leading "+", which links Bob to the
        // group without any follow.
        member.setUserPhone("+" + bob.getString("phoneNumber"));
        member.save();
        Event party = Backend.bySubject(event("party", "Park"));
        installed("com.whatsapp");
        installed("com.twitter.android");
        installed("com.facebook.katana");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);  // granted at install below API 23

        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        ListView rows = (ListView) main.findViewById(R.id.agendaListView);
        await("the row", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The row view is built straight from the adapter and its share area is tapped, which
        // opens the same ChooseShare dialog over the list.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.share_lin).performClick();
        await("the share dialog", () -> shown(main) != null);
        shown(main).findViewById(R.id.whatsapp_share).performClick();
        String text = shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The text passes as the assertion message, so a failure shows the full text that was
        // sent.
        assertTrue(text, text.startsWith("Dordatix: party\nI would like to share party with you."));
        // From the list, the link uses the share.example host; the item screen below uses
        // events.example.
        assertTrue(text.endsWith("\nhttp://share.example/newEvent?id=" + party.getObjectId()));

        AgendaItemActivity screen = sharing(party, "party");
        View dialog = shown(screen);

        String link = "http://events.example/newEvent?id=" + party.getObjectId();
        dialog.findViewById(R.id.facebook_share).performClick();
        Intent facebook = shadowOf(screen).getNextStartedActivity();
        // The Facebook share carries its link inside the METHOD_ARGS bundle, under "params".
        assertEquals(link, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
        dialog.findViewById(R.id.whatsapp_share).performClick();
        Intent whatsapp = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // WhatsApp gets an explicit package and the link as the last line of the text.
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
        dialog.findViewById(R.id.twitter_share).performClick();
        assertEquals("com.twitter.android", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());

        ((ViewGroup) dialog.findViewById(R.id.guests_list_lin)).getChildAt(1).performClick();
        ((ViewGroup) dialog.findViewById(R.id.guests_list_lin)).getChildAt(3).performClick();
        // Confirming with the group and Ann picked adds Ann and Bob and pushes to Ann, the only
        // one of them whose user is tied to this device.
        dialog.findViewById(R.id.dialogRightButton).performClick();
        await("the push to Ann", () -> pushTo(ann) != null);
        JSONObject push = pushTo(ann);
        assertEquals("shareGroup", push.getString("pushID"));
        assertEquals(party.getObjectId(), push.getString("eventID"));
        party.fetch();
        // Three attendees: Dana, Ann and Bob.
        assertEquals(3, party.getAttendeeList().size());
        assertTrue(party.getAttendeeList().containsAll(Arrays.asList(ann.getObjectId(), bob.getObjectId())));
        // Only the first entry, the creator, is true; both new guests stay false until they
        // accept.
        assertEquals(Arrays.asList(true, false, false), party.getAttendeeListID());
        // Exactly one InviteEvent links Dana to the party.
        assertEquals(1, ParseQuery.getQuery(InviteEvent.class).whereEqualTo("userId", me.getObjectId())
                .whereEqualTo("eventId", party.getObjectId()).count());

        // The next share starts with no group picked: only Ann is added.
        Event picnic = event("picnic", "Park");
        // A fresh dialog has no group picked, so tapping only index 3 adds Ann alone.
        View second = shown(sharing(picnic, "picnic"));
        ((ViewGroup) second.findViewById(R.id.guests_list_lin)).getChildAt(3).performClick();
        second.findViewById(R.id.dialogRightButton).performClick();
        // Waits until Ann's push names the picnic instead of the earlier party.
        await("the push to Ann", () -> picnic.getObjectId().equals(pushTo(ann).getString("eventID")));
        picnic.fetch();
        // The exact list, in order: creator first, then Ann.
        assertEquals(Arrays.asList(me.getObjectId(), ann.getObjectId()), picnic.getAttendeeList());
    }

    /** The address book: the e-mail row that the system's e-mail picker hands back. */
    public static class AddressBook extends ContentProvider {
        /**
         * Set before each pick; query returns it whatever URI or selection it is given.
         */
        static String picked;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // A single row with just the e-mail address column, the one value the share flow reads
            // back from the pick.
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
            rows.addRow(new Object[]{picked});
            return rows;
        }
        /**
         * The write operations change nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Share by e-mail with a message; the address is picked from the address book if the screen asks for one. */
    static void shareByEmail(AgendaItemActivity screen, String message, String address) {
        Backend.click(screen, R.id.shareEmailButton);
        View prompt = screen.getFragmentManager().findFragmentByTag("shareDialog").getView();
        ((EditText) prompt.findViewById(R.id.dialogBodyTextView)).setText(message);
        prompt.findViewById(R.id.dialogRightButton).performClick();
        // Null when the screen did not ask for an address, as with an empty message, so there is
        // nothing to answer.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        if (picker == null)
            return;
        // Checks that the picker asks for e-mail rows before it is answered.
        assertEquals(ContactsContract.CommonDataKinds.Email.CONTENT_URI, picker.intent.getData());
        AddressBook.picked = address;
        // Answers RESULT_OK with a row URI; the "1" row id is ignored, since AddressBook returns
        // the picked address for any query.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_URI, "1")));
    }

    @Test
    public void anItemSharedByEmailReachesAKnownUserOrMailsAnInvitationToAnUnknownAddress() throws Exception {
        ParseUser ann = userOnThisDevice("Ann");
        signedIn("Dana");
        Event party = event("party", "Park");
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        // Registering the stub at the contacts authority makes the screen's lookup of the picked
        // row reach AddressBook.
        Robolectric.buildContentProvider(AddressBook.class).create(contacts);
        AgendaItemActivity screen = itemScreen(party);
        await("the item", () -> "party".equals(ItemScreenTest.text(screen, R.id.agendaName)));

        shareByEmail(screen, "", null);
        // The empty message stops at the toast, so no share is sent.
        assertEquals(screen.getString(R.string.share_message_empty_message_toast), ShadowToast.getTextOfLatestToast());

        shareByEmail(screen, "Come along", ann.getEmail());
        // The success toast marks the end of the share for a known user.
        await("the share", () -> screen.getString(R.string.share_event_success_message).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject push = pushTo(ann);
        assertEquals("shareEvent", push.getString("pushID"));
        assertEquals(party.getObjectId(), push.getString("eventID"));
        // One ShareEvent links Ann to the party.
        assertEquals(1, ParseQuery.getQuery(ShareEvent.class).whereEqualTo("userID", ann.getObjectId())
                .whereEqualTo("eventID", party.getObjectId()).count());

        String stranger = Backend.uniqueEmail();
        // An address that belongs to no user gets an invitation mail with the events.example link
        // instead of a push.
        shareByEmail(screen, "Come along", stranger);
        await("the invitation mail", () -> Backend.mail(stranger, "invite") != null);
        assertTrue(Backend.mail(stranger, "invite").contains("http://events.example/newEvent?id=" + party.getObjectId()));
    }

    /** Opens a push as the system hands it to the app's push receiver; returns the screen that the receiver starts. */
    static Intent open(JSONObject push) {
        // Builds the open intent the Parse push library delivers, with the payload carried as a
        // JSON string in com.parse.Data, and hands it straight to the app's receiver.
        Intent opened = new Intent("com.parse.push.intent.OPEN").putExtra("com.parse.Data", push.toString());
        new DordatixPushBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachPushOpensItsScreen() throws Exception {
        ParseUser ann = userOnThisDevice("Ann");
        ParseUser dana = signedIn("Dana");
        Event party = event("party", "Park");
        // Ann is reached by phone number for the group share and by e-mail for the event share;
        // both pushes come from Dana.
        Server.getInstance().ShareGroupEvent(RuntimeEnvironment.getApplication(), party.getObjectId(), ann.getString("phoneNumber"), null);
        await("the shared-group push", () -> pushTo(ann) != null);
        JSONObject shareGroup = pushTo(ann);
        Server.getInstance().ShareEventWithEmail(RuntimeEnvironment.getApplication(), party.getObjectId(), ann.getEmail(), null);
        // pushTo gives the newer push here, so the wait is for the shareEvent id rather than any
        // push.
        await("the shared-event push", () -> "shareEvent".equals(pushTo(ann).getString("pushID")));
        JSONObject shareEvent = pushTo(ann);
        // Ann becomes the current user, so the screens the pushes open run as the recipient.
        signIn(ann);

        Intent main = open(shareGroup);
        assertEquals(AgendaActivity.class.getName(), main.getComponent().getClassName());
        AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class, main).setup().get();
        // The shareGroup push only opens the agenda, which then moves on to the share acceptance
        // screen for the event.
        Intent invitation = shadowOf(agenda).getNextStartedActivity();
        assertEquals(AcceptMsgActivity.class.getName(), invitation.getComponent().getClassName());
        assertEquals(party.getObjectId(), invitation.getStringExtra(Event.ObjectIDKey));

        Intent shared = open(shareEvent);
        assertEquals(ShareReceiveActivity.class.getName(), shared.getComponent().getClassName());
        ShareReceiveActivity screen = Robolectric.buildActivity(ShareReceiveActivity.class, shared).setup().get();
        await("the shared event", () -> "party".equals(ItemScreenTest.text(screen, R.id.agendaName)));
        // The shared-event screen shows Dana as the sender.
        assertEquals("Dana", ItemScreenTest.text(screen, R.id.sender_name));

        // A follow request payload made by hand: type "3" leads to the follow request screen, with
        // the requester's id passed as USER_ID.
        Intent follow = open(new JSONObject().put("type", "3").put("userID", dana.getObjectId()).put("alert", "Dana wants to follow you"));
        assertEquals(RequestFollowActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals(dana.getObjectId(), follow.getStringExtra("USER_ID"));
    }

    @Test
    public void aSharedLinkShowsTheEventAndItsSenderAndAcceptAddsItToTheAgenda() throws Exception {
        ParseUser ann = signedIn("Ann");
        ParseUser.logOut();
        signedIn("Dana");
        Event party = event("party", "Park");
        signIn(ann);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://events.example/newEvent?id=" + party.getObjectId()))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks that the manifest sends browsable
        // events.example links to ShareReceiveActivity.
        ActivityInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(ShareReceiveActivity.class.getName(), handler.name);

        ShareReceiveActivity declined = Robolectric.buildActivity(ShareReceiveActivity.class, link).setup().get();
        await("the event", () -> "party".equals(ItemScreenTest.text(declined, R.id.agendaName)));
        Backend.click(declined, R.id.cancelReceivedEventButton);
        // Cancelling closes the screen; the exact guest list asserted below shows nothing was
        // added.
        assertTrue(declined.isFinishing());

        // Accepting the link a second time adds nobody again.
        for (int accept = 1; accept <= 2; accept++) {
            ShareReceiveActivity screen = Robolectric.buildActivity(ShareReceiveActivity.class, link).setup().get();
            await("the event and its sender", () -> "Dana".equals(ItemScreenTest.text(screen, R.id.sender_name)));
            Backend.click(screen, R.id.followReceivedEventButton);
            await("accept " + accept, () -> screen.isFinishing());
            party.fetch();
            // After the first and the second accept alike, the list is exactly the creator and
            // Ann.
            assertEquals(Arrays.asList(party.getCreatorID(), ann.getObjectId()), party.getAttendeeList());
            // Both entries true: Ann attends as soon as she accepts.
            assertEquals(Arrays.asList(true, true), party.getAttendeeListID());
        }

        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        ListView rows = (ListView) main.findViewById(R.id.agendaListView);
        // Ann's agenda lists the accepted event.
        await("the event in Ann's agenda", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals("party", ((Event) rows.getAdapter().getItem(0)).getName());
    }

    /** An event of the signed-in user with a pending guest, as an invitation or a share leaves it. */
    static Event withGuest(String name, ParseUser guest) throws Exception {
        Event e = event(name, "Park");
        // The pick-up deadline is one hour before the event's start.
        e.setPickupBefore(Utils.getDateFormatter().format(new Date(e.getStartDate().getTime() - 60 * 60 * 1000)));
        e.setPickupAddress("Home");
        e.setAttendeeList(Arrays.asList(e.getCreatorID(), guest.getObjectId()));
        // The creator is accepted and the guest is still pending.
        e.setAttendeeListID(Arrays.asList(true, false));
        e.save();
        return e;
    }

    static <T extends Activity> T screen(Class<T> type, Event e) {
        // Both acceptance screens read the event id from this extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(Event.ObjectIDKey, e.getObjectId());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    @Test
    public void anAcceptedInvitationMakesTwoLinkedPickUpTasksAndADeclineLeavesTheGuestList() throws Exception {
        ParseUser ann = signedIn("Ann");
        ParseUser.logOut();
        ParseUser dana = signedIn("Dana");
        Event party = withGuest("party", ann);
        Event picnic = withGuest("picnic", ann);
        // Both events are saved by Dana before Ann signs in to answer them.
        signIn(ann);

        AcceptInivteActivity invitation = screen(AcceptInivteActivity.class, party);
        await("the invitation", () -> ItemScreenTest.text(invitation, R.id.invitedName).startsWith("Dana"));
        Backend.click(invitation, R.id.accept_button);
        await("the accept", () -> invitation.isFinishing());
        // Accepting creates two pick-up events, each listing the party among its linked events.
        List<Event> pickUps = ParseQuery.getQuery(Event.class).whereContainsAll("linkedEventList", Arrays.asList(party.getObjectId())).find();
        assertEquals(2, pickUps.size());
        // Tells the two apart by creator, since the query returns them in no set order.
        Event mine = ann.getObjectId().equals(pickUps.get(0).getCreatorID()) ? pickUps.get(0) : pickUps.get(1);
        Event hosts = pickUps.get(mine == pickUps.get(0) ? 1 : 0);
        // Ann's pick-up is driven by Dana and meets at the invitation's pick-up address, "Home".
        assertEquals(Arrays.asList("PICK UP", dana.getObjectId(), "Home"), Arrays.asList(mine.getName(), mine.getPickupCreatorID(), mine.getWhere()));
        // Dana's pick-up names Ann as the pick-up partner.
        assertEquals(Arrays.asList(dana.getObjectId(), ann.getObjectId()), Arrays.asList(hosts.getCreatorID(), hosts.getPickupCreatorID()));
        // The party's task list gains Dana's pick-up, possibly later, so the wait fetches again on
        // each poll.
        await("the link from the event", () -> { party.fetch(); return party.getTasksList().contains(hosts.getObjectId()); });

        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        ListView rows = (ListView) main.findViewById(R.id.agendaListView);
        await("the event in Ann's agenda", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertEquals(party.getObjectId(), ((Event) rows.getAdapter().getItem(0)).getObjectId());
        // The task menu switches the same list to tasks, where only Ann's pick-up shows.
        Backend.click(main, R.id.menu_item_task);
        await("the pick-up in Ann's agenda", () -> rows.getAdapter().getCount() == 1
                && mine.getObjectId().equals(((Event) rows.getAdapter().getItem(0)).getObjectId()));

        AcceptInivteActivity declined = screen(AcceptInivteActivity.class, picnic);
        await("the second invitation", () -> "picnic".equals(ItemScreenTest.text(declined, R.id.agendaName)));
        Backend.click(declined, R.id.decline_button);
        // Declining removes Ann and leaves just the creator.
        await("the decline", () -> { picnic.fetch(); return picnic.getAttendeeList().size() == 1; });
        assertEquals(Arrays.asList(dana.getObjectId()), picnic.getAttendeeList());
        assertEquals(Arrays.asList(true), picnic.getAttendeeListID());

        signIn(dana);
        AgendaItemActivity host = itemScreen(party);
        ViewGroup guests = (ViewGroup) host.findViewById(R.id.membersLayout);
        // The host's item screen lists one guest, Ann, marked as accepted.
        await("Ann on the host's item screen", () -> guests.getChildCount() == 1);
        assertEquals(host.getString(R.string.accepted_label), ((TextView) guests.getChildAt(0).findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void anAcceptedShareMarksTheGuestAttendingAndADeclineLeavesTheGuestList() throws Exception {
        ParseUser ann = signedIn("Ann");
        ParseUser.logOut();
        ParseUser dana = signedIn("Dana");
        Event party = withGuest("party", ann);
        Event picnic = withGuest("picnic", ann);
        // Tomorrow at 9:05 in local time, so the screen's 12-hour format shows "9:05AM".
        Calendar nineOFive = Calendar.getInstance();
        nineOFive.add(Calendar.DATE, 1);
        nineOFive.set(Calendar.HOUR_OF_DAY, 9);
        nineOFive.set(Calendar.MINUTE, 5);
        party.setStartDate(nineOFive.getTime());
        party.save();
        signIn(ann);

        AcceptMsgActivity share = screen(AcceptMsgActivity.class, party);
        await("the share", () -> ItemScreenTest.text(share, R.id.invitedName).startsWith("Dana"));
        assertEquals("9:05AM", ItemScreenTest.text(share, R.id.startTimeText));
        Backend.click(share, R.id.accept_button);
        await("the accept", () -> share.isFinishing());
        party.fetch();
        assertEquals(Arrays.asList(true, true), party.getAttendeeListID());
        // Accepting a share adds the event to Ann's inviteEventList; fetching reads the server
        // copy of that list.
        assertEquals(Arrays.asList(party.getObjectId()), ParseUser.getCurrentUser().fetch().getList("inviteEventList"));

        AcceptMsgActivity declined = screen(AcceptMsgActivity.class, picnic);
        await("the second share", () -> "picnic".equals(ItemScreenTest.text(declined, R.id.agendaName)));
        Backend.click(declined, R.id.decline_button);
        await("the decline", () -> { picnic.fetch(); return picnic.getAttendeeList().size() == 1; });
        // Declining a share, like declining an invitation, leaves only the creator.
        assertEquals(Arrays.asList(dana.getObjectId()), picnic.getAttendeeList());
        assertEquals(Arrays.asList(true), picnic.getAttendeeListID());
    }

    @Test
    public void anInvitationOrAShareWhoseEventWasDeletedStaysBlank() throws Exception {
        ParseUser ann = signedIn("Ann");
        ParseUser.logOut();
        signedIn("Dana");
        Event party = withGuest("party", ann);
        // The event is deleted while Ann's invitation to it still stands.
        party.delete();
        signIn(ann);
        for (Class<? extends Activity> type : Arrays.asList(AcceptInivteActivity.class, AcceptMsgActivity.class)) {
            Activity screen = screen(type, party);
            // The lookup has finished when no progress dialog is showing; the name field must
            // still be empty at that point.
            await("the lookup", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            assertEquals("", ItemScreenTest.text(screen, R.id.agendaName));
        }
    }
}
