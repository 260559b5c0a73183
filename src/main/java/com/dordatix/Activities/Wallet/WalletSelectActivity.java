/*
 * Shows a dimmed pop-up grid of wallet pictures from the Parse-backed server, for one category or
 * for all of them, and lets the user pick, upload or delete pictures. A load first fetches the
 * model list. It then downloads each image file in the background and appends each decoded bitmap
 * to the grid's backing list as it arrives. A generation counter drops images that belong to a
 * load that has since been replaced. Picking a cell hands the bitmap back through a static field
 * in Constants, logs analytics, raises a per-country download statistic when an event type is set,
 * and finishes; uploads and deletes both end by reloading the grid.
 */
package com.dordatix.Activities.Wallet;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dordatix.Activities.Common.ChooseDialog;
import com.dordatix.Model.ImageImportHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.LoadWalletCallback;
import com.dordatix.Model.LoadWalletStatisticCallback;
import com.dordatix.Model.Server;
import com.dordatix.Model.ServerOperationDoneCallback;
import com.dordatix.Model.User;
import com.dordatix.Model.WalletData;
import com.dordatix.Model.WalletModel;
import com.dordatix.Model.WalletStatistic;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.dordatix.Utils.Constants;
import com.dordatix.Utils.GpsInfo;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WalletSelectActivity extends Activity implements ChooseDialog.ChooseDialogInterface {

    /**
     * Created in onCreate; it starts camera or gallery import and later turns the returned
     * activity result into a bitmap.
     */
    private ImageImportHelper imageImportHelper = null;

    private ImageView imgClose;
    private ImageView imgUpload;

    /**
     * These keys serve both the launching intent's extras and the saved-instance bundle;
     * WALLET_SELECT is the extra set on the result intent.
     */
    public static String WALLET_CATEGORY = "CATEGORY";
    public static String WALLET_CATEGORY_ALL = "CATEGORY_ALL";
    public static String WALLET_SELECT = "SELECT";

    private GridView gridWalletPicture;

    /**
     * Backs the grid adapter. Entries are appended in the order image downloads finish, so a grid
     * position indexes this list, not walletModels.
     */
    private ArrayList<WalletData> imgWalletPictures;
    private WalletPictureAdapter walletAdapter;

    /**
     * An index from 0 to 9 that picks the analytics event in showSelectedWalletCount and is sent
     * with the server query and with uploads. It is not used for loading when categoryAll is true.
     */
    private int category;
    private Boolean categoryAll = false;
    /**
     * Raised at the start of each load callback; each image callback keeps the value it saw and
     * drops its result if a newer load has started since.
     */
    private int loadGeneration = 0;

    private Bitmap walletPicture;

    /**
     * Holds the models from the latest load and is replaced wholesale on each load; image
     * callbacks read object IDs from it by index.
     */
    private ArrayList<WalletModel> walletModels;
    private ProgressBar progressBar;
    private ProgressDialog dialog;

    private GpsInfo gps;

    /**
     * Set by getMyLocation only when a location is available; otherwise both keep their default of
     * 0.0, and getCountryName geocodes that point.
     */
    double mylocation_lat;
    double mylocation_lng;

    private String countryName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.activity_wallet_category);

        // A fresh launch reads the category settings from the intent, defaulting to category 0 and
        // a single category when there are no extras. A recreated activity restores them from the
        // bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                category = 0;
                categoryAll = false;
            } else {
                category = extras.getInt(WALLET_CATEGORY);
                categoryAll = extras.getBoolean(WALLET_CATEGORY_ALL);
            }
        } else {
            // The casts match the putSerializable calls in onSaveInstanceState, which box the int
            // and the Boolean.
            category = (Integer) savedInstanceState.getSerializable(WALLET_CATEGORY);
            categoryAll = (Boolean) savedInstanceState.getSerializable(WALLET_CATEGORY_ALL);
        }

        imageImportHelper = new ImageImportHelper(this);

        imgClose = (ImageView)findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgUpload = (ImageView)findViewById(R.id.imgUpload);
        imgUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog();
            }
        });

        imgWalletPictures = new ArrayList<WalletData>();
        gridWalletPicture = (GridView)findViewById(R.id.grid_wallet_picture);
        // The adapter holds this same list instance, so later clear and add calls followed by
        // notifyDataSetChanged update the grid without replacing the adapter.
        walletAdapter = new WalletPictureAdapter(this, R.layout.item_wallet_picture_list, imgWalletPictures);
        gridWalletPicture.setAdapter(walletAdapter);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Stays visible until the first load callback arrives.
        progressBar.setVisibility(View.VISIBLE);
        walletModels = new ArrayList<WalletModel>();
        gridWalletPicture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the cell's selection marker before the activity closes.
                LinearLayout selectedLayout = (LinearLayout)view.findViewById(R.id.selectedLayout);
                selectedLayout.setVisibility(View.VISIBLE);
                Intent choice = new Intent();
                choice.putExtra(WALLET_SELECT, true);
                // The bitmap travels through a static field, not through the intent. The intent
                // carries only the WALLET_SELECT flag, and result code 1 tells the caller that a
                // picture was chosen.
                Constants.selectedWalletPicture = imgWalletPictures.get(position).getWalletPicture();
                setResult(1, choice);

                showSelectedWalletCount(imgWalletPictures.get(position).getWalletID());
            }
        });

        // Location is read at startup so that getCountryName has coordinates by the time a picture
        // is chosen.
        getMyLocation();
        loadWalletPicture();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(WALLET_CATEGORY, category);
        outState.putSerializable(WALLET_CATEGORY_ALL, categoryAll);
    }

    /**
     * Logs one analytics event for the category, then decides whether to count the download. Every
     * path ends in finish, either directly or right after the statistic save starts. Category
     * values outside 0 to 9 log nothing.
     */
    private void showSelectedWalletCount(final String walletID) {
        if (category == 0) {
            Analytics.getInstance(this).DownloadWalletAdministrative();
        } else if (category == 1) {
            Analytics.getInstance(this).DownloadWalletEducation();
        } else if (category == 2) {
            Analytics.getInstance(this).DownloadWalletFinance();
        } else if (category == 3) {
            Analytics.getInstance(this).DownloadWalletGardening();
        } else if (category == 4) {
            Analytics.getInstance(this).DownloadWalletHealth();
        } else if (category == 5) {
            Analytics.getInstance(this).DownloadWalletProfessional();
        } else if (category == 6) {
            Analytics.getInstance(this).DownloadWalletReligious();
        } else if (category == 7) {
            Analytics.getInstance(this).DownloadWalletShopping();
        } else if (category == 8) {
            Analytics.getInstance(this).DownloadWalletSocial();
        } else if (category == 9) {
            Analytics.getInstance(this).DownloadWalletSport();
        }

        progressBar.setVisibility(View.VISIBLE);
        // An event type of 0 skips statistics. Any other type needs a non-empty country name,
        // because statistics are keyed by wallet ID and country.
        if (Constants.selectedEventType != 0) {
            countryName = getCountryName();
            if (countryName != null && countryName.length() > 0) {
                Server.getInstance().LoadWalletStatistic(this, true, walletID, countryName, new LoadWalletStatisticCallback() {
                    @Override
                    public void loadWalletStatisticDone(ArrayList<WalletStatistic> statistics, boolean done) {
                        if (done) {
                            // An existing row for this wallet and country gets the matching
                            // counter raised by one: type 1 is event, type 2 is task, and anything
                            // else is wallpaper. For example, type 2 with a task count of 4 saves
                            // 5.
                            if (statistics.size() > 0) {
                                WalletStatistic statistic = statistics.get(0);
                                if (Constants.selectedEventType == 1) {
                                    int cnt = statistic.getEventDownload();
                                    cnt ++;
                                    statistic.setEventDownload(cnt);
                                } else if (Constants.selectedEventType == 2) {
                                    int cnt = statistic.getTaskDownload();
                                    cnt ++;
                                    statistic.setTaskDownload(cnt);
                                } else {
                                    int cnt = statistic.getWallPaperDownload();
                                    cnt ++;
                                    statistic.setWallPaperDownload(cnt);
                                }
                                // The save runs in the background, and finish does not wait for
                                // it.
                                statistic.saveInBackground();
                                finish();
                            } else {
                                // With no existing row, a new one starts with 1 in the matching
                                // counter and 0 in the other two.
                                WalletStatistic statistic = new WalletStatistic();
                                statistic.setWalletID(walletID);
                                statistic.setCountryName(countryName);
                                if (Constants.selectedEventType == 1) {
                                    statistic.setEventDownload(1);
                                    statistic.setTaskDownload(0);
                                    statistic.setWallPaperDownload(0);
                                } else if (Constants.selectedEventType == 2) {
                                    statistic.setEventDownload(0);
                                    statistic.setTaskDownload(1);
                                    statistic.setWallPaperDownload(0);
                                } else {
                                    statistic.setEventDownload(0);
                                    statistic.setTaskDownload(0);
                                    statistic.setWallPaperDownload(1);
                                }
                                statistic.saveInBackground();
                                finish();
                            }
                        } else {
                            // When the lookup reports failure, a new row is built the same way as
                            // when none was found.
                            WalletStatistic statistic = new WalletStatistic();
                            statistic.setWalletID(walletID);
                            statistic.setCountryName(countryName);
                            if (Constants.selectedEventType == 1) {
                                statistic.setEventDownload(1);
                                statistic.setTaskDownload(0);
                                statistic.setWallPaperDownload(0);
                            } else if (Constants.selectedEventType == 2) {
                                statistic.setEventDownload(0);
                                statistic.setTaskDownload(1);
                                statistic.setWallPaperDownload(0);
                            } else {
                                statistic.setEventDownload(0);
                                statistic.setTaskDownload(0);
                                statistic.setWallPaperDownload(1);
                            }
                            statistic.saveInBackground();
                            finish();
                        }
                    }
                });
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * The position is a grid cell; its picture's wallet ID names the row to delete. The grid is
     * reloaded whether or not the delete succeeded.
     */
    public void deleteWalletPicture(int position) {
        // The placeholder is replaced by a reference built from the object ID alone, which lets
        // the server target the row without fetching it first.
        WalletModel deleteWalletPicture = new WalletModel();
        if ( imgWalletPictures.get(position) != null ) {
            deleteWalletPicture = ParseObject.createWithoutData(WalletModel.class, imgWalletPictures.get(position).getWalletID());
            progressBar.setVisibility(View.VISIBLE);

            // Both callback overloads reload, so the grid refreshes whether the delete succeeded
            // or failed.
            Server.getInstance().DeleteWalletPictureToCloud(this, deleteWalletPicture, new ServerOperationDoneCallback() {
                @Override
                public void ServerOperationDone(boolean done, String message) {
                    loadWalletPicture();
                }

                @Override
                public void ServerOperationDone(boolean done) {
                    loadWalletPicture();
                }
            });
        }
    }

    /**
     * Picks the all-categories query or the single-category query; both callbacks then do the same
     * work.
     */
    private void loadWalletPicture() {
        if (categoryAll) {
            Server.getInstance().LoadWalletPictureAll(this, true, new LoadWalletCallback() {
                @Override
                public void loadWalletDone(final ArrayList<WalletModel> walletModelSet, boolean done) {
                    // Taking a new generation here cancels, in effect, image downloads still
                    // pending from an earlier load. Their saved positions would otherwise index
                    // into the refilled walletModels.
                    final int generation = ++loadGeneration;
                    progressBar.setVisibility(View.GONE);
                    // Both lists are cleared even when done is false, so a failed load leaves an
                    // empty grid.
                    imgWalletPictures.clear();
                    walletModels.clear();
                    walletModels.addAll(walletModelSet);
                    if (done) {
                        for (int i = 0; i < walletModels.size(); i++) {
                            ParseFile imageFile = walletModels.get(i).getImageResourceFile();
                            // Models with no image file are skipped and never appear in the grid.
                            if ( imageFile != null ) {
                                final int position = i;
                                imageFile.getDataInBackground(new GetDataCallback() {
                                    @Override
                                    public void done(byte[] data, ParseException e) {
                                        if (e == null && generation == loadGeneration) {
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                            // Each decoded bitmap is passed to
                                            // ImageUtils.scaleToFit with its own width and height.
                                            bitmap = ImageUtils.scaleToFit(bitmap, bitmap.getWidth(), bitmap.getHeight());
                                            WalletData walletData = new WalletData();
                                            walletData.setWalletPicture(bitmap);
                                            walletData.setWalletID(walletModels.get(position).getObjectId());
                                            imgWalletPictures.add(walletData);

                                            walletAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // Refreshes the grid right after clearing, so old cells disappear before any
                    // new image arrives.
                    walletAdapter.notifyDataSetChanged();
                }
            });
        } else {
            Server.getInstance().LoadWalletPicture(this, true, category, new LoadWalletCallback() {
                @Override
                public void loadWalletDone(ArrayList<WalletModel> walletModelSet, boolean done) {
                    // The same generation guard as in the all-categories branch.
                    final int generation = ++loadGeneration;
                    progressBar.setVisibility(View.GONE);
                    imgWalletPictures.clear();
                    walletModels.clear();
                    walletModels.addAll(walletModelSet);
                    if (done) {
                        for (int i = 0; i < walletModels.size(); i++) {
                            ParseFile imageFile = walletModels.get(i).getImageResourceFile();
                            if ( imageFile != null ) {
                                final int position = i;
                                imageFile.getDataInBackground(new GetDataCallback() {
                                    @Override
                                    public void done(byte[] data, ParseException e) {
                                        // A failed download, or one from an older generation, is
                                        // dropped without notice.
                                        if (e == null && generation == loadGeneration) {
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                            bitmap = ImageUtils.scaleToFit(bitmap, bitmap.getWidth(), bitmap.getHeight());
                                            WalletData walletData = new WalletData();
                                            walletData.setWalletPicture(bitmap);
                                            walletData.setWalletID(walletModels.get(position).getObjectId());
                                            imgWalletPictures.add(walletData);

                                            walletAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // Refreshes the grid to its cleared state before images arrive.
                    walletAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the import helper's request codes are handled; any other result is
        // ignored here.
        if (imageImportHelper.IsUserImageImportHelperRequestCode(requestCode)) {
            walletPicture = imageImportHelper.OnActivityResult(requestCode, resultCode, data);
            if ( walletPicture != null ) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The picture is uploaded as JPEG at quality 70, tagged with the current category
                // and user.
                walletPicture.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                byte[] walletPictureArray = stream.toByteArray();

                WalletModel walletModel = new WalletModel();
                walletModel.setCategory(category);
                walletModel.setUserID(User.getID());
                walletModel.setImageByteArray(walletPictureArray);
                progressBar.setVisibility(View.VISIBLE);

                // Either callback reloads the grid, so the new picture appears once saved, and the
                // grid still refreshes if the save fails.
                Server.getInstance().SaveWalletPictureToCloud(this, walletModel, new ServerOperationDoneCallback() {
                    @Override
                    public void ServerOperationDone(boolean done, String message) {
                        loadWalletPicture();
                    }

                    @Override
                    public void ServerOperationDone(boolean done) {
                        loadWalletPicture();
                    }
                });
            }
        }
    }

    void showChooseDialog(){
        // Any dialog already tagged ChooseDialog is removed first, so at most one is shown; the
        // back-stack entry lets Back dismiss it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("ChooseDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ChooseDialog newFragment = new ChooseDialog();
        // Limits the dialog to photo sources; its taps come back through the ChooseDialogInterface
        // methods below.
        newFragment.setChooseType(Constants.TAKE_TYPE.PHOTO);
        newFragment.setChooseDialogInterfaceHandler(this);
        newFragment.show(ft, "ChooseDialog");
    }

    private void getMyLocation() {
        gps = new GpsInfo(this);

        // check if GPS enabled
        if(gps.isGetLocation()){
            mylocation_lat = gps.getLatitude();
            mylocation_lng = gps.getLongitude();
        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    /**
     * Returns null when geocoding throws IOException or finds no address, and an empty string when
     * the address has no country name; the caller treats both as no country. Locale.US keeps names
     * independent of the device language, so one country maps to one statistics key.
     */
    private String getCountryName() {
        Geocoder gcd = new Geocoder(getBaseContext(), Locale.US);
        String subLocality = null;
        List<Address> addresses;
        try {
            // Asks for at most one address for the stored coordinates.
            addresses = gcd.getFromLocation(mylocation_lat, mylocation_lng, 1);
            StringBuilder sb = new StringBuilder();
            if (addresses != null && addresses.size() > 0 ){
                Address address = addresses.get(0);

                if (address.getCountryName() != null) {
                    sb.append(address.getCountryName());
                }
                subLocality = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return subLocality;
    }

    @Override
    public void onStart(){
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.2f;
        // Sizes the pop-up to six-sevenths of the display width and eight-ninths of its height,
        // using integer division; a 1080 by 1920 display gives 925 by 1706.
        wlp.width = window.getWindowManager().getDefaultDisplay().getWidth() * 6 / 7;
        wlp.height = window.getWindowManager().getDefaultDisplay().getHeight() * 8 / 9;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void TakeCameraTapped() {
        // The chosen image comes back through onActivityResult, which uploads it.
        imageImportHelper.UserImportFromCamera();
    }

    @Override
    public void FromGalleryTapped() {
        imageImportHelper.UserImportFromGallery();
    }

    @Override
    public void WalletTapped() {

    }

    @Override
    public void CancelTapped() {

    }
}
