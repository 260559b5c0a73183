/*
 * Robolectric tests that drive the group screens through their real clicks and then read the Parse
 * classes behind them to check what was saved. The static helpers play out each
 * startActivityForResult round trip. opened peeks at the next request and builds the screen it
 * names. answer removes that request and delivers a result to the screen that asked. So for one
 * request, opened must come before answer. Group names end in System.nanoTime(), so rows left by
 * earlier runs in the shared store never match the queries.
 */
package com.dordatix;

import static com.dordatix.Backend.await;
import static com.dordatix.Backend.signedIn;
import static com.dordatix.SocialTest.Device;
import static com.dordatix.SocialTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordatix.Activities.AgendaItemEdit.AgendaEventEditActivity;
import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.Group.ChangeGroupActivity;
import com.dordatix.Activities.Group.CreateGroupActivity;
import com.dordatix.Activities.Group.DeleteGroupActivity;
import com.dordatix.Activities.Group.GroupManagerActivity;
import com.dordatix.Activities.Group.UserSearchActivity;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.GroupEvent;
import com.dordatix.Model.GroupMemberEvent;
import com.dordatix.Model.GroupModel;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Groups of friends: create, view, delete and change them, and pick guests, against the local Parse server. */
public class GroupTest extends AppTest {

    /** The screen that the activity asked for with startActivityForResult, started with its intent. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // Peeking leaves the request queued, so a later answer call can still take it and route
        // the result back.
        ShadowActivity.IntentForResult asked = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        // The requesting intent's extras reach the new screen; setup() runs it through create,
        // start and resume before the test touches its views.
        return Robolectric.buildActivity(screen, asked.intent).setup().get();
    }

    /** The answer of a screen opened for a result goes back to the one that asked. */
    static void answer(Activity from, Intent data, int resultCode) {
        // This call removes the request, so each answer is paired with the oldest request still
        // unanswered, and two answers never reuse one request.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(asked.intent, resultCode, data);
    }

    /**
     * Forwards whatever the finished screen passed to setResult, both its code and its intent, to
     * the screen that opened it.
     */
    static void answer(Activity from, Activity screen) {
        answer(from, shadowOf(screen).getResultIntent(), shadowOf(screen).getResultCode());
    }

    /** Names the group, picks its picture in the gallery and its members among the contacts (by row). */
    static void fill(Activity editor, String name, int color, int... memberRows) throws Exception {
        ((EditText) editor.findViewById(R.id.groupName)).setText(name);
        // The gallery tap only queues a request; no gallery screen is built, and the next line
        // answers it directly with a picture made on the device.
        Backend.click(editor, R.id.fromGalleryLayout);
        answer(editor, Device.picture(color), Activity.RESULT_OK);
        Backend.click(editor, R.id.addMember);
        UserSearchActivity search = opened(editor, UserSearchActivity.class);
        ListView contacts = (ListView) search.findViewById(R.id.contacts_list);
        // The contacts list fills asynchronously, so rows are clicked only after the adapter
        // reports at least one.
        await("the contacts", () -> contacts.getAdapter().getCount() > 0);
        for (int row : memberRows)
            contacts.getAdapter().getView(row, null, contacts).performClick();
        Backend.click(search, R.id.save_button);
        answer(editor, search);
    }

    @Test
    public void aGroupIsCreatedWithPictureAndMembersListedAndItsNameCannotBeTakenAgain() throws Exception {
        // Bob's and Zoe's numbers carry a plus sign and dashes, which are not expected in the
        // stored phones below.
        signedIn("Ann");
        Device.contacts("Bob", "+972-50111", null, "Zoe", "555-0100", null);
        String name = "Family" + System.nanoTime();
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_friend);
        screen(main).findViewById(R.id.groups_button_layout).performClick();
        // The empty-state layout must show before the create button is pressed, which proves the
        // list finished loading with no groups.
        await("no groups yet", () -> screen(main).findViewById(R.id.nonGroupLayout).isShown());
        screen(main).findViewById(R.id.createGroupBtn).performClick();

        CreateGroupActivity create = opened(main, CreateGroupActivity.class);
        fill(create, name, Color.BLUE, 0, 1);
        // Rows 0 and 1 were both picked, so the editor lists two members once the search screen's
        // answer arrives.
        assertEquals(2, ((ListView) create.findViewById(R.id.contacts_list)).getAdapter().getCount());
        Backend.click(create, R.id.create_group_button);
        await("the group to be saved", create::isFinishing);
        GroupEvent group = ParseQuery.getQuery(GroupEvent.class).whereEqualTo("groupName", name).getFirst();
        assertEquals(ParseUser.getCurrentUser().getObjectId(), group.getUserId());
        assertNotNull(group.getImageResourceFile());
        // Phones are saved as digits only: "+972-50111" becomes "97250111" and "555-0100" becomes
        // "5550100". Sorting by userName puts Bob before Zoe.
        assertEquals(Arrays.asList("97250111", "5550100"), Arrays.asList(
                ParseQuery.getQuery(GroupMemberEvent.class).whereEqualTo("groupId", group.getObjectId()).orderByAscending("userName")
                        .find().stream().map(GroupMemberEvent::getUserPhone).toArray()));

        // The finished create screen's result goes back to the main screen so it reloads its
        // groups.
        answer(main, create);
        ListView groups = (ListView) screen(main).findViewById(R.id.groups_list);
        // Waiting for the latest dialog to close as well keeps the row check from racing a reload
        // still in progress.
        await("the group in the list", () -> groups.getAdapter().getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        View row = groups.getAdapter().getView(0, null, groups);
        assertEquals(name, ((TextView) row.findViewById(R.id.group_name)).getText().toString());
        // Two members are picked, so the count reads "2" followed by the member label.
        assertEquals("2 " + main.getString(R.string.member_label), ((TextView) row.findViewById(R.id.member_count)).getText().toString());

        // Built directly rather than opened, so no result needs to be routed. It gets only the
        // taken name and a picture, with no members.
        CreateGroupActivity again = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.groupName)).setText(name);
        Backend.click(again, R.id.fromGalleryLayout);
        answer(again, Device.picture(Color.RED), Activity.RESULT_OK);
        Backend.click(again, R.id.create_group_button);
        Backend.awaitDialog("Group Name already exist!\nPlease input the Group Name again");
    }

    /**
     * Returns "userName userPhone" strings sorted by userName for the first group found under that
     * name, for example "Bob 97250111".
     */
    static List<String> members(String groupName) throws Exception {
        GroupEvent group = ParseQuery.getQuery(GroupEvent.class).whereEqualTo("groupName", groupName).getFirst();
        List<String> members = new ArrayList<>();
        for (GroupMemberEvent member : ParseQuery.getQuery(GroupMemberEvent.class).whereEqualTo("groupId", group.getObjectId())
                .orderByAscending("userName").find())
            members.add(member.getUserName() + " " + member.getUserPhone());
        return members;
    }

    /** The shown group's edit screen, once it lists the group's members. */
    static ChangeGroupActivity change(DeleteGroupActivity shown, int members) throws Exception {
        // The left button asks for the edit screen, and the wait confirms it has loaded the
        // expected number of members.
        Backend.click(shown, R.id.leftButton);
        ChangeGroupActivity change = opened(shown, ChangeGroupActivity.class);
        await("the group to edit", () -> ((ListView) change.findViewById(R.id.members_list)).getAdapter().getCount() == members);
        return change;
    }

    @Test
    public void aTappedGroupShowsItsMembersAndIsChangedThenDeleted() throws Exception {
        // The group is seeded straight into Parse, so this test does not depend on the create
        // flow.
        signedIn("Ann");
        Device.contacts("Bob", "+972-50111", null, "Zoe", "555-0100", null);
        String name = "Team" + System.nanoTime();
        GroupEvent group = new GroupEvent();
        group.setUserId(ParseUser.getCurrentUser().getObjectId());
        group.setGroupName(name);
        group.setImageResourceFile(new ParseFile("picture.jpg", Device.jpeg(Color.BLUE)));
        group.save();
        GroupMemberEvent bob = new GroupMemberEvent();
        bob.setGroupId(group.getObjectId());
        bob.setUserPhone("97250111");
        bob.setUserName("Bob");
        bob.save();
        // A member whose number is not among the device's contacts stays in the group.
        GroupMemberEvent cay = new GroupMemberEvent();
        cay.setGroupId(group.getObjectId());
        cay.setUserPhone("4440000");
        cay.setUserName("Cay");
        cay.save();

        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_friend);
        screen(main).findViewById(R.id.groups_button_layout).performClick();
        ListView groups = (ListView) screen(main).findViewById(R.id.groups_list);
        await("the group", () -> groups.getAdapter().getCount() == 1);
        // Tapping the only row opens the group's detail screen with its two members.
        shadowOf(groups).performItemClick(0);
        DeleteGroupActivity shown = opened(main, DeleteGroupActivity.class);
        ListView shownMembers = (ListView) shown.findViewById(R.id.members_list);
        await("its members", () -> shownMembers.getAdapter().getCount() == 2);
        assertEquals(name, ((TextView) shown.findViewById(R.id.groupName)).getText().toString());

        // This first edit changes only the name, leaving members and picture alone.
        ChangeGroupActivity rename = change(shown, 2);
        ((EditText) rename.findViewById(R.id.groupName)).setText(name + "b");
        Backend.click(rename, R.id.change_button);
        await("the new name to be saved", rename::isFinishing);
        // Cay is kept even though "4440000" matches no device contact.
        assertEquals(Arrays.asList("Bob 97250111", "Cay 4440000"), members(name + "b"));
        byte[] picture = ParseQuery.getQuery(GroupEvent.class).whereEqualTo("groupName", name + "b").getFirst().getImageResourceFile().getData();
        // The picture set on the seeded group still decodes after the rename, 40 pixels wide.
        assertEquals(40, BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth());
        answer(shown, rename);

        ChangeGroupActivity change = change(shown, 2);
        // Picking row 1 adds Zoe. Bob and Cay stay, so the group has three members.
        fill(change, name + "c", Color.GREEN, 1);
        Backend.click(change, R.id.change_button);
        await("the change to be saved", change::isFinishing);
        assertEquals(Arrays.asList("Bob 97250111", "Cay 4440000", "Zoe 5550100"), members(name + "c"));
        // Neither earlier name survives, so a rename updates the group rather than leaving a copy
        // behind.
        assertEquals(0, ParseQuery.getQuery(GroupEvent.class).whereContainedIn("groupName", Arrays.asList(name, name + "b")).count());
        answer(shown, change);
        // Once the change's result is delivered, the detail screen reloads and lists three
        // members.
        await("the changed group", () -> shownMembers.getAdapter().getCount() == 3);
        assertEquals(name + "c", ((TextView) shown.findViewById(R.id.groupName)).getText().toString());

        Backend.click(shown, R.id.group_delete_button);
        // Both the finish and the removal of every member row are awaited, since member rows are
        // keyed by the group's id rather than its name.
        await("the group to be deleted", () -> shown.isFinishing()
                && ParseQuery.getQuery(GroupMemberEvent.class).whereEqualTo("groupId", group.getObjectId()).count() == 0);
        assertEquals(0, ParseQuery.getQuery(GroupEvent.class).whereEqualTo("groupName", name + "c").count());
    }

    @Test
    public void guestsPickedForAnEventReturnToTheEditorAsContactsAndGroups() throws Exception {
        signedIn("Ann");
        Device.contacts("Bob", "+972-50111", null, "Zoe", "555-0100", null);
        // Crew has no picture and one member, Bob.
        GroupEvent crew = new GroupEvent();
        crew.setUserId(ParseUser.getCurrentUser().getObjectId());
        crew.setGroupName("Crew" + System.nanoTime());
        crew.save();
        GroupMemberEvent bob = new GroupMemberEvent();
        bob.setGroupId(crew.getObjectId());
        bob.setUserPhone("97250111");
        bob.setUserName("Bob");
        bob.save();

        // The IS_INVITE extra opens the manager as a guest picker that returns its picks to the
        // caller.
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), GroupManagerActivity.class).putExtra(GroupManagerActivity.IS_INVITE, true);
        GroupManagerActivity picker = Robolectric.buildActivity(GroupManagerActivity.class, asked).setup().get();
        LinearLayout rows = (LinearLayout) picker.findViewById(R.id.contactsLayout);
        // Two rows, one for each device contact, must appear before they are tapped.
        await("the contacts", () -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        Backend.click(picker, R.id.groups_button_layout);
        // The groups are loaded behind a dialog, so select-all is pressed only once that dialog is
        // closed.
        await("the groups", () -> !ShadowDialog.getLatestDialog().isShowing());
        Backend.click(picker, R.id.select_all_button);
        Backend.click(picker, R.id.invite_button);

        // The picker finishes with result code 1.
        assertEquals(1, shadowOf(picker).getResultCode());
        // Writing the result intent to a Parcel and reading it back forces its extras through
        // marshalling, so the lists must truly serialize, just as they do between real activities.
        Parcel parcel = Parcel.obtain();
        shadowOf(picker).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent result = Intent.CREATOR.createFromParcel(parcel);
        List<ContactsModel> contacts = (List<ContactsModel>) result.getSerializableExtra(AgendaEventEditActivity.SELECTED_CONTACTS);
        assertEquals(1, contacts.size());
        // Both contact rows were tapped, but the returned list holds a single contact, the one
        // with Zoe's number.
        assertEquals("5550100", contacts.get(0).getContactsPhone());
        List<GroupModel> groups = (List<GroupModel>) result.getSerializableExtra(AgendaEventEditActivity.SELECTED_GROUPS);
        assertEquals(1, groups.size());
        assertEquals(crew.getObjectId(), groups.get(0).getGroupId());
        // The returned group carries its member count, 1, for Bob.
        assertEquals(1, groups.get(0).getCount());
    }
}
