package com.dordatix;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's wallpaper service, for the host: no live wallpaper is set. Robolectric 4.18.1's own wallpaper
 * shadow names a class that SDK 35 lacks, so any wallpaper call through it fails; this one takes its place.
 */
@Implements(WallpaperManager.class)
public class NoLiveWallpaper {
    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
