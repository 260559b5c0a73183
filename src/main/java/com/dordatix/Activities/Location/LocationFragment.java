/*
 * Shows the signed-in Parse user's current position, optional locked position and saved locations
 * on a Google map and in a list of rows under it. It also lets the user lock or unlock a position,
 * save the current one, add a description or photo to a saved one, or delete it with a long press.
 * loadGUI reads a GPS fix once, centres the map and wires the buttons, then showDetailInfo
 * rebuilds the screen. It clears the markers and rows and redraws the current, locked and saved
 * entries in that order, the saved ones only after the server answers. Successful edits are
 * written to Parse or the server and followed by another showDetailInfo, so the screen is rebuilt
 * from stored data rather than patched. currentPosition links a tapped row to the dialog or camera
 * result that later edits it.
 */
package com.dordatix.Activities.Location;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.Activities.Common.ChooseDialog;
import com.dordatix.Model.ImageImportHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadSavedLocationCallback;
import com.dordatix.Model.SavedLocation;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.User;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Utils.Constants;
import com.dordatix.Utils.GpsInfo;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the map screen and is also the handler for its buttons, for the ChooseLocation description
 * dialog (OKTapped, CancelTapped) and for the ChooseDialog photo-source dialog (TakeCameraTapped,
 * FromGalleryTapped, WalletTapped).
 */
public class LocationFragment extends Fragment implements View.OnClickListener, ChooseLocation.ChooseLocationInterface, ChooseDialog.ChooseDialogInterface {
    private GoogleMap mMap = null;
    /**
     * Tracks which map type the switch icon last selected; it starts true to match the
     * MAP_TYPE_NORMAL set in loadGUI, and each tap flips it.
     */
    private Boolean isNormal = true;
    /**
     * Latest GPS fix from getMyLocation, also used by the lock and save buttons; Java starts them
     * at 0.0, so if no fix was ever obtained the camera and the current-location marker sit at
     * latitude 0, longitude 0.
     */
    double mylocation_lat, mylocation_lng;
    private GpsInfo gps;
    private Button shareLocationBtn, lockLocationBtn,saveLocationBtn;
    private LinearLayout userLayout;
    /**
     * Saved locations as last returned by the server; cleared and refilled on each reload, and
     * indexed by the position values captured in each row's listeners and by currentPosition.
     */
    private ArrayList<SavedLocation> savedLocations = new ArrayList<SavedLocation>();
    public ImageImportHelper imageImportHelper;
    /**
     * Single progress spinner shared by the first load and every update; each show passes the
     * current instance back in, and the server or save callbacks close it.
     */
    private ProgressDialog dialog;
    /**
     * Bitmap picked through the camera or gallery in onActivityResult, held until saveProfile
     * uploads it.
     */
    private Bitmap saveImage;
    /**
     * Index into savedLocations of the row being edited; set by saveDescription or
     * showChooseDialog before their dialog opens and read later by OKTapped and saveProfile.
     */
    private int currentPosition;

    /**
     * Inflates without attaching to the container, since the framework adds the returned view
     * itself, then hands the tree to loadGUI for setup.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_location, null, false);

        loadGUI(view);

        return view;

    }

    /**
     * Builds the screen once per view. It gets a GPS fix first so the camera can be centred on it,
     * takes the map from the fragment registered as maps_fragment in AgendaActivity's static
     * fragmentManager, and wires the controls. It then opens the loading spinner before
     * showDetailInfo starts the first render. Any exception is printed and the spinner, if already
     * created, is closed so the screen is not left blocked.
     */
    private void loadGUI(View view){

        try {

            getMyLocation();
            mMap = ((SupportMapFragment)AgendaActivity.fragmentManager.findFragmentById(R.id.maps_fragment)).getMap();
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {

                }
            });

            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Centre and zoom are separate updates: the move to the fix happens at once, and the
            // zoom to level 15 is then animated from there.
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(mylocation_lat, mylocation_lng));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);

            mMap.moveCamera(center);
            mMap.animateCamera(zoom);

            final ImageView imgSwitch = (ImageView)view.findViewById(R.id.imgSwitch);

            // Switches between normal and satellite tiles and swaps the icon so it shows which
            // mode is active.
            imgSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNormal) {
                        isNormal = false;
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        imgSwitch.setImageResource(R.drawable.switch_camera_2);

                    }else{

                        isNormal = true;
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        imgSwitch.setImageResource(R.drawable.switch_camera_1);

                    }
                }
            });

            userLayout = (LinearLayout)view.findViewById(R.id.userLayout);

            shareLocationBtn = (Button)view.findViewById(R.id.shareLocationBtn);
            shareLocationBtn.setOnClickListener(this);

            lockLocationBtn = (Button)view.findViewById(R.id.lockLocationBtn);
            lockLocationBtn.setOnClickListener(this);

            saveLocationBtn = (Button)view.findViewById(R.id.saveLocationBtn);
            saveLocationBtn.setOnClickListener(this);

            // Created here because the camera and gallery handlers and onActivityResult all go
            // through this helper, so it must exist before any row's photo tap.
            imageImportHelper = new ImageImportHelper(getActivity());

            // Opened before the first render; the callback in showUserSaveLocation closes it once
            // the server answers.
            dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.loading_message), dialog);

            showDetailInfo();

        } catch (Exception e) {
            e.printStackTrace();
            if (dialog != null) {
                Utils.dismissSpinner(dialog);
            }
        }
    }

    /**
     * Rebuilds the whole screen from current data; returns early when the fragment is detached,
     * since every step below needs the Activity. Markers and rows are cleared before redrawing, so
     * calling this after each edit does not duplicate entries. Rows are added as current, locked,
     * then saved; the saved group arrives asynchronously and ends up last.
     */
    private void showDetailInfo(){

        if (getActivity() == null) {
            return;
        }

        // The lock button offers the opposite of the stored state: the unlock label when a
        // position is locked, the lock label otherwise.
        if(ParseUser.getCurrentUser().getBoolean("isLockLocation")){

            lockLocationBtn.setText(getString(R.string.unlock_location_btn_label));

        }else{

            lockLocationBtn.setText(getString(R.string.lock_location_btn_label));

        }

        saveLocationBtn.setText(getString(R.string.user_save_location_btn_label));

        // Removes every marker from the previous render; each show method below adds its own
        // again.
        mMap.clear();

        userLayout.removeAllViews();

        showUserCurLocation();
        showUserLockLocation();
        showUserSaveLocation();

    }

    /**
     * Takes the map fragment down with this view; see killOldMap.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        killOldMap();
    }

    /**
     * Removes the SupportMapFragment found as maps_fragment from AgendaActivity's shared
     * fragmentManager. It does nothing when the manager or fragment is absent, and it swallows any
     * exception so view destruction carries on.
     */
    private void killOldMap() {

        try {
            if (AgendaActivity.fragmentManager != null) {

                SupportMapFragment mapFragment = (SupportMapFragment)AgendaActivity.fragmentManager.findFragmentById(R.id.maps_fragment);
                if (mapFragment != null) {
                    AgendaActivity.fragmentManager.beginTransaction().remove(mapFragment).commit();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Reads one fix from GpsInfo. Without a location it shows the settings prompt and leaves
     * mylocation_lat and mylocation_lng unchanged, so the render uses their previous values, or
     * 0.0 on first use.
     */
    private void getMyLocation(){

        gps = new GpsInfo(getActivity());

        if(gps.isGetLocation()){

            mylocation_lat = gps.getLatitude();
            mylocation_lng = gps.getLongitude();

        }else{

            gps.showSettingsAlert();

        }
    }

    /**
     * Adds one marker at the point with a drawable as its icon; callers pass the same drawable
     * they put on the row, so list and map icons match.
     */
    private void addMark(LatLng latLng, int resourceId){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(resourceId));
        mMap.addMarker(markerOptions);
    }

    /**
     * Adds the first row and a marker for the GPS fix, with the current-location label in place of
     * the distance text and the away text hidden.
     */
    private void showUserCurLocation(){

        final ParseUser user = ParseUser.getCurrentUser();

        LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.item_location_user, null, false);

        final ImageView img_user_photo = (ImageView)view.findViewById(R.id.img_user_photo);
        final TextView txtLocation = (TextView)view.findViewById(R.id.txt_user_distance);
        final TextView txtAway = (TextView)view.findViewById(R.id.txt_user_away);
        txtAway.setVisibility(View.GONE);
        final ImageView imgLocationIcon = (ImageView)view.findViewById(R.id.img_location);

        txtLocation.setText(getActivity().getString(R.string.user_current_location_label));

        imgLocationIcon.setImageResource(R.drawable.location_cur_icon);

        ParseFile userPhotoResourceFile = user.getParseFile("userPhoto");

        // The user's photo is downloaded in the background; on success it is decoded at the image
        // view's size, fitted and rounded, while a failed download leaves the image as inflated. A
        // user with no photo gets the bundled default icon. The other two row builders repeat this
        // same handling.
        if (userPhotoResourceFile != null) {
            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, com.parse.ParseException e) {
                    if (e == null) {

                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, img_user_photo.getWidth(), img_user_photo.getHeight());
                        b = ImageUtils.scaleToFit(b, img_user_photo.getWidth(), img_user_photo.getHeight());
                        img_user_photo.setImageBitmap(Utils.getRoundedBitmap(b));
                    }
                }
            });

        } else {
            Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
            img_user_photo.setImageBitmap(userIcon);
        }

        addMark(new LatLng(mylocation_lat, mylocation_lng), R.drawable.location_cur_icon);
        userLayout.addView(view);

    }

    /**
     * Loads the saved locations from the server. On success with at least one result, it adds one
     * header row with the user's photo, and that row's saveInfoLayout holds one detail row per
     * location. On failure or an empty list nothing is added, so only the current and locked rows
     * remain.
     */
    private void showUserSaveLocation() {

        Server.getInstance().LoadSavedLocation(getActivity(), true, new LoadSavedLocationCallback() {
            @Override
            public void loadWalletDone(ArrayList<SavedLocation> objects, boolean success) {
                // Closed first, on any outcome, because this callback ends every render that
                // showDetailInfo starts; the detach check follows, since the steps after it need
                // the Activity.
                Utils.dismissSpinner(dialog);
                if (getActivity() == null) {
                    return;
                }
                if(success){
                    final ParseUser user = ParseUser.getCurrentUser();

                    // Replaced rather than appended so the list matches the server after each
                    // reload; the indexes captured by row listeners refer to this order.
                    savedLocations.clear();
                    savedLocations.addAll(objects);

                    if(savedLocations.size() > 0){


                        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.item_location_user, null,false);

                        final LinearLayout saveInfoLayout = (LinearLayout)v.findViewById(R.id.saveInfoLayout);
                        saveInfoLayout.setVisibility(View.VISIBLE);

                        final ImageView img_user_photo = (ImageView)v.findViewById(R.id.img_user_photo);
                        final TextView txtLocation = (TextView)v.findViewById(R.id.txt_user_distance);
                        final TextView txtAway = (TextView)v.findViewById(R.id.txt_user_away);
                        txtAway.setVisibility(View.GONE);
                        final ImageView imgLocationIcon = (ImageView)v.findViewById(R.id.img_location);

                        txtLocation.setText(getActivity().getString(R.string.user_saved_location_btn_label));

                        imgLocationIcon.setVisibility(View.GONE);

                        ParseFile userPhotoResourceFile = user.getParseFile("userPhoto");

                        if (userPhotoResourceFile != null) {
                            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                                public void done(byte[] data, com.parse.ParseException e) {
                                    if (e == null) {

                                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, img_user_photo.getWidth(), img_user_photo.getHeight());
                                        b = ImageUtils.scaleToFit(b, img_user_photo.getWidth(), img_user_photo.getHeight());
                                        img_user_photo.setImageBitmap(Utils.getRoundedBitmap(b));

                                    }
                                }
                            });
                        } else {
                            Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                            img_user_photo.setImageBitmap(userIcon);
                        }

                        userLayout.addView(v);

                        saveInfoLayout.removeAllViews();

                        for(int i = 0;i < savedLocations.size();i++) {
                            // Copied into a final local so each anonymous listener keeps its own
                            // row index.
                            final int position = i;

                            View view = inflater.inflate(R.layout.item_location_detail, null, false);
                            final LinearLayout layout = (LinearLayout) view.findViewById(R.id.locationLayout);
                            final LinearLayout desTapLayout = (LinearLayout) view.findViewById(R.id.desTapLayout);
                            final LinearLayout imgTapLayout = (LinearLayout) view.findViewById(R.id.imgTapLayout);
                            final LinearLayout saveImgLayout = (LinearLayout) view.findViewById(R.id.saveImgLayout);

                            final TextView txt_location = (TextView) view.findViewById(R.id.txt_location);
                            final TextView txt_description = (TextView) view.findViewById(R.id.txt_description_tap);

                            final ImageView imgShare = (ImageView) view.findViewById(R.id.imgShare);
                            ImageView imgClose = (ImageView) view.findViewById(R.id.imgClose);

                            desTapLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    saveDescription(position);

                                }
                            });

                            saveInfoLayout.setVisibility(View.VISIBLE);
                            saveImgLayout.setVisibility(View.GONE);
                            imgTapLayout.setVisibility(View.VISIBLE);

                            imgTapLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showChooseDialog(position);

                                }
                            });


                            ParseFile saveImageResourceFile = savedLocations.get(i).getImageResourceFile();

                            // A row shows either its stored image or, with none, the tap area that
                            // opens the photo-source dialog, overriding the defaults set just
                            // above.
                            if (saveImageResourceFile != null) {

                                saveImgLayout.setVisibility(View.VISIBLE);
                                imgTapLayout.setVisibility(View.GONE);

                                saveImageResourceFile.getDataInBackground(new GetDataCallback() {
                                    public void done(byte[] data, com.parse.ParseException e) {
                                        if (e == null) {

                                            Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, imgShare.getWidth(), imgShare.getHeight());
                                            b = ImageUtils.scaleToFit(b, imgShare.getWidth(), imgShare.getHeight());
                                            imgShare.setImageBitmap(b);

                                        }
                                    }
                                });
                            } else {

                                saveImgLayout.setVisibility(View.GONE);
                                imgTapLayout.setVisibility(View.VISIBLE);

                            }

                            txt_description.setText(savedLocations.get(i).getDescription());

                            final ImageView imgLocationIcon1 = (ImageView) view.findViewById(R.id.img_location);

                            ParseGeoPoint userGeoPoint = savedLocations.get(i).getGeoPoint();

                            // A location without a geo point keeps the layout's default address
                            // text and icon and gets no marker.
                            if (userGeoPoint != null) {

                                // Geocodes on the spot for each row, so a row's address text is
                                // set once it returns; see getAddress for the format.
                                txt_location.setText(getAddress(userGeoPoint.getLatitude(), userGeoPoint.getLongitude()));

                                // Each of the first five positions gets its own icon, shared by
                                // its marker and its row; for example the third saved location (i
                                // == 2) uses location_user4_icon. The sequence skips
                                // location_user2_icon, which marks the locked position. Rows from
                                // index 5 on get no marker and keep the default icon; the save
                                // button stops adding at five.
                                if (i == 0) {

                                    addMark(new LatLng(userGeoPoint.getLatitude(), userGeoPoint.getLongitude()), R.drawable.location_user1_icon);
                                    imgLocationIcon1.setImageResource(R.drawable.location_user1_icon);

                                } else if (i == 1) {

                                    addMark(new LatLng(userGeoPoint.getLatitude(), userGeoPoint.getLongitude()), R.drawable.location_user3_icon);
                                    imgLocationIcon1.setImageResource(R.drawable.location_user3_icon);

                                } else if (i == 2) {

                                    addMark(new LatLng(userGeoPoint.getLatitude(), userGeoPoint.getLongitude()), R.drawable.location_user4_icon);
                                    imgLocationIcon1.setImageResource(R.drawable.location_user4_icon);

                                } else if (i == 3) {

                                    addMark(new LatLng(userGeoPoint.getLatitude(), userGeoPoint.getLongitude()), R.drawable.location_user5_icon);
                                    imgLocationIcon1.setImageResource(R.drawable.location_user5_icon);

                                } else if (i == 4) {

                                    addMark(new LatLng(userGeoPoint.getLatitude(), userGeoPoint.getLongitude()), R.drawable.location_user6_icon);
                                    imgLocationIcon1.setImageResource(R.drawable.location_user6_icon);

                                }

                            }

                            // A long press deletes this saved location on the server with the
                            // spinner shown. Success reloads through showDetailInfo, whose server
                            // callback then closes the spinner; failure closes it directly.
                            // Returning false leaves the long click unconsumed.
                            view.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {

                                    SavedLocation savedLocation = savedLocations.get(position);
                                    dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.updating_message), dialog);

                                    Server.getInstance().DeleteSavedLocationToCloud(getActivity(), savedLocation, new ServerOperationDoneCallback() {
                                        @Override
                                        public void ServerOperationDone(boolean success) {
                                            if (success){

                                                showDetailInfo();

                                            }else{

                                                Utils.dismissSpinner(dialog);

                                            }
                                        }

                                        @Override
                                        public void ServerOperationDone(boolean success, String mess) {

                                        }
                                    });


                                    return false;
                                }
                            });

                            saveInfoLayout.addView(view);
                        }

                    }
                }
            }
        });



    }

    /**
     * Adds a row and marker for the locked position only when the user's isLockLocation flag is
     * set, using the lockedLat and lockedLng values the lock button stores. Photo handling matches
     * showUserCurLocation.
     */
    private void showUserLockLocation(){

        final ParseUser user = ParseUser.getCurrentUser();

        if(user.getBoolean("isLockLocation")){

            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_location_user, null, false);

            final ImageView img_user_photo = (ImageView)view.findViewById(R.id.img_user_photo);
            TextView txtLocation = (TextView)view.findViewById(R.id.txt_user_distance);
            TextView txtAway = (TextView)view.findViewById(R.id.txt_user_away);
            txtAway.setVisibility(View.GONE);
            ImageView imgLocationIcon = (ImageView)view.findViewById(R.id.img_location);

            txtLocation.setText(getActivity().getString(R.string.user_lock_location_label));

            imgLocationIcon.setImageResource(R.drawable.location_user2_icon);

            ParseFile userPhotoResourceFile = user.getParseFile("userPhoto");

            if (userPhotoResourceFile != null) {
                userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                    public void done(byte[] data, com.parse.ParseException e) {
                        if (e == null) {

                            Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, img_user_photo.getWidth(), img_user_photo.getHeight());
                            b = ImageUtils.scaleToFit(b, img_user_photo.getWidth(), img_user_photo.getHeight());
                            img_user_photo.setImageBitmap(Utils.getRoundedBitmap(b));

                        }
                    }
                });
            } else {
                Bitmap userIcon = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                img_user_photo.setImageBitmap(userIcon);
            }

            double userLat = user.getDouble("lockedLat");
            double userLng = user.getDouble("lockedLng");

            addMark(new LatLng(userLat, userLng), R.drawable.location_user2_icon);
            userLayout.addView(view);
        }


    }

    /**
     * Records the row being edited, removes any ChooseDialog already showing and opens a new one
     * in photo mode with this fragment as its handler. The transaction goes on the back stack, so
     * Back closes the dialog. The chosen source comes back through TakeCameraTapped or
     * FromGalleryTapped.
     */
    void showChooseDialog(int position) {

        currentPosition = position;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        ChooseDialog newFragment = new ChooseDialog();
        newFragment.setChooseType(Constants.TAKE_TYPE.PHOTO);
        newFragment.setChooseDialogInterfaceHandler(this);
        newFragment.show(ft, "ChooseDialog");
    }

    /**
     * Starts the camera import; the picture returns through onActivityResult.
     */
    @Override
    public void TakeCameraTapped() {
        imageImportHelper.UserImportFromCamera();
    }


    @Override
    public void FromGalleryTapped() {

        imageImportHelper.UserImportFromGallery();
    }

    @Override
    public void WalletTapped() {

    }

    /**
     * Records the row index and opens ChooseLocation for typing a description, after removing any
     * fragment tagged ChooseLocation. The entered text reaches OKTapped, which saves it on the
     * location at currentPosition.
     */
    private void saveDescription(int position){

        currentPosition = position;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseLocation");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        ChooseLocation newFragment = new ChooseLocation();
        newFragment.setChooseLocationInterfaceHandler(this);
        newFragment.show(ft, "VideoRecordDialog");


    }

    /**
     * Uploads the picked bitmap as the image of the saved location at currentPosition; with no
     * bitmap no upload is made. The image is compressed to JPEG at quality 70. The file name comes
     * from the hash of a fixed string, so every upload has the same name. After the file is
     * attached the location object is saved: success reloads the screen, failure closes the
     * spinner.
     */
    public void saveProfile(){

        dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.updating_message), dialog);

        byte[] userPhotoArray;

        if(saveImage != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            this.saveImage.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            userPhotoArray = stream.toByteArray();
        } else {
            userPhotoArray = null;
        }

        if (userPhotoArray != null) {
            String saveImageName = Math.abs("savedImage".hashCode()) + ".jpg";
            ParseFile saveImageResourceFile = new ParseFile(saveImageName, userPhotoArray);
            saveImageResourceFile.saveInBackground();
            savedLocations.get(currentPosition).setImageResourceFile(saveImageResourceFile);

            dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.updating_message), dialog);

            savedLocations.get(currentPosition).saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if(e == null) {
                        showDetailInfo();
                    }else{

                        Utils.dismissSpinner(dialog);

                    }
                }
            });



        }

    }


    /**
     * Handles the share, lock and save buttons, told apart by view id.
     */
    @Override
    public void onClick(View v) {

        final ParseUser currentUser = ParseUser.getCurrentUser();

        switch (v.getId()){

            case R.id.shareLocationBtn:

                // Opens LocationActivity flagged as started from this fragment, with no friend
                // list, and slides it in from the left.
                Intent i = new Intent(getActivity(), LocationActivity.class);
                i.putExtra(LocationActivity.LOCATION_FRAGMENT, true);
                i.putStringArrayListExtra(LocationActivity.LOCATION_FRIENDS, null);
                startActivity(i);
                getActivity().overridePendingTransition(R.animator.slide_in_left, R.animator.in_place);

                break;

            case R.id.lockLocationBtn:

                // Unlocking clears the flag and saves it; the callback closes the spinner and
                // rebuilds whether or not the save worked.
                if(currentUser.getBoolean("isLockLocation")){

                    dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.updating_message), dialog);

                    currentUser.put("isLockLocation", false);
                    currentUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            Utils.dismissSpinner(dialog);
                            showDetailInfo();

                        }
                    });

                }else{

                    dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.updating_message), dialog);

                    if(currentUser != null){

                        // Locking stores the flag together with the current fix as lockedLat and
                        // lockedLng. If the save fails, the flag is reset locally and the error is
                        // shown while the fragment is attached. The screen is then rebuilt, so the
                        // button label follows the flag.
                        currentUser.put("isLockLocation", true);
                        currentUser.put("lockedLat", mylocation_lat);
                        currentUser.put("lockedLng", mylocation_lng);
                        currentUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e != null) {
                                    currentUser.put("isLockLocation", false);
                                    if (getActivity() != null) {
                                        Utils.showMessage(getActivity(), getString(R.string.notice), e.getMessage());
                                    }
                                }
                                showDetailInfo();
                            }
                        });

                    }else{

                        Utils.dismissSpinner(dialog);

                    }
                }
                break;

            case R.id.saveLocationBtn:

                // At most five saved locations are allowed; with five already loaded the user gets
                // a notice instead. A new entry takes the user's id and the current GPS fix, and
                // on success the screen reloads so its row comes from the server list.
                if(savedLocations.size() < 5){

                    SavedLocation savedLocation = new SavedLocation();

                    savedLocation.setUserID(User.getID());

                    ParseGeoPoint parseGeoPoint = new ParseGeoPoint();
                    parseGeoPoint.setLatitude(mylocation_lat);
                    parseGeoPoint.setLongitude(mylocation_lng);
                    savedLocation.setGeoPoint(parseGeoPoint);

                    dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.updating_message), dialog);

                    Server.getInstance().SaveSavedLocationToCloud(getActivity(), savedLocation, new ServerOperationDoneCallback() {
                        @Override
                        public void ServerOperationDone(boolean success) {
                            if(success){

                                showDetailInfo();

                            }else{


                                Utils.dismissSpinner(dialog);

                            }

                        }

                        @Override
                        public void ServerOperationDone(boolean success, String mess) {

                        }
                    });

                }else{

                    Utils.showMessage(getActivity(), getString(R.string.notice), getString(R.string.save_location_alert_label));

                }

                break;

        }

    }

    /**
     * Only request codes the image helper recognises are handled here. The helper turns the result
     * into a bitmap; a null bitmap saves nothing, otherwise saveProfile uploads it for the row
     * chosen in showChooseDialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(imageImportHelper.IsUserImageImportHelperRequestCode(requestCode)) {

            saveImage = imageImportHelper.OnActivityResult(requestCode, resultCode, data);
            if (saveImage != null)
                saveProfile();

        }
    }

    /**
     * Receives the text entered in ChooseLocation and saves it as the description of the location
     * at currentPosition. Success reloads the screen, and the reload closes the spinner; failure
     * closes it directly.
     */
    @Override
    public void OKTapped(String title) {

        dialog = Utils.showSpinnerWithText(getActivity(), getString(R.string.updating_message), dialog);

        savedLocations.get(currentPosition).setDescription(title);
        savedLocations.get(currentPosition).saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null){

                    showDetailInfo();

                }else{

                    Utils.dismissSpinner(dialog);

                }
            }
        });
    }

    @Override
    public void CancelTapped() {

    }

    /**
     * Reverse-geocodes one coordinate into a single line, using only the first result. Country,
     * postal code, locality and street, when present, are each added with a trailing space, and
     * the feature name is appended last without one. For example, only country Spain and locality
     * Madrid give "Spain Madrid ". With no result or an IOException the unknown-location label is
     * returned.
     */
    private String getAddress(double lat, double lng){

        Geocoder geocoder = new Geocoder(getActivity().getBaseContext());
        String res = getString(R.string.unknown_location_label);

        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
            StringBuilder sb = new StringBuilder();
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                if(address.getCountryName() != null)
                    sb.append(address.getCountryName()).append(" ");

                if(address.getPostalCode() != null)
                    sb.append(address.getPostalCode()).append(" ");

                if(address.getLocality() != null)
                    sb.append(address.getLocality()).append(" ");

                if(address.getThoroughfare() != null)
                    sb.append(address.getThoroughfare()).append(" ");

                if(address.getFeatureName() != null)
                    sb.append(address.getFeatureName());

                res = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

}
