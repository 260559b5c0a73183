/*
 * Checks follow requests, profiles, user search, the friends lists built from device contacts,
 * invites by SMS and e-mail, and editing the own profile, all against the Parse server. Users are
 * made with Backend.signedIn and switched with signIn, and a user's pushes are read with pushTo
 * after onThisDevice links them to this device. The nested Device provider answers the contacts
 * and picture queries the screens make, from an in-memory SQLite database that Device.start
 * replaces on each call. The type and pick helpers drive the profile's edit dialogs, and the After
 * method empties the static facebookFriends list so no test's friends leak into the next.
 */
package com.dordatix;

import static com.dordatix.Backend.DAY;
import static com.dordatix.Backend.await;
import static com.dordatix.Backend.signIn;
import static com.dordatix.Backend.pushTo;
import static com.dordatix.Backend.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Binder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.Group.NewFriendFragment;
import com.dordatix.Activities.Profile.UserProfileActivity;
import com.dordatix.Activities.RequestFollowActivity;
import com.dordatix.Model.ContactsModel;
import com.dordatix.Model.Event;
import com.dordatix.Model.Follow;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Friends, groups, search, profiles and follow requests, against the local Parse server. */
public class SocialTest extends AppTest {
    /** A signed-in user whose device (the only one in a test) gets the user's pushes. */
    static ParseUser user(String name) throws Exception {
        ParseUser user = signedIn(name);
        Backend.onThisDevice(user);
        return user;
    }

    /**
     * Reads the list under key from the user's Follow row. getFirst throws a ParseException when
     * the user has no row, so callers use this only after a row exists.
     */
    static List<Object> follows(ParseUser user, String key) throws Exception {
        Follow row = ParseQuery.getQuery(Follow.class).whereEqualTo("userID", user.getObjectId()).getFirst();
        return row.getList(key);
    }

    /**
     * Reads a TextView's text as a String; fails with a ClassCastException if the id is not a
     * TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void followFromAProfileSendsTheRequestPushAndAcceptingLinksBothUsers() throws Exception {
        ParseUser ann = signedIn("Ann");
        // Bob is linked to the device so the follow request's push can be read.
        ParseUser bob = user("Bob");
        // Makes Ann the current user again before she views Bob's profile.
        signIn(ann);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra(UserProfileActivity.USER_ID, bob.getObjectId())).setup().get();
        // Waits until both the name and the friend count are loaded before tapping follow.
        await("the profile", () -> text(profile, R.id.txt_user_name).equals("Bob") && !text(profile, R.id.txt_friend_counts).isEmpty());
        Backend.click(profile, R.id.followLayout);
        // The profile closes after sending, and the push to Bob carries Ann's id under "userID".
        await("the follow request", () -> profile.isFinishing() && pushTo(bob) != null);
        JSONObject data = pushTo(bob);
        assertEquals("3", data.getString("type"));
        assertEquals(ann.getObjectId(), data.getString("userID"));

        signIn(bob);
        // The request screen gets the requester's id from the push data under "USER_ID".
        RequestFollowActivity request = Robolectric.buildActivity(RequestFollowActivity.class,
                new Intent().putExtra("USER_ID", data.getString("userID"))).setup().get();
        // Waits for the message naming Ann and for the loading dialog to close before accepting.
        await("the requester", () -> text(request, R.id.txtMsg).startsWith("Ann ") && !ShadowDialog.getLatestDialog().isShowing());
        Backend.click(request, R.id.accept_button);
        await("the accepted request", request::isFinishing);
        // Accepting must leave a Follow row for each of the two users.
        await("both follow rows", () -> ParseQuery.getQuery(Follow.class)
                .whereContainedIn("userID", Arrays.asList(ann.getObjectId(), bob.getObjectId())).count() == 2);
        // Accepting puts Ann in Bob's followMe and Bob in Ann's myFollow.
        assertEquals(Collections.singletonList(ann.getObjectId()), follows(bob, "followMe"));
        assertEquals(Collections.singletonList(bob.getObjectId()), follows(ann, "myFollow"));
    }

    @Test
    public void aProfileShowsTheUsersDetailsPublicItemsAndFollowersAndUnfollowRemovesTheLinks() throws Exception {
        ParseUser bob = signedIn("Bob");
        bob.put("userLocation", "Haifa");
        bob.put("userSummary", "Plays chess");
        bob.save();
        // Saves one event ("concert") and one non-event ("groceries"), dated DAY from now and both
        // shown on the profile, so the event and task counts are each 1.
        for (boolean isEvent : new boolean[] {true, false}) {
            Event e = Backend.item(isEvent ? "concert" : "groceries", isEvent, new Date(System.currentTimeMillis() + DAY));
            e.setProfile(true);
            e.save();
        }
        ParseUser ann = signedIn("Ann");
        // Writes both sides of the follow directly, with no request flow: Ann's myFollow lists Bob
        // and Bob's followMe lists Ann.
        Follow annFollows = new Follow();
        annFollows.setUserID(ann.getObjectId());
        annFollows.setMyFollow(Collections.singletonList(bob.getObjectId()));
        Follow bobFollowers = new Follow();
        bobFollowers.setUserID(bob.getObjectId());
        bobFollowers.setFollowMe(Collections.singletonList(ann.getObjectId()));
        annFollows.save();
        bobFollowers.save();

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra(UserProfileActivity.USER_ID, bob.getObjectId())).setup().get();
        // The unfollow label shows the viewer already follows Bob; the event count shows the items
        // are loaded.
        await("the profile", () -> text(profile, R.id.txtFollow).equals(profile.getString(R.string.unfollow_label))
                && text(profile, R.id.txt_event_counts).equals("1"));
        assertEquals("Haifa", text(profile, R.id.txt_user_loc));
        assertEquals("Plays chess", text(profile, R.id.txt_user_summary));
        assertEquals("1", text(profile, R.id.txt_task_counts));
        assertEquals("1", text(profile, R.id.txt_friend_counts));
        LinearLayout shown = (LinearLayout) profile.findViewById(R.id.profile_show_layout);
        // The shown list starts with the event.
        assertEquals("concert", ((TextView) shown.getChildAt(0).findViewById(R.id.txt_event_name)).getText().toString());
        // Tapping the friends count refills the same layout with followers, so its first child
        // becomes Ann.
        Backend.click(profile, R.id.profile_friend_layout);
        assertEquals("Ann", ((TextView) shown.getChildAt(0).findViewById(R.id.user_name)).getText().toString());

        // On a profile the viewer follows, the follow button unfollows; both lists end empty
        // though both rows stay.
        Backend.click(profile, R.id.followLayout);
        await("the unfollow", profile::isFinishing);
        assertEquals(Collections.emptyList(), follows(ann, "myFollow"));
        assertEquals(Collections.emptyList(), follows(bob, "followMe"));
    }

    /**
     * Writes a new Follow row for who listing only whom; no followMe row is written for whom.
     */
    static void follow(ParseUser who, ParseUser whom) throws Exception {
        Follow row = new Follow();
        row.setUserID(who.getObjectId());
        row.setMyFollow(Collections.singletonList(whom.getObjectId()));
        row.save();
    }

    /**
     * After a menu click the container may hold another fragment, so callers look its view up
     * again each time.
     */
    static View screen(AgendaActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void searchListsUsersByNameAndSuggestsFriendsOfFriendsAndNeighboursToFollow() throws Exception {
        // A random spot keeps the nearby search from finding users of other runs; the ranges keep
        // latitude and longitude valid even after adding 0.0001.
        ParseGeoPoint here = new ParseGeoPoint(Math.random() * 80, Math.random() * 170);
        ParseUser ann = signedIn("Ann"), bob = signedIn("Bob"), dave = signedIn("Dave");
        // Dave sits 0.0001 degrees north of Ann, so he counts as near her.
        dave.put("sharedGeoPoint", new ParseGeoPoint(here.getLatitude() + 0.0001, here.getLongitude()));
        dave.save();
        // The nanoTime suffix makes Carl's name unique, so the name search finds exactly one user.
        String name = "Carl" + System.nanoTime();
        ParseUser carl = user(name);
        // With Ann following Bob and Bob following Carl, Carl is a friend of a friend.
        follow(bob, carl);
        // signIn returns the user it signed in, so the location goes on Ann before the save below.
        signIn(ann).put("sharedGeoPoint", here);
        ann.save();
        follow(ann, bob);

        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_search);
        GridView near = (GridView) screen(main).findViewById(R.id.nearGridView);
        // Two suggestions: Dave, the neighbour, at position 0, and Carl at position 1.
        await("the suggestions", () -> near.getAdapter().getCount() == 2);
        View carlsRow = near.getAdapter().getView(1, null, near);
        assertEquals("Dave", ((TextView) near.getAdapter().getView(0, null, near).findViewById(R.id.txtUserName)).getText().toString());
        assertEquals(name, ((TextView) carlsRow.findViewById(R.id.txtUserName)).getText().toString());
        // Following a suggestion sends Carl a request push with Ann's id.
        carlsRow.findViewById(R.id.btnFollow).performClick();
        await("the follow request", () -> pushTo(carl) != null && pushTo(carl).getString("userID").equals(ann.getObjectId()));

        ((EditText) screen(main).findViewById(R.id.edt_search)).setText(name.toLowerCase());
        // The lower-case query checks that the search ignores case.
        Backend.click(main, R.id.img_search);
        LinearLayout rows = (LinearLayout) screen(main).findViewById(R.id.user_layout);
        await("the found user", () -> rows.getChildCount() == 1);
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.txt_user_name)).getText().toString());
        // Tapping the found row opens Carl's profile by his id.
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(carl.getObjectId(), opened.getStringExtra(UserProfileActivity.USER_ID));
    }

    /**
     * The device's providers: the contacts provider with contacts, their phones and their e-mails, and the documents
     * provider that serves the pictures picked in the gallery.
     */
    public static class Device extends ContentProvider {
        /**
         * Authority of the documents provider that gallery picks point to.
         */
        static final String PICTURES = "com.android.providers.media.documents";
        /**
         * Shared by every provider instance Robolectric creates; each start() replaces it, so data
         * from an earlier test is gone.
         */
        static SQLiteDatabase db;

        static void start() {
            // create(null) gives an in-memory database. The columns use the ContactsContract names
            // the provider is queried with.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER, display_name TEXT, has_phone_number INTEGER)");
            db.execSQL("CREATE TABLE phones (contact_id INTEGER, display_name TEXT, data1 TEXT)");
            db.execSQL("CREATE TABLE emails (contact_id INTEGER, data1 TEXT)");
            // Registers this one class under both authorities; query tells them apart by
            // authority.
            Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
            Robolectric.setupContentProvider(Device.class, PICTURES);
        }

        /** Fills the contacts provider with contacts, each given as name, phone and e-mail (or null). */
        static void contacts(String... namePhoneMail) {
            // Starts over first, so each call begins with empty tables.
            start();
            // Reads triples, giving contact ids i + 1: two contacts get ids 1 and 4. Each contact
            // is marked as having a phone; a length that is not a multiple of three overruns the
            // array.
            for (int i = 0; i < namePhoneMail.length; i += 3) {
                db.execSQL("INSERT INTO contacts VALUES (?, ?, 1)", new Object[] {i + 1, namePhoneMail[i]});
                db.execSQL("INSERT INTO phones VALUES (?, ?, ?)", new Object[] {i + 1, namePhoneMail[i], namePhoneMail[i + 1]});
                // A null e-mail writes no e-mail row, so that contact has none.
                if (namePhoneMail[i + 2] != null)
                    db.execSQL("INSERT INTO emails VALUES (?, ?)", new Object[] {i + 1, namePhoneMail[i + 2]});
            }
        }

        /** A 40 by 40 picture of one colour. */
        static byte[] jpeg(int color) {
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            return jpeg.toByteArray();
        }

        /** The gallery's answer when the user picks a new picture of one colour. */
        static Intent picture(int color) {
            byte[] jpeg = jpeg(color);
            // The nanoTime suffix gives each pick its own URI, so a stream registered for one pick
            // is not served for another.
            Uri uri = Uri.parse("content://" + PICTURES + "/document/image:" + System.nanoTime());
            // The content resolver serves this URI's bytes through the supplier, which makes a new
            // stream for each open.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
            return new Intent().setData(uri);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Picture queries get an empty cursor with the asked columns, so the picture's bytes
            // come only from the registered stream.
            if (uri.getAuthority().equals(PICTURES))
                return new MatrixCursor(projection);
            // Maps the three paths to their tables; any other path yields null.
            String table = uri.getPath().equals("/contacts") ? "contacts" : uri.getPath().equals("/data/phones") ? "phones"
                    : uri.getPath().equals("/data/emails") ? "emails" : null;
            // Selection, arguments and sort order go straight to SQLite, so they must name columns
            // these tables have.
            return table == null ? null : db.query(table, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up here; the tables are made by start.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void noFacebookFriends() {
        // facebookFriends is static, so it is reset after each test.
        User.facebookFriends = new JSONArray();
    }

    @Test
    public void friendsMarkTheContactsThatAreUsersAddFollowedAndFacebookFriendsAndInviteBySms() throws Exception {
        ParseUser bob = signedIn("Bob"), carl = signedIn("Carl");
        String fay = "Fay" + System.nanoTime();
        // Fay signs up straight through Parse with a unique name and is matched only through the
        // Facebook friends list.
        ParseUser facebookUser = new ParseUser();
        facebookUser.setUsername(fay);
        facebookUser.setPassword("secret1");
        facebookUser.signUp();
        ParseUser ann = signedIn("Ann");
        follow(ann, carl);
        User.facebookFriends = new JSONArray().put(new JSONObject().put("name", fay));
        String phone = bob.getString("phoneNumber");
        // Bob's contact holds his number as "+", its first three digits, "-" and the rest, e.g.
        // "123456789" becomes "+123-456789", so the match must ignore the plus and dash.
        Device.contacts("Bob B", "+" + phone.substring(0, 3) + "-" + phone.substring(3), null, "Zoe", "555-0100", null);
        // The device can text: a stand-in SMS service lets SmsManager split a message into parts.
        Binder smsService = new Binder();
        // Registers an ISms under "isms": asBinder returns the Binder above, methods returning int
        // or boolean give 0 or false, and all others give null.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? smsService : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null));

        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_friend);
        ListView list = (ListView) screen(main).findViewById(R.id.contacts_list);
        // Four rows: the contact Bob B, Carl whom Ann follows, the Facebook friend Fay, and Zoe.
        await("the friends", () -> list.getAdapter().getCount() == 4);
        String[] names = {"Bob B", "Carl", fay, "Zoe"};
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.user_name)).getText().toString());
            // The first three are users and show the check; Zoe is not.
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, row.findViewById(R.id.appin_check).getVisibility());
        }

        // Selects Zoe for the invite.
        list.getAdapter().getView(3, null, list).performClick();
        Backend.click(main, R.id.invite_to_sms);
        View message = main.getFragmentManager().findFragmentByTag("MessageDialog").getView();
        // Saving with no text shows the warning dialog; the text is then typed, saved again and
        // confirmed.
        message.findViewById(R.id.saveBtn).performClick();
        Backend.awaitDialog(main.getString(R.string.input_location_label));
        ((EditText) message.findViewById(R.id.edtComment)).setText("Come along");
        message.findViewById(R.id.saveBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the send happens before it is read.
        ShadowLooper.idleMainLooper();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // The contact's "555-0100" is sent as "5550100", without the dash.
        assertEquals("5550100", sms.getDestinationAddress());
        // The message begins with the typed text; anything after it is not checked.
        assertTrue(String.join("", sms.getParts()).startsWith("Come along"));
    }

    @Test
    public void newFriendsListTheContactsWithTheirUsersAndAreInvitedByEmail() throws Exception {
        ParseUser bob = signedIn("Bob");
        // Bob's photo is gone from the server, so its download fails.
        String files = RuntimeEnvironment.getApplication().getString(R.string.parse_server_url) + "files/"
                + RuntimeEnvironment.getApplication().getString(R.string.parse_application_id) + "/";
        // Reaches ParseDecoder.get() and its decode(Object) by reflection, to turn a File JSON
        // into a file value whose URL points at a name the server doesn't hold.
        Method decoder = Class.forName("com.parse.ParseDecoder").getDeclaredMethod("get"), decode = decoder.getReturnType().getDeclaredMethod("decode", Object.class);
        decoder.setAccessible(true);
        decode.setAccessible(true);
        bob.put("userPhoto", decode.invoke(decoder.invoke(null), new JSONObject().put("__type", "File").put("name", "gone.png").put("url", files + "gone.png")));
        // Bob's number is saved with its plus, as the contact holds it.
        bob.put("phoneNumber", "+" + bob.getString("phoneNumber"));
        bob.save();
        signedIn("Ann");
        // The contact stores Bob's number with its plus, as the user now does.
        Device.contacts("Bob", bob.getString("phoneNumber"), "bob@example.com", "Zoe", "555-0100", "zoe@example.com");
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        // The user leaves the new friends before the photo download fails.
        Backend.click(main, R.id.menu_friend_layout);
        // Keeps the first friends fragment to check its dialog after it has left the screen.
        Fragment left = main.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Switching away at once means the photo failure arrives after the fragment has left.
        Backend.click(main, R.id.menu_item_event);
        // Reads the private fields by reflection; userData is read with get(null), so it is static
        // and shared by both fragments.
        Field contacts = NewFriendFragment.class.getDeclaredField("userData"), spinner = NewFriendFragment.class.getDeclaredField("dialog");
        contacts.setAccessible(true);
        spinner.setAccessible(true);
        // Waits until the first contact has a photo value and the left fragment's dialog is
        // hidden.
        await("the failed photo", () -> ((List<ContactsModel>) contacts.get(null)).get(0).getUserPhoto() != null && !((Dialog) spinner.get(left)).isShowing());
        Backend.click(main, R.id.menu_friend_layout);
        Fragment friends = main.getFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = (ListView) screen(main).findViewById(R.id.contacts_list);
        // The new fragment must still load both contacts and close its own dialog.
        await("the contacts", () -> list.getAdapter().getCount() == 2 && !((Dialog) spinner.get(friends)).isShowing());
        // Bob is a user and shows the check; Zoe does not.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.appin_check).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.appin_check).getVisibility());

        // Selects Zoe and invites her by e-mail.
        list.getAdapter().getView(1, null, list).performClick();
        Backend.click(main, R.id.invite_to_email);
        View message = main.getFragmentManager().findFragmentByTag("MessageDialog").getView();
        ((EditText) message.findViewById(R.id.edtMessageTitle)).setText("Dordatix");
        ((EditText) message.findViewById(R.id.edtComment)).setText("Come along");
        message.findViewById(R.id.saveBtn).performClick();
        // The invite opens a SENDTO mail to Zoe's address with the typed subject and text.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:zoe@example.com", mail.getDataString());
        assertEquals("Dordatix", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Come along"));
    }

    /** Taps the edit button of a profile field and types the value into the dialog that opens. */
    static void type(AgendaActivity main, int editButton, String value) {
        // Idles the looper after each tap so the dialog fragment appears and the saved value is
        // applied.
        screen(main).findViewById(editButton).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = main.getFragmentManager().findFragmentByTag("InputCommentDialog").getView();
        ((EditText) dialog.findViewById(R.id.edtInputComment)).setText(value);
        dialog.findViewById(R.id.saveBtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the edit button of a profile picture and picks a picture of one colour in the gallery. */
    static void pick(AgendaActivity main, int editButton, int color) throws Exception {
        // Opens the choose dialog, picks the gallery, then GroupTest.answer feeds the picture
        // intent back to the screen as RESULT_OK.
        screen(main).findViewById(editButton).performClick();
        ShadowLooper.idleMainLooper();
        main.getFragmentManager().findFragmentByTag("ChooseDialog").getView().findViewById(R.id.from_gallery_lin).performClick();
        ShadowLooper.idleMainLooper();
        GroupTest.answer(main, Device.picture(color), Activity.RESULT_OK);
    }

    /**
     * NATIVE graphics mode gives bitmaps real pixels, which the JPEG encoding and the centre-pixel
     * check below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnProfileIsEditedAndSavedAndTheSideMenuShowsTheNewNameAndPhoto() throws Exception {
        ParseUser ann = signedIn("Ann");
        // As a non-professional, the birthday edit button opens a date picker; later the same
        // button takes typed text for the profession.
        ann.put("isProfessional", false);
        ann.save();
        // Sets up the documents provider for the gallery picks, with empty contacts.
        Device.start();
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_profile);
        await("the profile", () -> !ShadowDialog.getLatestDialog().isShowing());
        Backend.click(main, R.id.txtEdit);
        type(main, R.id.img_user_name_edit, "Anna");
        type(main, R.id.img_user_loc_edit, "Haifa");
        type(main, R.id.img_user_summary_edit, "Climbs");
        screen(main).findViewById(R.id.img_user_birthday_edit).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog birthday = (DatePickerDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("DatePickerDialog")).getDialog();
        // DatePicker months count from zero, so 4 is the fifth month, shown as 05 in the
        // assertion.
        birthday.updateDate(1990, 4, 17);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Red for the user photo and green for the head photo, so the menu check can tell them
        // apart by colour.
        pick(main, R.id.img_user_photo_edit, Color.RED);
        pick(main, R.id.img_user_head_edit, Color.GREEN);
        Backend.click(main, R.id.txtSave);
        await("the saved profile", () -> !ShadowDialog.getLatestDialog().isShowing());

        ParseUser saved = ParseQuery.getQuery(ParseUser.class).get(ann.getObjectId());
        // The birthday is compared through the app's own date format.
        assertEquals(Arrays.asList("Anna", "Haifa", "Climbs", "17/05/1990"), Arrays.asList(saved.getString("name"), saved.getString("userLocation"),
                saved.getString("userSummary"), Utils.getDateFormatterFortime().format(saved.getDate("userBirthday"))));
        assertNotNull(saved.getParseFile("userHeadPhoto"));
        Backend.click(main, R.id.menuImage);
        // Climbs from a menu item up to the SlidingMenu, so the lookups below stay in the menu
        // rather than the profile screen, which has its own txt_user_name.
        View menu = (View) main.findViewById(R.id.menu_item_profile).getParent();
        while (!(menu instanceof SlidingMenu))
            menu = (View) menu.getParent();
        assertEquals("Anna", ((TextView) menu.findViewById(R.id.txt_user_name)).getText().toString());
        ImageView photo = (ImageView) menu.findViewById(R.id.img_user_photo);
        await("the new photo in the menu", () -> {
            Bitmap b = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            // Reads the centre pixel; red above 200 and green below 60 tells the red photo from
            // the green one despite JPEG loss.
            int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            return Color.red(p) > 200 && Color.green(p) < 60;
        });

        // Set on the local object without a save; the next profile visit then offers the
        // profession field where the birthday was.
        ann.put("isProfessional", true);
        Backend.click(main, R.id.menu_item_profile);
        await("the profile", () -> !ShadowDialog.getLatestDialog().isShowing());
        Backend.click(main, R.id.txtEdit);
        // With isProfessional true, the birthday edit button takes typed text that is saved as
        // professional.
        type(main, R.id.img_user_birthday_edit, "Architect");
        Backend.click(main, R.id.txtSave);
        await("the saved profession", () -> "Architect".equals(ParseQuery.getQuery(ParseUser.class).get(ann.getObjectId()).getString("professional")));
    }
}
