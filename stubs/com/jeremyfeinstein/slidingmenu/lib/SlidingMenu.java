// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, a side-menu UI library), which no package
// registry serves. A small working replacement with only the members the app calls: the menu is a panel laid
// over the left edge of the activity's window, and toggle() shows or hides it. There is no slide animation
// and no swipe gesture.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Left menu panel. attachToActivity puts it in the window (hidden), setMenu fills it from a layout,
 * toggle() shows and hides it.
 */
public class SlidingMenu extends FrameLayout {
    /** The menu sits at the left edge. */
    public static final int LEFT = 0;
    /** Swiping from the edge of the content would open the menu (no gestures here; the value is only kept). */
    public static final int TOUCHMODE_MARGIN = 0;
    /** The menu covers the whole window, including the title bar. */
    public static final int SLIDING_WINDOW = 0;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float behindScrollScale;
    /** Panel width in pixels; MATCH_PARENT until setBehindWidthRes is called. */
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(View.GONE);
        // Taps on the open panel must not reach the content below it.
        setClickable(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /**
     * How far the menu moves along with the content as it opens (0 = not at all). Kept only.
     */
    public void setBehindScrollScale(float behindScrollScale) {
        this.behindScrollScale = behindScrollScale;
    }

    public void setBehindWidthRes(int dimenRes) {
        behindWidth = getContext().getResources().getDimensionPixelSize(dimenRes);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = behindWidth;
            setLayoutParams(params);
        }
    }

    /**
     * Adds the (hidden) panel on top of everything in the activity's window. As in the library, where the menu lies
     * behind the content, the panel comes first among the window's views, so that the window finds the menu's
     * views before the content's; its elevation draws it over the content.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        setTranslationZ(1);
        decor.addView(this, 0, new FrameLayout.LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.LEFT | Gravity.TOP));
    }

    /**
     * Replaces the panel's content with the given layout.
     */
    public void setMenu(int layoutRes) {
        removeAllViews();
        View menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the menu when it is closed, and closes it when it is open.
     */
    public void toggle() {
        setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
