package com.dordatix.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.dordatix.R;

/**
 * The device's current location, read from LocationManager when the object is made: the newest
 * last-known fix of the enabled GPS and network providers. It also asks each enabled provider for
 * one fresh fix, which updates this object and the system's last-known location for the next
 * screen. Needs ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION.
 */
public class GpsInfo implements LocationListener {

    private final Context context;
    private Location location;

    /**
     * @param context an Activity, since showSettingsAlert opens a dialog on it.
     */
    public GpsInfo(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.isProviderEnabled(provider)) {
                continue;
            }
            keepNewer(locationManager.getLastKnownLocation(provider));
            locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        }
    }

    private void keepNewer(Location candidate) {
        if (candidate != null && (location == null || candidate.getTime() > location.getTime())) {
            location = candidate;
        }
    }

    /**
     * True when a fix is known; only then do getLatitude and getLongitude mean anything.
     */
    public boolean isGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    /**
     * Tells the user the location is not available and offers to open the location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.gps_settings_title)
                .setMessage(R.string.gps_settings_message)
                .setPositiveButton(R.string.gps_settings_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        keepNewer(newLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
