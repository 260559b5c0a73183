/*
 * Builds a left-side sliding menu for an Activity and routes taps on its items to a listener.
 * createMenuUtility must run first, with an Activity as its Context. It attaches the menu to that
 * Activity's window, fills in the user's photo and name, and wires each item. A tap on an item
 * toggles the menu and then calls the matching MenuItemInterface method. The listener can be set
 * before or after, because each tap reads the field at that moment and skips the call while it is
 * null. getRoundedBitmap is also public, for cutting any bitmap to an oval.
 */
package com.dordatix.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordatix.Model.ImageUtils;
import com.dordatix.Model.User;
import com.dordatix.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

public class MenuUtility {
    /**
     * Set by createMenuUtility and read by setUserPhoto to load the default icon, so setUserPhoto
     * needs createMenuUtility to have run first.
     */
    private Context context;
    /**
     * Null until createMenuUtility runs; toggleMenu and every click listener use it.
     */
    SlidingMenu menu;
    private MenuItemInterface menuItemInterfaceHandler;

    public void setMenuItemInterfaceHandler(final MenuItemInterface menuItemInterfaceHandler) {
        this.menuItemInterfaceHandler = menuItemInterfaceHandler;
    }

    /**
     * The argument is cast to Activity for attaching and for view lookups, so any other Context
     * throws ClassCastException.
     */
    public void createMenuUtility(Context activity) {

        this.context = activity;
        menu = new SlidingMenu(context);
        final float ZEROFLOAT = 0.0f;

        menu.setMode(SlidingMenu.LEFT);
        // Drags start only from the screen margin, which leaves gestures elsewhere to the content.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        menu.setBehindWidthRes(R.dimen.sliding_menu_width);
        // A scale of zero keeps the menu underneath still while the content slides over it.
        menu.setBehindScrollScale(ZEROFLOAT);
        // Attaching and setMenu come before the lookups below, which search the activity window
        // for the menu's views. An id not found there gives null, and setUpButton then throws.
        menu.attachToActivity((android.app.Activity) context, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.slide_menu);


        setUserPhoto((android.app.Activity) context);
        setUpButton((android.app.Activity) context, R.id.menu_item_profile, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is toggled before the handler check, so it still closes when no handler
                // is set. The same order repeats for every item below.
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuUserProfileClick();
            }
        });
        setUpButton((android.app.Activity) context, R.id.menu_item_event, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuEventItemClick();
            }
        });

        setUpButton((android.app.Activity) context, R.id.menu_item_task, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuTaskItemClick();
            }
        });

        setUpButton((android.app.Activity) context, R.id.menu_item_invite, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuInviteItemClick();
            }
        });

        setUpButton((android.app.Activity) context, R.id.menu_item_friend, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuFriendsItemClick();
            }
        });

        setUpButton((android.app.Activity) context, R.id.menu_item_archive, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuArchiveItemClick();
            }
        });
        setUpButton((android.app.Activity) context, R.id.menu_item_calender, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuCalenderItemClick();
            }
        });

        setUpButton((android.app.Activity) context, R.id.menu_item_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuSearchItemClick();
            }
        });


        setUpButton((android.app.Activity) context, R.id.menu_item_wallet, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuWalletItemClick();
            }
        });

        setUpButton((android.app.Activity) context, R.id.menu_item_setting, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuSettingItemClick();
            }
        });
        setUpButton((android.app.Activity) context, R.id.menu_item_location, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuLocationItemClick();
            }
        });

        setUpButton((android.app.Activity) context, R.id.menu_item_logout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.toggle();
                if (menuItemInterfaceHandler != null)
                    menuItemInterfaceHandler.setMenuLogoutItemClick();
            }
        });
    }

    /**
     * Searches the whole activity window for the id, not only the menu, and replaces any click
     * listener the view already had.
     */
    private void setUpButton(Activity activity, @IdRes int layoutId, View.OnClickListener onClickListener) {
        View layout = activity.getWindow().findViewById(layoutId);
        layout.setOnClickListener(onClickListener);
    }

    public void toggleMenu() {
        menu.toggle();
    }

    /**
     * Shows the bundled user icon at once, rounded, and replaces it when the photo download
     * finishes. If the user has no "userPhoto" file or the download reports an error, the icon
     * stays. This needs a logged-in ParseUser, because getCurrentUser() is dereferenced directly.
     */
    public void setUserPhoto(android.app.Activity activity) {
        final ImageView user_image = (ImageView) activity.getWindow().findViewById(R.id.img_user_photo);
        Bitmap userIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
        user_image.setImageBitmap(getRoundedBitmap(userIcon));


        ParseFile userPhotoResourceFile = ParseUser.getCurrentUser().getParseFile("userPhoto");
        if (userPhotoResourceFile != null) {
            userPhotoResourceFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        // The view's width and height are read when the callback runs, not when
                        // setUserPhoto was called, and the decoded bitmap then goes through
                        // scaleToFit with 150 by 150 before rounding.
                        Bitmap b = ImageUtils.decodeSampledBitmapByteArray(data, user_image.getWidth(), user_image.getHeight());
                        b = ImageUtils.scaleToFit(b, 150, 150);
                        user_image.setImageBitmap(getRoundedBitmap(b));
                    }
                }
            });
        }
        TextView user_name = (TextView) activity.getWindow().findViewById(R.id.txt_user_name);
        // The name is set straight from User.getNameTmp() and does not wait for the photo
        // download.
        user_name.setText(User.getNameTmp());
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, with everything outside the inscribed oval
     * transparent. For example, a 150 by 150 input gives a circle of diameter 150, and a 200 by
     * 100 input gives a 200 by 100 ellipse. The input is recycled, so callers must not read or
     * draw it afterward.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.GRAY);
        // The gray oval only marks which pixels to keep; its color never shows, because the next
        // draw keeps the source colors.
        canvas.drawOval(rectF, paint);

        // Keep only the part of the bitmap that falls inside the drawn oval
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;

    }


    /**
     * One callback per menu item. createMenuUtility calls each of these methods from exactly one
     * item's click listener, after toggling the menu.
     */
    public interface MenuItemInterface {
        void setMenuUserProfileClick();

        void setMenuEventItemClick();

        void setMenuTaskItemClick();

        void setMenuFriendsItemClick();

        void setMenuArchiveItemClick();

        void setMenuCalenderItemClick();

        void setMenuWalletItemClick();

        void setMenuSearchItemClick();

        void setMenuSettingItemClick();

        void setMenuLocationItemClick();

        void setMenuInviteItemClick();

        void setMenuLogoutItemClick();
    }

}
