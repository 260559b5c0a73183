/*
 * Single-method callback that is handed the Bitmap once a download is done.
 */
package com.dordatix.Model;

import android.graphics.Bitmap;

public interface BitmapDownloadCallback {
    public void downloadDoneWithBitmap(Bitmap downloadedBitmap);
}
