/*
 * Wallpaper chooser shown as a dimmed, dialog-style window that offers gallery, camera, a wallet
 * picture or cancel. Gallery and camera picks go through an ImageImportHelper, and its result path
 * is stored as the user wallpaper preference. A wallet pick arrives as a bitmap in a shared static
 * field; it is scaled to the screen, written as a JPEG to a fixed file and stored under the same
 * preference. Each handled result shows a success or error message and closes the screen.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dordatix.Activities.Wallet.WalletCategoryActivity;
import com.dordatix.Model.ImageImportHelper;
import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.Preferences;
import com.dordatix.Model.Utils;
import com.dordatix.R;
import com.dordatix.Service.DordatixWallpaperService;
import com.dordatix.Utils.Analytics;
import com.dordatix.Utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsWallpaper extends Activity {

    /**
     * Created in onCreate and checked first in onActivityResult so that it can recognise its own
     * request codes.
     */
    private ImageImportHelper imageImportHelper = null;

    private LinearLayout walletBtn;
    private LinearLayout galleryBtn;
    private LinearLayout cameraBtn;
    private LinearLayout cancelBtn;


    /**
     * Appended to Constants.dordatixPath; the leading slash supplies the separator. Every wallet
     * pick overwrites this one file.
     */
    private static final String WALLPAPER_THEME_JPG = "/dordatix_wallpaper_image.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title, a transparent background and dimming of whatever lies behind make the activity
        // look like a dialog; these window settings are applied before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND , WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(R.layout.activity_settings_wallpaper);
        imageImportHelper = new ImageImportHelper(this);

        galleryBtn = (LinearLayout) findViewById(R.id.from_gallery_lin);
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageImportHelper.ImportFromGallery();
            }
        });

        cameraBtn = (LinearLayout) findViewById(R.id.take_camera_lin);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageImportHelper.ImportFromCamera();
            }
        });


        walletBtn = (LinearLayout)findViewById(R.id.wallet_lin);
        walletBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingsWallpaper.this, WalletCategoryActivity.class);
                // Sets a shared static value before launching the wallet picker, whose result
                // comes back under WALLET_PICTURE.
                Constants.selectedEventType = 3;

                startActivityForResult(i, Constants.WALLET_PICTURE);
            }
        });

        cancelBtn = (LinearLayout) findViewById(R.id.cancel_lin);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-null result from the helper counts as a successful import, and its picture path
        // becomes the wallpaper preference.
        if (imageImportHelper != null && imageImportHelper.IsImageImportHelperRequestCode(requestCode)) {
            // Call the ImageImportHelper to process the results of the Intent (camera or gallery)
            if (imageImportHelper.OnActivityResult(requestCode, resultCode, data) != null) {
                Analytics.getInstance(this).ChangeDefaultWallpaper();
                Preferences.put(this, DordatixWallpaperService.UserWallpaperPathKey, imageImportHelper.getPicturePath());

                Utils.showMessage(this, getString(R.string.default_wallpaper), getString(R.string.default_wallaper_description));
            }
            else
            {
                Utils.showMessage(this, getString(R.string.error), getString(R.string.could_not_set_wallpaper));
            }

            // After a helper result the screen closes whether or not the import succeeded.
            finish();

        }
        else if (requestCode == Constants.WALLET_PICTURE && resultCode == 1){
            Bitmap wallpaper_tmp = Constants.selectedWalletPicture;
            // Scaled to fit the device's width and height before saving.
            wallpaper_tmp = ImageUtils.scaleToFit(wallpaper_tmp, Utils.getDeviceWidth(this), Utils.getDeviceHeight(this));

            File file = new File(Constants.dordatixPath + WALLPAPER_THEME_JPG);
            // Removes the previous wallpaper file so that the new image replaces it at the same
            // path.
            file.delete();

            boolean saved = false;
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                // Writes JPEG at quality 85. saved becomes true only if compression reported
                // success and neither flush nor close threw.
                boolean compressed = wallpaper_tmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                fOut.flush();
                fOut.close();
                saved = compressed;
            }
            catch (Exception e) {
                Log.d("SHARE", e.getMessage());
            }
            finally {
                // Closes the stream on the exception path as well; any error from this second
                // close is ignored.
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            if (saved) {
                // Stores the fixed file path under the same preference key used for gallery and
                // camera picks.
                Preferences.put(this, DordatixWallpaperService.UserWallpaperPathKey, Constants.dordatixPath + WALLPAPER_THEME_JPG);
                Utils.showMessage(this, getString(R.string.default_wallpaper), getString(R.string.default_wallaper_description));
            } else {
                Utils.showMessage(this, getString(R.string.error), getString(R.string.could_not_set_wallpaper));
            }
            finish();
        }
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }


}
