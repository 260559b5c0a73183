/*
 * Shows a map and two rows of user info: one for the event creator, whose id arrives as an intent
 * extra or through saved state, and one for the logged-in user. onCreate binds the navigation bar,
 * then loadGUI reads the device position, centres the map on it and starts a background Parse
 * query for the creator. The query callback calls show_user_info, which adds the creator's row and
 * marker when a user was found, then always adds the current user's row and marker. The position
 * fields and hasMyLocation set by getMyLocation are shared by the camera, the arrival estimate,
 * the address lookups and the share and lock buttons.
 */
package com.dordatix.Activities.Location;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.GpsInfo;
import com.dordatix.Views.DordatixNavigationBar;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class LocationInvitedEventActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Key under which creatorId is read from the starting intent's extras and written to the saved
     * instance state.
     */
    public static String LOCATION_CREATORID = "LOCATION_CREATORID";

    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;

    private GoogleMap mMap = null;
    private GpsInfo gps;
    /**
     * Device position copied from GpsInfo in getMyLocation; when no location is available both
     * keep their default of 0.0 and hasMyLocation stays false.
     */
    double mylocation_lat , mylocation_lng;
    private boolean hasMyLocation = false;
    private LinearLayout userLayout;
    private LinearLayout myLayout;
    private TextView txt_nearby_friend;

    private Button saveLocationBtn, shareLocationBtn, lockLocationBtn;

    public int MILLIONS_SECONDS = 1000;
    private String creatorId;
    private ParseUser creatorUser;
    /**
     * One field holds both the loading spinner and the update spinner; each show call passes the
     * current dialog in and stores the one returned.
     */
    private ProgressDialog dialog;
    /**
     * Tracks which map type is shown, so the switch image alternates between normal and satellite
     * on each tap.
     */
    private Boolean isNormal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_invited_event);
        ButterKnife.inject(this);

        // A fresh start reads the creator id from the intent, or null when there are no extras; a
        // recreated activity reads the value onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                creatorId = null;
            } else {
                creatorId = extras.getString(LOCATION_CREATORID);
            }
        } else {
            creatorId= (String) savedInstanceState.getSerializable(LOCATION_CREATORID);
        }

        navBarView.setLeftButtonVisible(View.GONE);
        navBarView.setRightButtonVisible(View.GONE);

        loadGUI();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps creatorId across recreation so that the same creator is queried again.
        outState.putSerializable(LOCATION_CREATORID, creatorId);
    }

    private void loadGUI() {
        // Must run before the camera moves, because the camera is centred on the position fields
        // this call fills.
        getMyLocation();

        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps_fragment)).getMap();
        // Map taps are received but ignored.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng point) {
            }
        });
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The camera jumps to the device position and then animates to zoom level 15.
        CameraUpdate center= CameraUpdateFactory.newLatLng(new LatLng(mylocation_lat, mylocation_lng));
        CameraUpdate zoom= CameraUpdateFactory.zoomTo(15);
        mMap.moveCamera(center);
        mMap.animateCamera(zoom);

        final ImageView imgSwitch = (ImageView)findViewById(R.id.imgSwitch);
        imgSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNormal) {
                    isNormal = false;
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    imgSwitch.setImageResource(R.drawable.switch_camera_2);
                } else {
                    isNormal = true;
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    imgSwitch.setImageResource(R.drawable.switch_camera_1);
                }
            }
        });

        userLayout = (LinearLayout)findViewById(R.id.userLayout);
        myLayout = (LinearLayout)findViewById(R.id.myLayout);
        txt_nearby_friend = (TextView) findViewById(R.id.txt_nearby_friend);

        shareLocationBtn = (Button)findViewById(R.id.shareLocationBtn);
        shareLocationBtn.setOnClickListener(this);
        lockLocationBtn = (Button) findViewById(R.id.lockLocationBtn);
        lockLocationBtn.setOnClickListener(this);

        // Called last, because its callback adds rows to userLayout and markers to mMap, both of
        // which are set above.
        getCreatorUser();
    }

    private void getCreatorUser() {
        // The spinner stays up until the query callback dismisses it, whether or not the query
        // succeeded.
        dialog = Utils.showSpinnerWithText(LocationInvitedEventActivity.this, getString(R.string.loading_message), dialog);

        final ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Matches on objectId, so at most one user is expected and only the first result is used.
        query.whereEqualTo("objectId", creatorId);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                Utils.dismissSpinner(dialog);
                // On an error or an empty result creatorUser stays null, yet show_user_info still
                // runs, so the current user's row still appears.
                if (e == null && objects != null && !objects.isEmpty()) {
                    creatorUser = objects.get(0);
                }

                show_user_info();
            }
        });
    }

    private void show_user_info() {
        // The creator row is added first, so it sits above the current user's row in userLayout.
        if (creatorUser != null) {
            showCreatorUserLocation();
        }
        showUserCurLocation();
    }

    private void showCreatorUserLocation() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it is attached to userLayout only at the end, after its views
        // are filled.
        final View view = inflater.inflate(R.layout.item_location_user, null, false);
        final ImageView img_user_photo = (ImageView) view.findViewById(R.id.img_user_photo);

        TextView txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
        txtUserName.setText(creatorUser.getString("name"));
        TextView txtLocation = (TextView)view.findViewById(R.id.txt_user_distance);
        TextView txtAway = (TextView) view.findViewById(R.id.txt_user_away);
        ImageView imgLocationIcon = (ImageView) view.findViewById(R.id.img_location);

        // Same key the share button writes for the current user.
        ParseGeoPoint userGeoPoint = creatorUser.getParseGeoPoint("sharedGeoPoint");
        // Without a shared point only the arrival label is set, to N/A; the location text keeps
        // its layout value and no marker is added below.
        if ( userGeoPoint == null ) {
            txtAway.setText("EAT: " + "N/A");

        } else {
            txtLocation.setText(getAddress(userGeoPoint.getLatitude(), userGeoPoint.getLongitude()));
            // Placeholder only; both branches of the hour check below overwrite it.
            txtAway.setText("N/A");

            // Treats the absolute value of Utils.distance, cast to int and then halved, as the
            // travel time in seconds. For a distance of 9000, seconds is 4500, so hour is 1 and
            // minute is 15.
            long seconds = Math.abs((int)Utils.distance(mylocation_lat, mylocation_lng, userGeoPoint.getLatitude(), userGeoPoint.getLongitude())) / 2L;
            int hour = (int) seconds / 3600;
            int minute = (int)(seconds%3600) / 60;

            // More than 24 whole hours shows N/A; exactly 24 passes and wraps back to the current
            // hour through the modulo below.
            if (hour > 24 ) {
                txtAway.setText("EAT: " + "N/A");
            } else {
                // getHours and getMinutes read the device's default time zone.
                Date startDate = new Date();

                int curHour = startDate.getHours();
                int curMinute = startDate.getMinutes();

                // Both values are below 60 here, so the sum can pass 60 only once and a single
                // carry is enough. For example, 10:50 plus 25 minutes gives 75, so hour gains 1
                // and curMinute becomes 15.
                curMinute += minute;
                if (curMinute >= 60) {
                    hour++;
                    curMinute -= 60;
                }

                // The arrival's hour of the day, past midnight too.
                curHour = (curHour + hour) % 24;

                String strHour;
                String strMinutes;

                // Hours 0 to 11 are labelled AM, 12 is 12PM and 13 to 23 become 1 to 11 PM. For
                // example, 10:40 plus 1 h 15 gives 11:55AM, and 22:30 plus 3 h gives 01:30AM.
                if (curHour <= 12) {

                    if (curHour < 10)
                        strHour = "0" + curHour;
                    else
                        strHour = "" + curHour;
                    if (curMinute < 10)
                        strMinutes = "0" + curMinute;
                    else
                        strMinutes = "" + curMinute;

                    txtAway.setText("EAT: " + strHour + ":" + strMinutes + (curHour == 12 ? "PM" : "AM"));
                } else {
                    curHour = curHour - 12;
                    if (curHour < 10)
                        strHour = "0" + curHour;
                    else
                        strHour = "" + curHour;
                    if (curMinute < 10)
                        strMinutes = "0" + curMinute;
                    else
                        strMinutes = "" + curMinute;
                    txtAway.setText("EAT: " + strHour + ":" + strMinutes + "PM");
                }
            }
        }

        imgLocationIcon.setImageResource(R.drawable.location_cur_icon);

        // The photo is fetched in the background; a creator without one gets the default user
        // drawable at once.
        ParseFile userPhotoResourceFile = creatorUser.getParseFile("userPhoto");
        if ( userPhotoResourceFile != null ) {
            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        // Decoded at the image view's size as measured when the callback runs,
                        // then scaled to fit 100 by 100 and rounded before display.
                        Bitmap bm = ImageUtils.decodeSampledBitmapByteArray(data, img_user_photo.getWidth(), img_user_photo.getHeight());
                        bm = ImageUtils.scaleToFit(bm, 100, 100);
                        img_user_photo.setImageBitmap(Utils.getRoundedBitmap(bm));
                    }
                }
            });
        } else {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user);
            img_user_photo.setImageBitmap(bm);
        }

        // A marker is placed only when the creator has a shared point, which matches the N/A
        // branch above.
        if (userGeoPoint != null)
            addMark(new LatLng(userGeoPoint.getLatitude(), userGeoPoint.getLongitude()), R.drawable.location_cur_icon);
        userLayout.addView(view);
    }

    private void showUserCurLocation() {
        ParseUser user = ParseUser.getCurrentUser();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_location_user, null, false);

        final ImageView img_user_photo = (ImageView) view.findViewById(R.id.img_user_photo);
        TextView txtLocation = (TextView)view.findViewById(R.id.txt_user_distance);
        TextView txtAway = (TextView) view.findViewById(R.id.txt_user_away);
        // For the current user the away label carries the address of the device position, and the
        // distance text is hidden.
        txtAway.setText(getAddress(mylocation_lat, mylocation_lng));
        ImageView imgLocationIcon = (ImageView) view.findViewById(R.id.img_location);

        txtLocation.setVisibility(View.GONE);

        imgLocationIcon.setImageResource(R.drawable.location_user5_icon);

        ParseFile userPhotoResourceFile = user.getParseFile("userPhoto");
        if ( userPhotoResourceFile != null ) {
            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        Bitmap bm = ImageUtils.decodeSampledBitmapByteArray(data, img_user_photo.getWidth(), img_user_photo.getHeight());
                        // Unlike the creator row, the bitmap is scaled to the view's own width and
                        // height rather than a fixed size.
                        bm = ImageUtils.scaleToFit(bm, img_user_photo.getWidth(), img_user_photo.getHeight());
                        img_user_photo.setImageBitmap(Utils.getRoundedBitmap(bm));
                    }
                }
            });
        } else {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user);
            img_user_photo.setImageBitmap(bm);
        }

        // The current user's marker always uses the device position fields, with a different icon
        // from the creator's.
        addMark(new LatLng(mylocation_lat, mylocation_lng), R.drawable.location_user5_icon);
        userLayout.addView(view);
    }

    /**
     * Reverse geocodes one result and joins the parts that are present, each followed by a space,
     * in the order country, postal code, locality, thoroughfare, feature name. A result with only
     * a country and a locality therefore ends in a trailing space. Returns the unknown-location
     * label when the geocoder throws IOException or returns no address.
     */
    private String getAddress(double lat, double lng) {
        Geocoder geocoder = new Geocoder(getBaseContext());
        String res = getString(R.string.unknown_location_label);
        List<Address> addresses = null;
        try {
            //  get addres by lat and long
            addresses = geocoder.getFromLocation(lat, lng, 1);
            StringBuilder sb = new StringBuilder();
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address.getCountryName() != null) {
                    sb.append(address.getCountryName()).append(" ");
                }
                if (address.getPostalCode() != null) {
                    sb.append(address.getPostalCode()).append(" ");
                }
                if (address.getLocality() != null) {
                    sb.append(address.getLocality()).append(" ");
                }
                if (address.getThoroughfare() != null) {
                    sb.append(address.getThoroughfare()).append(" ");
                }
                if (address.getFeatureName() != null) {
                    sb.append(address.getFeatureName());
                }
                res = sb.toString();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Adds a marker that uses a drawable resource as its icon; mMap must already be set, and
     * loadGUI sets it before any caller can run.
     */
    private void addMark(LatLng latlng, int pinIcon){
        MarkerOptions marker = new MarkerOptions();
        marker.icon(BitmapDescriptorFactory.fromResource(pinIcon));
        marker.position(latlng);
        mMap.addMarker(marker);
    }

    /**
     * Builds a GpsInfo for this activity. When it reports a location, its coordinates are copied
     * and hasMyLocation is set; otherwise its settings alert is shown and the fields keep their
     * defaults.
     */
    private void getMyLocation() {
        gps = new GpsInfo(this);

        // check if GPS enabled
        if(gps.isGetLocation()) {
            mylocation_lat = gps.getLatitude();
            mylocation_lng = gps.getLongitude();
            hasMyLocation = true;
        } else {
            gps.showSettingsAlert();
        }
    }

    /**
     * Both buttons show the spinner first and dismiss it on every path. It is dismissed after the
     * save callback, whatever the error, or immediately when no user is logged in or no location
     * fix is known.
     */
    public void onClick(View v) {
        // Read once per click; a missing user or a missing location skips the save in both cases.
        ParseUser parseUser = ParseUser.getCurrentUser();

        switch (v.getId()) {
            case R.id.shareLocationBtn:
                dialog = Utils.showSpinnerWithText(LocationInvitedEventActivity.this, getString(R.string.updating_message), dialog);
                if (parseUser != null && hasMyLocation) {
                    // Writes the device position under sharedGeoPoint, the key
                    // showCreatorUserLocation reads, together with the sharing flag and the
                    // current time.
                    ParseGeoPoint curGeoPoint = new ParseGeoPoint();
                    curGeoPoint.setLatitude(mylocation_lat);
                    curGeoPoint.setLongitude(mylocation_lng);
                    parseUser.put("sharedGeoPoint", curGeoPoint);
                    parseUser.put("isShareLocation", true);
                    parseUser.put("shareDate", new Date());
                    parseUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            Utils.dismissSpinner(dialog);
                            // Save failures are reported in a short toast showing the exception
                            // message.
                            if (e != null) {
                                Toast.makeText(LocationInvitedEventActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Utils.dismissSpinner(dialog);
                }
                break;
            case R.id.lockLocationBtn:
                dialog = Utils.showSpinnerWithText(LocationInvitedEventActivity.this, getString(R.string.updating_message), dialog);
                if (parseUser != null && hasMyLocation) {
                    // Stores the lock flag and the raw coordinates as two separate numbers rather
                    // than a geo point; save errors are not reported to the user.
                    parseUser.put("isLockLocation", true);
                    parseUser.put("lockedLat", mylocation_lat);
                    parseUser.put("lockedLng", mylocation_lng);
                    parseUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            Utils.dismissSpinner(dialog);
                        }
                    });
                } else {
                    Utils.dismissSpinner(dialog);
                }
                break;
            default:break;
        }
    }

}
