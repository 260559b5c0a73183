package com.dordatix.Utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.dordatix.Model.Event;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Values and state shared between screens.
 */
public class Constants {

    /**
     * The app's media folder on external storage. It ends with "/" because callers append file
     * names directly. SplashScreen creates it with mkdir, so its parent must already exist.
     */
    public static String dordatixPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Dordatix/";

    /**
     * Request code for picking a picture from the wallet. It differs from every other request code
     * the calling screens use (101, 401-404, 2000-2003, 2100, 5009, 5010).
     */
    public static final int WALLET_PICTURE = 3000;

    /**
     * The picture picked in WalletSelectActivity, read by the screen that asked for it.
     */
    public static Bitmap selectedWalletPicture;

    /**
     * What the wallet picture is picked for: 0 none, 1 event, 2 task, 3 wallpaper. It chooses the
     * download counter WalletSelectActivity increments.
     */
    public static int selectedEventType = 0;

    /**
     * The item the last edit screen created, shared by NewEventActivity afterwards.
     */
    public static Event createdEvent;

    public static boolean is_community_loading = false;

    public enum TAKE_TYPE {
        PHOTO,
        VIDEO,
        VOICE
    }

    public enum SelectedEditItem {
        USER_NAME,
        USER_LIVE_PLACE,
        USER_SUMMARY,
        USER_PROFESSIONAL_CATEGORY
    }

    public enum SendMSGMode {
        SMS,
        EMAIL
    }

    private static final long MEGABYTE = 1024L * 1024L;

    /**
     * Size of the picked file in whole megabytes; callers refuse files over 10.
     */
    public static long getFileLength(Context context, Uri uri) {
        try {
            ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
            long length = fd.getStatSize();
            fd.close();
            return length / MEGABYTE;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Size of the file at the absolute path in whole megabytes.
     */
    public static long getFileLength(Context context, String path) {
        return new File(path).length() / MEGABYTE;
    }

    /**
     * The display name of the picked file, or the last segment of the uri when the provider has
     * none.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    name = cursor.getString(0);
                cursor.close();
            }
        }
        if (name == null)
            name = uri.getLastPathSegment();
        return name;
    }

    /**
     * A readable file path for the picked media. A media store entry gives its own path; content
     * from any other provider is copied into dordatixPath and that copy's path is returned.
     * Returns null if the content cannot be read.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();

        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (column >= 0 && cursor.moveToFirst())
                path = cursor.getString(column);
            cursor.close();
        }
        if (path != null && new File(path).canRead())
            return path;

        File copy = new File(dordatixPath + new File(String.valueOf(getFileNameFromUri(context, uri))).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            out.close();
            out = null;
            in.close();
            in = null;
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                closeQuietly(out);
                out = null;
                copy.delete();
            }
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
