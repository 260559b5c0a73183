package com.dordatix.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.dordatix.Activities.Profile.UserProfileFragment;
import com.dordatix.R;
import com.dordatix.Service.DordatixWallpaperService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * App-wide static helpers: spinners and message dialogs, date formats, connectivity, bitmaps
 * for profile pictures, the screen timeout setting and the live wallpaper.
 */
public class Utils {

    /** Screen-off timeouts in ms for the settings rows 1 to 6. */
    private static final int[] TIMEOUTS = {15000, 30000, 60000, 120000, 300000, 600000};

    private static final double EARTH_RADIUS_METERS = 6371000.0;

    public interface EventLongTapDialogInterface {
        void Delete(Event event);
    }

    //region Spinner

    /**
     * Shows a spinner with the text. A spinner that is still showing is reused with the new text;
     * otherwise a new one is created. It is not shown when the activity is already finishing, but
     * it is still returned so that dismissSpinner can be called on it.
     */
    public static ProgressDialog showSpinnerWithText(Context context, String text, ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(text);
            return dialog;
        }

        ProgressDialog spinner = new ProgressDialog(context);
        spinner.setIndeterminate(true);
        spinner.setMessage(text);
        spinner.setCanceledOnTouchOutside(false);
        if (!(context instanceof Activity) || !((Activity) context).isFinishing())
            spinner.show();
        return spinner;
    }

    /**
     * Null-safe. It is also safe once the spinner's activity is gone.
     */
    public static void dismissSpinner(ProgressDialog dialog) {
        if (dialog == null || !dialog.isShowing())
            return;
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The activity's window was already removed, and the spinner with it.
        }
    }

    //endregion

    //region Dates

    /**
     * Date and time, e.g. "24/12/2015 18:30". A new instance on every call, because
     * SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat getDateFormatter() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
    }

    /**
     * Date only, e.g. "24/12/2015". It is the start of getDateFormatter's pattern, so parsing a
     * getDateFormatter string with it yields that day at midnight.
     */
    public static SimpleDateFormat getDateFormatterFortime() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    }

    //endregion

    //region Network and device

    /**
     * When offline and showErrorToast is true, a toast says so. It may be called from any thread.
     */
    public static boolean isNetworkAvailable(Context context, boolean showErrorToast) {
        final Context appContext = context.getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();

        if (!available && showErrorToast) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, R.string.utils_no_network, Toast.LENGTH_LONG).show();
                }
            });
        }
        return available;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system screen-off timeout in ms, or 0 when it is not set.
     */
    public static int getTimeout(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    /**
     * Sets the system screen-off timeout to the choice of settings row index (1 to 6):
     * 15 s, 30 s, 1 min, 2 min, 5 min or 10 min. Other indexes are ignored. Writing needs the
     * WRITE_SETTINGS permission; without it the setting stays as it was.
     */
    public static void setTimeout(int index, Context context) {
        if (index < 1 || index > TIMEOUTS.length)
            return;
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, TIMEOUTS[index - 1]);
        } catch (SecurityException e) {
            // Not allowed to write system settings.
        }
    }

    /**
     * Great-circle distance in metres between two points given in degrees.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return EARTH_RADIUS_METERS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Starts turn-by-turn navigation to the address, or, when no app offers navigation, shows
     * the address on a map.
     */
    public static void OpenNavigationIntent(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(address)));
        if (intent.resolveActivity(context.getPackageManager()) == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.utils_no_maps_app, Toast.LENGTH_LONG).show();
        }
    }

    //endregion

    //region Lists

    public static boolean isContain(ArrayList<String> list, String key) {
        return list != null && list.contains(key);
    }

    /**
     * Removes every occurrence of the key and returns the same list (a new empty list for null).
     */
    public static ArrayList<String> deleteKey(ArrayList<String> list, String key) {
        if (list == null)
            return new ArrayList<String>();
        while (list.remove(key)) {
            // remove() takes out one occurrence per call.
        }
        return list;
    }

    //endregion

    //region Bitmaps

    /**
     * A new bitmap of the same size with the image cut to the inscribed oval; the corners are
     * transparent. The input is left as it is, because callers reuse it. Null gives null.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        return bitmap == null ? null : clipped(bitmap, -1);
    }

    /**
     * A new bitmap of the same size with rounded corners (radius a tenth of the shorter side).
     * The input is left as it is. Null gives null.
     */
    public static Bitmap getEdgeRoundedBitmap(Bitmap bitmap) {
        return bitmap == null ? null : clipped(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f);
    }

    /** The bitmap cut to a rounded rectangle of that corner radius, or to the oval for a negative one. */
    private static Bitmap clipped(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        if (radius < 0)
            canvas.drawOval(new RectF(rect), paint);
        else
            canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    //endregion

    //region Messages

    /**
     * A message with an OK button.
     */
    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A message whose OK button opens the profile field editor of the fragment.
     */
    public static void showMessageProfileError(Activity activity, String title, String message, final UserProfileFragment fragment) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.showInfoDialog();
                    }
                })
                .show();
    }

    /**
     * Asks whether to send the join-Dordatix SMS to count contacts: YES gives true, NO gives false.
     */
    public static void showInviteToDordatixMessage(Context context, int count, OperationDone callback) {
        showYesNo(context, context.getString(R.string.utils_invite_title),
                context.getString(R.string.utils_invite_message, count), callback);
    }

    /**
     * Asks whether to share the item: YES gives true, NO gives false.
     */
    public static void showSuggestToShareEvent(Context context, OperationDone callback) {
        showYesNo(context, context.getString(R.string.utils_share_suggest_title),
                context.getString(R.string.utils_share_suggest_message), callback);
    }

    /**
     * Asks the user to fill in the profile.
     */
    public static void showSetDordatixProfileMessage(Context context) {
        showMessage(context, context.getString(R.string.utils_profile_title),
                context.getString(R.string.utils_profile_message));
    }

    /**
     * Offers to delete the long-tapped item; Delete calls back with the event.
     */
    public static void showEventLongTapDialog(Context context, final Event event, final EventLongTapDialogInterface callback) {
        String name = event.getName() != null ? event.getName() : event.getNameOfSubject();
        new AlertDialog.Builder(context)
                .setTitle(name)
                .setMessage(R.string.utils_delete_item_message)
                .setPositiveButton(R.string.utils_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.Delete(event);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    //endregion

    //region Wallpaper

    public static boolean IsDordatixCurrentWallpaper(Activity activity) {
        WallpaperInfo info = WallpaperManager.getInstance(activity).getWallpaperInfo();
        return info != null
                && info.getPackageName().equals(activity.getPackageName())
                && info.getServiceName().equals(DordatixWallpaperService.class.getName());
    }

    /**
     * Asks whether to use the Dordatix live wallpaper; YES opens the system preview of it (or the
     * live wallpaper chooser where that preview is not available).
     */
    public static void showSetDordatixAsWallpaperMessage(final Context context) {
        showYesNo(context, context.getString(R.string.utils_wallpaper_title),
                context.getString(R.string.utils_wallpaper_message), new OperationDone() {
                    @Override
                    public void OperationDone(boolean yes) {
                        if (yes)
                            openLiveWallpaperChooser(context);
                    }
                });
    }

    private static void openLiveWallpaperChooser(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, DordatixWallpaperService.class));
        if (intent.resolveActivity(context.getPackageManager()) == null)
            intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(context, context.getString(R.string.error), context.getString(R.string.could_not_set_wallpaper));
        }
    }

    //endregion

    //region Account

    /**
     * Asks for the account e-mail and requests a password reset mail from the server. The result
     * is shown to the user; the callback gets true when the mail was sent, false on error or
     * cancel.
     */
    public static void ShowResetPasswordDialog(final Activity activity, final OperationDone callback) {
        final EditText emailField = new EditText(activity);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setHint(R.string.utils_email_hint);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.utils_reset_password_title)
                .setMessage(R.string.utils_reset_password_message)
                .setView(emailField)
                .setPositiveButton(R.string.utils_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = emailField.getText().toString().trim();
                        final ProgressDialog spinner = showSpinnerWithText(activity,
                                activity.getString(R.string.utils_sending_message), null);
                        Server.getInstance().ResetPassword(email, new ParseEventCallback() {
                            @Override
                            public void done(String error) {
                                dismissSpinner(spinner);
                                if (!activity.isFinishing()) {
                                    if (error == null)
                                        showMessage(activity, activity.getString(R.string.utils_reset_password_title),
                                                activity.getString(R.string.utils_reset_password_sent));
                                    else
                                        showMessage(activity, activity.getString(R.string.error), error);
                                }
                                callback.OperationDone(error == null);
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OperationDone(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Tells the user the e-mail address is not verified and asks whether to send the
     * verification mail again: YES gives true, NO gives false.
     */
    public static void ShowEmailNotVerified(Context context, OperationDone callback) {
        showYesNo(context, context.getString(R.string.email_verification),
                context.getString(R.string.utils_email_not_verified_message), callback);
    }

    //endregion

    /**
     * A non-cancelable question: YES calls back true, NO calls back false.
     */
    private static void showYesNo(Context context, String title, String message, final OperationDone callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OperationDone(true);
                    }
                })
                .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OperationDone(false);
                    }
                })
                .show();
    }
}
