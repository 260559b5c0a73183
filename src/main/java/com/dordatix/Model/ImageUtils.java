package com.dordatix.Model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding and scaling helpers. Decoders sample the image down (by powers of two) so it
 * is no smaller than the requested size; a requested size of 0 means "no limit" in that
 * direction, because callers often pass the size of a view that is not laid out yet.
 * No method here recycles its input; callers compare identities and recycle themselves.
 */
public class ImageUtils {

    /**
     * Returns null for null or empty data, or when the bytes are not an image.
     */
    public static Bitmap decodeSampledBitmapByteArray(byte[] data, int reqWidth, int reqHeight) {
        if (data == null || data.length == 0)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Decodes the file sampled to the screen size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return decodeSampledBitmapFromFile(path, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Returns null for a null path or a file that cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (path == null)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes a content URI sampled to the screen size.
     */
    public static Bitmap decodeUri(Context context, Uri uri) throws FileNotFoundException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return decodeUri(context, uri, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The stream is opened twice: once for the bounds and once for the pixels.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        close(in);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        close(in);
        return bitmap;
    }

    /**
     * Turns the bitmap upright according to the EXIF orientation of the file it was decoded from.
     * Returns the same bitmap when no change is needed or the EXIF data cannot be read, a new one
     * otherwise, and null for a null bitmap.
     */
    public static Bitmap adjustImageOrientation(Bitmap bitmap, String path) {
        if (bitmap == null)
            return null;

        int orientation;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits inside
     * width x height (up or down). Returns the input itself when it is null, a size is not
     * positive, or it already has that size.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0)
            return bitmap;

        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (newWidth == bitmap.getWidth() && newHeight == bitmap.getHeight())
            return bitmap;

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Returns a new width x height bitmap with the input fitted inside it (aspect ratio kept)
     * and centred on a transparent background, so every result has the same size whatever the
     * input's proportions. Returns the input when it is null or a size is not positive.
     */
    public static Bitmap scaleToFitForSame(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0)
            return bitmap;

        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int drawWidth = Math.round(bitmap.getWidth() * scale);
        int drawHeight = Math.round(bitmap.getHeight() * scale);
        int left = (width - drawWidth) / 2;
        int top = (height - drawHeight) / 2;

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + drawWidth, top + drawHeight), paint);
        return output;
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, until it covers width x height, and cuts off
     * what sticks out on both sides equally. The result is exactly width x height. Returns the
     * input itself when it is null, a size is not positive, or it already has that size.
     */
    public static Bitmap scaleCropToFit(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0)
            return bitmap;
        if (bitmap.getWidth() == width && bitmap.getHeight() == height)
            return bitmap;

        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int srcWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int srcHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        int left = (bitmap.getWidth() - srcWidth) / 2;
        int top = (bitmap.getHeight() - srcHeight) / 2;

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(bitmap, new Rect(left, top, left + srcWidth, top + srcHeight),
                new Rect(0, 0, width, height), paint);
        return output;
    }

    public static void SafeRecycleBitMap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     * A requested size of 0 or less puts no limit on that side; both 0 decodes at full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth <= 0 && reqHeight <= 0)
            return 1;

        int inSampleSize = 1;
        while ((reqWidth <= 0 || options.outWidth / (inSampleSize * 2) >= reqWidth)
                && (reqHeight <= 0 || options.outHeight / (inSampleSize * 2) >= reqHeight)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static void close(InputStream in) {
        if (in == null)
            return;
        try {
            in.close();
        } catch (IOException e) {
            // Nothing was written, so a failed close loses nothing.
        }
    }
}
