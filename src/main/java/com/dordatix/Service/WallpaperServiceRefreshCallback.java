/*
 * Reports whether a completed wallpaper refresh has a new image to draw.
 */
package com.dordatix.Service;

public interface WallpaperServiceRefreshCallback {
    void Done(boolean newBackgroundAvailable);
}
