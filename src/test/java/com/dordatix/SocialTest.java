package com.dordatix;

import static com.dordatix.Backend.DAY;
import static com.dordatix.Backend.await;
import static com.dordatix.Backend.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.Profile.UserProfileActivity;
import com.dordatix.Activities.RequestFollowActivity;
import com.dordatix.Model.Event;
import com.dordatix.Model.Follow;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Friends, groups, search, profiles and follow requests, against the local Parse server. */
public class SocialTest extends AppTest {
    static final Path PUSHES = Paths.get("stubs/parse-server/push/sent.jsonl");

    /**
     * A signed-in user whose device (the only one in a test) has a push token, as the push service's registration
     * gives it, and is tagged with the user's id, as the login screens do.
     */
    static ParseUser user(String name) throws Exception {
        ParseUser user = signedIn(name);
        ParseInstallation device = ParseInstallation.getCurrentInstallation();
        Method token = ParseInstallation.class.getDeclaredMethod("setDeviceToken", String.class);
        token.setAccessible(true);
        token.invoke(device, "token-" + user.getObjectId());
        device.put("userID", user.getObjectId());
        device.save();
        return user;
    }

    static ParseUser signIn(ParseUser user) throws Exception {
        ParseUser.logOut();
        return ParseUser.logIn(user.getUsername(), "secret1");
    }

    /** The data of the newest push sent to the user's devices, or null. */
    static JSONObject push(ParseUser to) throws Exception {
        if (!Files.exists(PUSHES))
            return null;
        List<String> lines = Files.readAllLines(PUSHES, StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            JSONObject p = new JSONObject(lines.get(i));
            if (p.getJSONArray("audience").toString().contains("\"" + to.getObjectId() + "\""))
                return p.getJSONObject("data");
        }
        return null;
    }

    static List<Object> follows(ParseUser user, String key) throws Exception {
        Follow row = ParseQuery.getQuery(Follow.class).whereEqualTo("userID", user.getObjectId()).getFirst();
        return row.getList(key);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void followFromAProfileSendsTheRequestPushAndAcceptingLinksBothUsers() throws Exception {
        ParseUser ann = signedIn("Ann");
        ParseUser bob = user("Bob");
        signIn(ann);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra(UserProfileActivity.USER_ID, bob.getObjectId())).setup().get();
        await("the profile", () -> text(profile, R.id.txt_user_name).equals("Bob") && !text(profile, R.id.txt_friend_counts).isEmpty());
        Backend.click(profile, R.id.followLayout);
        await("the follow request", () -> profile.isFinishing() && push(bob) != null);
        JSONObject data = push(bob);
        assertEquals("3", data.getString("type"));
        assertEquals(ann.getObjectId(), data.getString("userID"));

        signIn(bob);
        RequestFollowActivity request = Robolectric.buildActivity(RequestFollowActivity.class,
                new Intent().putExtra("USER_ID", data.getString("userID"))).setup().get();
        await("the requester", () -> text(request, R.id.txtMsg).startsWith("Ann ") && !ShadowDialog.getLatestDialog().isShowing());
        Backend.click(request, R.id.accept_button);
        assertTrue(request.isFinishing());
        await("both follow rows", () -> ParseQuery.getQuery(Follow.class)
                .whereContainedIn("userID", Arrays.asList(ann.getObjectId(), bob.getObjectId())).count() == 2);
        assertEquals(Collections.singletonList(ann.getObjectId()), follows(bob, "followMe"));
        assertEquals(Collections.singletonList(bob.getObjectId()), follows(ann, "myFollow"));
    }

    @Test
    public void aProfileShowsTheUsersDetailsPublicItemsAndFollowersAndUnfollowRemovesTheLinks() throws Exception {
        ParseUser bob = signedIn("Bob");
        bob.put("userLocation", "Haifa");
        bob.put("userSummary", "Plays chess");
        bob.save();
        for (boolean isEvent : new boolean[] {true, false}) {
            Event e = Backend.item(isEvent ? "concert" : "groceries", isEvent, new Date(System.currentTimeMillis() + DAY));
            e.setProfile(true);
            e.save();
        }
        ParseUser ann = signedIn("Ann");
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
        await("the profile", () -> text(profile, R.id.txtFollow).equals(profile.getString(R.string.unfollow_label))
                && text(profile, R.id.txt_event_counts).equals("1"));
        assertEquals("Haifa", text(profile, R.id.txt_user_loc));
        assertEquals("Plays chess", text(profile, R.id.txt_user_summary));
        assertEquals("1", text(profile, R.id.txt_task_counts));
        assertEquals("1", text(profile, R.id.txt_friend_counts));
        LinearLayout shown = (LinearLayout) profile.findViewById(R.id.profile_show_layout);
        assertEquals("concert", ((TextView) shown.getChildAt(0).findViewById(R.id.txt_event_name)).getText().toString());
        Backend.click(profile, R.id.profile_friend_layout);
        assertEquals("Ann", ((TextView) shown.getChildAt(0).findViewById(R.id.user_name)).getText().toString());

        Backend.click(profile, R.id.followLayout);
        await("the unfollow", profile::isFinishing);
        assertEquals(Collections.emptyList(), follows(ann, "myFollow"));
        assertEquals(Collections.emptyList(), follows(bob, "followMe"));
    }

    static void follow(ParseUser who, ParseUser whom) throws Exception {
        Follow row = new Follow();
        row.setUserID(who.getObjectId());
        row.setMyFollow(Collections.singletonList(whom.getObjectId()));
        row.save();
    }

    static View screen(AgendaActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void searchListsUsersByNameAndSuggestsFriendsOfFriendsAndNeighboursToFollow() throws Exception {
        ParseGeoPoint here = new ParseGeoPoint(Math.random() * 80, Math.random() * 170);
        ParseUser ann = signedIn("Ann"), bob = signedIn("Bob"), dave = signedIn("Dave");
        dave.put("sharedGeoPoint", new ParseGeoPoint(here.getLatitude() + 0.0001, here.getLongitude()));
        dave.save();
        String name = "Carl" + System.nanoTime();
        ParseUser carl = user(name);
        follow(bob, carl);
        signIn(ann).put("sharedGeoPoint", here);
        ann.save();
        follow(ann, bob);

        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_search);
        GridView near = (GridView) screen(main).findViewById(R.id.nearGridView);
        await("the suggestions", () -> near.getAdapter().getCount() == 2);
        View carlsRow = near.getAdapter().getView(1, null, near);
        assertEquals("Dave", ((TextView) near.getAdapter().getView(0, null, near).findViewById(R.id.txtUserName)).getText().toString());
        assertEquals(name, ((TextView) carlsRow.findViewById(R.id.txtUserName)).getText().toString());
        carlsRow.findViewById(R.id.btnFollow).performClick();
        await("the follow request", () -> push(carl) != null && push(carl).getString("userID").equals(ann.getObjectId()));

        ((EditText) screen(main).findViewById(R.id.edt_search)).setText(name.toLowerCase());
        Backend.click(main, R.id.img_search);
        LinearLayout rows = (LinearLayout) screen(main).findViewById(R.id.user_layout);
        await("the found user", () -> rows.getChildCount() == 1);
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.txt_user_name)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(carl.getObjectId(), opened.getStringExtra(UserProfileActivity.USER_ID));
    }
}
