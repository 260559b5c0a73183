/*
 * Exercises the location tab of the main screen and the two map screens, LocationActivity and
 * LocationInvitedEventActivity, in Robolectric against the local Parse server. The device position
 * comes from a shadowed LocationManager, and every address comes from the Geocoder shadow
 * registered on the class. Tests build their state in a fixed order: friends are signed up and
 * logged out first, then the GPS fix is set, then the current user is signed up. That user is the
 * one left signed in, and it owns the saved locations, locks and follows. Map contents are read
 * through SupportMapFragment markers, whose list order is the order in which the screen added
 * them. The address rows are compared with PARIS.
 */
package com.dordatix;

import static com.dordatix.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.Location.LocationActivity;
import com.dordatix.Activities.Location.LocationFragment;
import com.dordatix.Activities.Location.LocationInvitedEventActivity;
import com.dordatix.Model.Event;
import com.dordatix.Model.Follow;
import com.dordatix.Model.SavedLocation;
import com.dordatix.Model.User;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The location tab and the map screens, with the device's position and addresses set by the host. */
@Config(shadows = LocationTest.Addresses.class)
public class LocationTest extends AppTest {

    /** The host's geocoder: every point lies on one street of Paris. */
    @Implements(Geocoder.class)
    public static class Addresses {
        /**
         * Replaces Geocoder's reverse lookup for every test in this class. Each coordinate, and
         * any value of max, returns the same single address. That makes the address text on screen
         * fixed and independent of the network.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.FRANCE);
            a.setCountryName("France");
            a.setPostalCode("75001");
            a.setLocality("Paris");
            a.setThoroughfare("Rue de Rivoli");
            a.setFeatureName("1");
            return Collections.singletonList(a);
        }
    }

    /**
     * The address text the screens are expected to build from the shadowed Address: country,
     * postal code, locality, street and feature name, joined by single spaces.
     */
    private static final String PARIS = "France 75001 Paris Rue de Rivoli 1";

    /** The device's GPS fix. */
    private static void here(double lat, double lng) {
        // Enables location and the GPS provider as well as setting the last known fix. The screens
        // read this fix as the device position, and without it they have no current location.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Saves a location on the server for the current user, so a user must be signed in first. A
     * null description leaves the field unset rather than storing an empty one.
     */
    private static SavedLocation saved(double lat, double lng, String description) throws Exception {
        SavedLocation s = new SavedLocation();
        s.setUserID(ParseUser.getCurrentUser().getObjectId());
        s.setGeoPoint(new ParseGeoPoint(lat, lng));
        if (description != null)
            s.setDescription(description);
        s.save();
        return s;
    }

    /**
     * Builds the main screen and taps the location entry of the side menu, which puts the location
     * fragment into the fragment container.
     */
    private static AgendaActivity locationTab() {
        AgendaActivity main = Robolectric.buildActivity(AgendaActivity.class).setup().get();
        Backend.click(main, R.id.menu_item_location);
        return main;
    }

    /**
     * Fails with a cast error if the container holds any fragment other than LocationFragment, so
     * it must be called only after locationTab.
     */
    private static View tab(AgendaActivity main) {
        return ((LocationFragment) main.getFragmentManager().findFragmentById(R.id.fragment_container)).getView();
    }

    private static GoogleMap map(FragmentActivity screen) {
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.maps_fragment)).getMap();
    }

    /**
     * Returns the positions in the order of the map's marker list, so tests that compare with a
     * List also check the order in which markers are added.
     */
    private static List<LatLng> markers(GoogleMap map) {
        List<LatLng> at = new ArrayList<>();
        for (Marker m : map.getMarkers())
            at.add(m.getPosition());
        return at;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The detail rows of the saved locations, once they have come from the server. */
    private static LinearLayout savedRows(AgendaActivity main) {
        // The saved-location block is taken as the last child of the user layout, after the
        // current and locked rows. Its saveInfoLayout holds one row per saved location, and is
        // empty until the server query answers.
        LinearLayout users = tab(main).findViewById(R.id.userLayout);
        View block = users.getChildAt(users.getChildCount() - 1);
        return block.findViewById(R.id.saveInfoLayout);
    }

    /** A new user with a profile name, signed in (with no e-mail to verify, which these screens don't need). */
    private static ParseUser user(String name) throws Exception {
        // A unique e-mail as the username keeps repeated runs from clashing on the shared server.
        // Parse's signUp leaves this new user as the current user.
        ParseUser user = new ParseUser();
        user.setUsername(Backend.uniqueEmail());
        user.setPassword("secret1");
        user.put("name", name);
        user.put("isFirstTime", true);
        user.signUp();
        return user;
    }

    /** A user who shares the given point since the given time, or shares nothing when the point is null; signed out again. */
    static String friend(String name, ParseGeoPoint at, long sharedAgo) throws Exception {
        // Builds a user who is then logged out, so the next user() call becomes the current user.
        // sharedAgo is in milliseconds and moves shareDate back from now. A null point stores
        // isShareLocation false and no point or date.
        ParseUser friend = user(name);
        friend.put("isShareLocation", at != null);
        if (at != null) {
            friend.put("sharedGeoPoint", at);
            friend.put("shareDate", new Date(System.currentTimeMillis() - sharedAgo));
        }
        friend.save();
        ParseUser.logOut();
        return friend.getObjectId();
    }

    /**
     * Current fix, locked point and one saved point are all distinct, so each makes its own
     * marker.
     */
    @Test
    public void theLocationTabShowsTheCurrentLockedAndSavedLocations() throws Exception {
        here(48.86, 2.34);
        ParseUser user = user("Dana");
        user.put("isLockLocation", true);
        user.put("lockedLat", 48.85);
        user.put("lockedLng", 2.35);
        user.save();
        saved(48.87, 2.33, "office");

        AgendaActivity main = locationTab();
        GoogleMap map = map(main);
        await("the saved location", () -> map.getMarkers().size() == 3);
        // The camera centres on the device fix. The markers follow in the order current, locked,
        // saved.
        assertEquals(new LatLng(48.86, 2.34), map.getCameraTarget());
        assertEquals(List.of(new LatLng(48.86, 2.34), new LatLng(48.85, 2.35), new LatLng(48.87, 2.33)), markers(map));
        LinearLayout users = tab(main).findViewById(R.id.userLayout);
        // Three children in the user layout: the current row, the locked row, which shows the lock
        // label in place of a distance, and the saved-location block.
        assertEquals(3, users.getChildCount());
        assertEquals(main.getString(R.string.user_lock_location_label), text(users.getChildAt(1), R.id.txt_user_distance));
        assertEquals(PARIS, text(savedRows(main).getChildAt(0), R.id.txt_location));
        assertEquals("office", text(savedRows(main).getChildAt(0), R.id.txt_description_tap));
    }

    @Test
    public void theCurrentLocationIsSavedUpToFiveTimesAndALongPressDeletesOne() throws Exception {
        // Four saved points at latitudes 48.80 to 48.83 are seeded, all well apart from the fix at
        // 48.86, 2.34.
        here(48.86, 2.34);
        user("Dana");
        for (int i = 0; i < 4; i++)
            saved(48.80 + i / 100.0, 2.30, null);
        AgendaActivity main = locationTab();
        await("the four saved locations", () -> savedRows(main).getChildCount() == 4);

        // Saving the current location adds a fifth record. Only that record lies within 0.01 km
        // (10 m) of the fix.
        Backend.click(main, R.id.saveLocationBtn);
        await("the fifth row", () -> savedRows(main).getChildCount() == 5);
        ParseQuery<SavedLocation> mine = ParseQuery.getQuery(SavedLocation.class).whereEqualTo("userID", User.getID());
        assertEquals(5, mine.count());
        assertEquals(1, ParseQuery.getQuery(SavedLocation.class).whereEqualTo("userID", User.getID())
                .whereWithinKilometers("geoPoint", new ParseGeoPoint(48.86, 2.34), 0.01).count());

        // A sixth save is refused: the alert with the save-location label appears, and the server
        // count stays at 5.
        Backend.click(main, R.id.saveLocationBtn);
        Backend.awaitDialog(main.getString(R.string.save_location_alert_label));
        assertEquals(5, mine.count());

        // A long press on a saved row deletes it on the server as well as from the list.
        savedRows(main).getChildAt(0).performLongClick();
        await("the delete", () -> savedRows(main).getChildCount() == 4);
        assertEquals(4, mine.count());
    }

    @Test
    public void aSavedLocationGetsADescriptionAndAPhotoFromTheGallery() throws Exception {
        here(48.86, 2.34);
        user("Dana");
        SavedLocation office = saved(48.87, 2.33, null);
        AgendaActivity main = locationTab();
        await("the saved location", () -> savedRows(main).getChildCount() == 1);

        // The description tap shows its dialog through the fragment manager. Running the pending
        // transactions makes the dialog exist before it is read.
        savedRows(main).getChildAt(0).findViewById(R.id.desTapLayout).performClick();
        main.getFragmentManager().executePendingTransactions();
        AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(describe).getView()).setText("office");
        // The positive button saves the text. Fetching the record afterwards checks the server
        // copy, not just the row.
        describe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the description", () -> savedRows(main).getChildCount() == 1
                && "office".equals(text(savedRows(main).getChildAt(0), R.id.txt_description_tap)));
        office.fetch();
        assertEquals("office", office.getDescription());

        // A picture in the device's gallery.
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "door.jpg");
        media.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting a MediaStore row yields a content URI and a DATA file path.
        Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        File door;
        try (Cursor row = main.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            door = new File(row.getString(0));
        }
        // A real 40x30 JPEG is written at that path, so the picked URI resolves to a decodable
        // image.
        door.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(door)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The image tap opens the "ChooseDialog" fragment, and its gallery option starts an
        // ACTION_PICK intent.
        savedRows(main).getChildAt(0).findViewById(R.id.imgTapLayout).performClick();
        main.getFragmentManager().executePendingTransactions();
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("ChooseDialog")).getView()
                .findViewById(R.id.from_gallery_lin).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Hands the inserted image's URI back as the pick result, as the gallery would.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The photo upload runs in the background, so the record is fetched again on each poll
        // until it has an image file.
        await("the photo", () -> {
            office.fetch();
            return office.getImageResourceFile() != null;
        });
        await("the photo's row", () -> savedRows(main).getChildCount() == 1
                && savedRows(main).getChildAt(0).findViewById(R.id.saveImgLayout).getVisibility() == View.VISIBLE);
    }

    /**
     * Restricts the query to the current user. The result is 1 when that user matches every
     * condition and 0 when not.
     */
    private static int usersAt(ParseQuery<ParseUser> q) throws Exception {
        return q.whereEqualTo("objectId", User.getID()).count();
    }

    @Test
    public void theUserSharesLocksAndUnlocksTheirLocation() throws Exception {
        here(48.86, 2.34);
        user("Dana");
        // One minute in the past, so a share stamped at click time falls after it.
        Date start = new Date(System.currentTimeMillis() - 60000);
        AgendaActivity main = locationTab();
        Button lock = tab(main).findViewById(R.id.lockLocationBtn);

        // Locking stores the fix coordinates on the user and swaps the button text to the unlock
        // label. A second click clears the flag and restores the lock label.
        lock.performClick();
        await("the lock", () -> usersAt(ParseUser.getQuery().whereEqualTo("isLockLocation", true)
                .whereEqualTo("lockedLat", 48.86).whereEqualTo("lockedLng", 2.34)) == 1
                && main.getString(R.string.unlock_location_btn_label).equals(lock.getText().toString()));
        lock.performClick();
        await("the unlock", () -> usersAt(ParseUser.getQuery().whereEqualTo("isLockLocation", false)) == 1
                && main.getString(R.string.lock_location_btn_label).equals(lock.getText().toString()));

        // The tab's share button opens LocationActivity. The share itself happens only through
        // that screen's own share button.
        tab(main).findViewById(R.id.shareLocationBtn).performClick();
        Intent friends = shadowOf(main).getNextStartedActivity();
        LocationActivity friendsMap = Robolectric.buildActivity(LocationActivity.class, friends).setup().get();
        Backend.click(friendsMap, R.id.shareLocationBtn);
        await("the shared location", () -> usersAt(ParseUser.getQuery().whereEqualTo("isShareLocation", true)
                .whereWithinKilometers("sharedGeoPoint", new ParseGeoPoint(48.86, 2.34), 0.01)
                .whereGreaterThan("shareDate", start)) == 1);
    }

    @Test
    public void friendsWhoShareWithin50KmAreListedWithDistanceAndTime() throws Exception {
        // Bea is about 1.33 km from the fix, shown as "1 km", and she shared 2 hours ago. Carl, at
        // roughly 390 km, is beyond 50 km. Dov does not share, so only Bea is listed.
        String bea = friend("Bea", new ParseGeoPoint(48.87, 2.35), 2 * 3600 * 1000L);
        String carl = friend("Carl", new ParseGeoPoint(45.76, 4.83), 0);
        String dov = friend("Dov", null, 0);
        here(48.86, 2.34);
        user("Dana");
        // The follow list is what the friends screen reads. Without it no friend is listed.
        Follow follow = new Follow();
        follow.setUserID(User.getID());
        follow.setMyFollow(List.of(bea, carl, dov));
        follow.save();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class);
        // With LOCATION_FRAGMENT true the screen lists followed friends, not an attendee list.
        intent.putExtra(LocationActivity.LOCATION_FRAGMENT, true);
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        LinearLayout rows = screen.findViewById(R.id.userLayout);
        await("the friend", () -> rows.getChildCount() == 1);
        assertEquals("Bea", text(rows.getChildAt(0), R.id.txt_user_name));
        assertEquals("1 km", text(rows.getChildAt(0), R.id.txt_user_distance));
        assertEquals("2 Hours", text(rows.getChildAt(0), R.id.txt_user_away));
        // One marker for the device and one for Bea, in that order. Carl and Dov get none.
        assertEquals(List.of(new LatLng(48.86, 2.34), new LatLng(48.87, 2.35)), markers(map(screen)));
    }

    @Test
    public void anEventsAttendeesAreListedAndThoseWhoDontShareShowAsLocked() throws Exception {
        // Bea sits 0.005 degrees of longitude east of the fix, about 365 m at this latitude.
        String bea = friend("Bea", new ParseGeoPoint(48.86, 2.345), 3 * 60 * 1000L);
        String dov = friend("Dov", null, 0);
        here(48.86, 2.34);
        user("Dana");
        Event party = new Event();
        // The event is never saved. It only builds the attendee list for the intent, and the
        // signed-in user is on that list.
        party.setAttendeeList(List.of(User.getID(), bea, dov));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class);
        intent.putExtra(LocationActivity.LOCATION_FRAGMENT, false);
        intent.putStringArrayListExtra(LocationActivity.LOCATION_FRIENDS, party.getAttendeeList());
        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        LinearLayout rows = screen.findViewById(R.id.userLayout);
        // Three attendees give two rows, since the signed-in user has none. Their order is not
        // fixed, so Bea's row is found by name.
        await("the attendees", () -> rows.getChildCount() == 2);
        View sharing = text(rows.getChildAt(0), R.id.txt_user_name).equals("Bea") ? rows.getChildAt(0) : rows.getChildAt(1);
        View locked = sharing == rows.getChildAt(0) ? rows.getChildAt(1) : rows.getChildAt(0);
        assertEquals("365 m", text(sharing, R.id.txt_user_distance));
        assertEquals("3 Minutes", text(sharing, R.id.txt_user_away));
        assertEquals("Dov", text(locked, R.id.txt_user_name));
        assertEquals(screen.getString(R.string.user_lock_location_label), text(locked, R.id.txt_user_distance));
        // Dov does not share and gets no marker. The second marker is Bea's point.
        assertEquals(2, map(screen).getMarkers().size());
        assertEquals(new LatLng(48.86, 2.345), map(screen).getMarkers().get(1).getPosition());
    }

    @Test
    public void aPickUpShowsTheCreatorsAddressArrivalTimeAndMarkerOnlyWhenTheCreatorShares() throws Exception {
        // Bea shares from about 1.33 km away. Dov shares nothing.
        String bea = friend("Bea", new ParseGeoPoint(48.87, 2.35), 0);
        String dov = friend("Dov", null, 0);
        here(48.86, 2.34);
        user("Dana");
        Event pickUp = new Event();
        pickUp.setPickupCreatorID(bea);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationInvitedEventActivity.class);
        intent.putExtra(LocationInvitedEventActivity.LOCATION_CREATORID, pickUp.getPickupCreatorID());
        // Bea is 11 minutes away: she arrives in the noon hour.
        Backend.clockAt(12, 17);
        // The clock is set before the screen is built, so the arrival time is worked out from
        // 12:17. Adding 11 minutes gives "EAT: 12:28PM".
        LocationInvitedEventActivity screen = Robolectric.buildActivity(LocationInvitedEventActivity.class, intent).setup().get();
        LinearLayout rows = screen.findViewById(R.id.userLayout);
        await("the creator and the user", () -> rows.getChildCount() == 2);
        // The creator's row comes first, with the address where the other rows show a distance.
        // The user's own row comes second, with the address in its time field.
        assertEquals("Bea", text(rows.getChildAt(0), R.id.txt_user_name));
        assertEquals(PARIS, text(rows.getChildAt(0), R.id.txt_user_distance));
        assertEquals("EAT: 12:28PM", text(rows.getChildAt(0), R.id.txt_user_away));
        assertEquals(PARIS, text(rows.getChildAt(1), R.id.txt_user_away));
        assertEquals(List.of(new LatLng(48.87, 2.35), new LatLng(48.86, 2.34)), markers(map(screen)));

        // The same intent is reused with Dov as creator. Because he does not share, there is no
        // arrival time and only the device marker.
        intent.putExtra(LocationInvitedEventActivity.LOCATION_CREATORID, dov);
        LocationInvitedEventActivity hidden = Robolectric.buildActivity(LocationInvitedEventActivity.class, intent).setup().get();
        LinearLayout hiddenRows = hidden.findViewById(R.id.userLayout);
        await("the creator who doesn't share", () -> hiddenRows.getChildCount() == 2);
        assertEquals("EAT: N/A", text(hiddenRows.getChildAt(0), R.id.txt_user_away));
        assertEquals(List.of(new LatLng(48.86, 2.34)), markers(map(hidden)));
    }

    @Test
    public void eachMapSwitchesBetweenMapAndSatellite() throws Exception {
        user("Dana");
        AgendaActivity main = locationTab();
        // An empty attendee list is enough to build the screen. The third screen gets no creator
        // extra at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class);
        intent.putStringArrayListExtra(LocationActivity.LOCATION_FRIENDS, new ArrayList<>());
        FragmentActivity[] screens = {main, Robolectric.buildActivity(LocationActivity.class, intent).setup().get(),
                Robolectric.buildActivity(LocationInvitedEventActivity.class).setup().get()};
        // Each screen toggles its own map: the first switch tap gives satellite, the second gives
        // normal again.
        for (FragmentActivity screen : screens) {
            GoogleMap map = map(screen);
            Backend.click(screen, R.id.imgSwitch);
            assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
            Backend.click(screen, R.id.imgSwitch);
            assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        }
    }

    @Test
    public void theAttendeesAndThePickUpCreatorStayWhenTheScreenIsRecreated() throws Exception {
        // Bea does not share, yet she must still be listed by name, both as an attendee and as a
        // pickup creator.
        String bea = friend("Bea", null, 0);
        here(48.86, 2.34);
        user("Dana");
        Intent attendees = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class);
        attendees.putExtra(LocationActivity.LOCATION_FRAGMENT, false);
        attendees.putStringArrayListExtra(LocationActivity.LOCATION_FRIENDS, new ArrayList<>(List.of(bea)));
        Intent pickUp = new Intent(RuntimeEnvironment.getApplication(), LocationInvitedEventActivity.class);
        pickUp.putExtra(LocationInvitedEventActivity.LOCATION_CREATORID, bea);
        for (ActivityController<?> screen : List.of(Robolectric.buildActivity(LocationActivity.class, attendees).setup(),
                Robolectric.buildActivity(LocationInvitedEventActivity.class, pickUp).setup())) {
            // After recreate the new activity instance has to rebuild the rows from its intent.
            // The wait reads the layout from screen.get(), which returns the recreated instance.
            screen.recreate();
            await("Bea's row again", () -> {
                LinearLayout rows = ((Activity) screen.get()).findViewById(R.id.userLayout);
                return rows.getChildCount() > 0 && "Bea".equals(text(rows.getChildAt(0), R.id.txt_user_name));
            });
        }
    }
}
