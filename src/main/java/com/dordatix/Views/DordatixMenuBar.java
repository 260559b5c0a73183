/*
 * Builds a top menu bar from a layout resource and lets a host screen configure it. The title
 * comes from a string resource, the add and setting images and the edit and save texts can be
 * shown or collapsed, and six menu rows take click listeners supplied by the caller. Outside the
 * layout editor preview, both constructors inflate the layout and look up every child once, so all
 * setters work straight after construction. The menu image's tap is wired to MenuUtility, which
 * initialize() builds using the context as an AgendaActivity, so the bar has to be hosted by that
 * activity.
 */
package com.dordatix.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordatix.Activities.AgendaList.AgendaActivity;
import com.dordatix.R;
import com.dordatix.Utils.MenuUtility;

/**
 * Menu bar that inflates dordatix_menu_bar_layout into itself and exposes visibility and click
 * setters for its child views. initialize() must run before the menu image is tapped or
 * resetUserProfile() is called, because menuUtility stays null until then.
 */
public class DordatixMenuBar extends LinearLayout{

    private TextView titleText;
    private TextView editText;
    private TextView saveText;

    private LinearLayout menu_friend_layout;
    private LinearLayout menu_search_layout;
    private LinearLayout menu_location_layout;
    private LinearLayout menu_event_layout;
    private LinearLayout menu_task_layout;
    private LinearLayout menu_calendar_layout;

    private ImageView menuIamge;
    private ImageView addImage;
    private ImageView settingImage;

    private View view;

    /**
     * Kept separately because initialize() and resetUserProfile() cast it to AgendaActivity and
     * setMenuTitle() resolves strings through it.
     */
    private final Context context;
    private MenuUtility menuUtility;

    public DordatixMenuBar(Context context) {
        super(context);
        this.context = context;
        onCreateView();
    }

    public DordatixMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // In a layout editor preview nothing is inflated, so every child field stays null there.
        if (!isInEditMode())
        {
            getAttributes(context, attrs);
            onCreateView();
        }
    }

    private void getAttributes(Context context, AttributeSet attrs) {
    }

    private View onCreateView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this (third argument true) places the layout's views directly under this
        // LinearLayout, and the returned view is this bar itself, so findViewById searches its own
        // children.
        view = inflater.inflate(R.layout.dordatix_menu_bar_layout, this, true);

        findViewsById(view);

        return view;
    }

    private void findViewsById(View view) {
        titleText = (TextView)view.findViewById(R.id.title_txt);
        menuIamge = (ImageView)view.findViewById(R.id.menuImage);
        addImage = (ImageView)view.findViewById(R.id.addImage);
        settingImage = (ImageView)view.findViewById(R.id.settingImage);
        editText = (TextView)view.findViewById(R.id.txtEdit);
        saveText = (TextView)view.findViewById(R.id.txtSave);

        menu_friend_layout = (LinearLayout)view.findViewById(R.id.menu_friend_layout);
        menu_search_layout = (LinearLayout)view.findViewById(R.id.menu_search_layout);
        menu_location_layout = (LinearLayout)view.findViewById(R.id.menu_location_layout);
        menu_event_layout = (LinearLayout)view.findViewById(R.id.menu_event_layout);
        menu_task_layout = (LinearLayout)view.findViewById(R.id.menu_task_layout);
        menu_calendar_layout = (LinearLayout)view.findViewById(R.id.menu_calendar_layout);

        // The listener reads menuUtility at tap time rather than now, so initialize() may run
        // after construction as long as it runs before the first tap.
        menuIamge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuUtility.toggleMenu();
            }
        });
    }

    /**
     * Takes a string resource ID rather than text, and an ID that does not exist makes getString
     * throw.
     */
    public void setMenuTitle(int stringID) {
        titleText.setText(context.getString(stringID));
    }

    public void setMenuFriendOnClickListener(OnClickListener listener) {
        menu_friend_layout.setOnClickListener(listener);
    }

    public void setMenuSearchOnClickListener(OnClickListener listener) {
        menu_search_layout.setOnClickListener(listener);
    }

    public void setMenuLocationOnClickListener(OnClickListener listener) {
        menu_location_layout.setOnClickListener(listener);
    }

    public void setMenuEventOnClickListener(OnClickListener listener) {
    menu_event_layout.setOnClickListener(listener);
    }

    public void setMenuTaskOnClickListener(OnClickListener listener) {
    menu_task_layout.setOnClickListener(listener);
    }

    public void setMenuCalendarOnClickListener(OnClickListener listener) {
    menu_calendar_layout.setOnClickListener(listener);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden image frees its space in the bar; the setting
     * image and the edit and save texts are handled the same way.
     */
    public void setAddBtnShow(boolean isShow)
    {
        if (isShow)
            addImage.setVisibility(View.VISIBLE);
        else
            addImage.setVisibility(View.GONE);
    }

    public void setAddOnClickListener(OnClickListener listener) {
        addImage.setOnClickListener(listener);
    }

    public void setSettingBtnShow(boolean isShow)
    {
        if (isShow)
            settingImage.setVisibility(View.VISIBLE);
        else
            settingImage.setVisibility(View.GONE);
    }

    public void setSettingOnClickListener(OnClickListener listener) {
        settingImage.setOnClickListener(listener);
    }

    public void setEditTextShow(boolean isShow)
    {
        if (isShow)
            editText.setVisibility(View.VISIBLE);
        else
            editText.setVisibility(View.GONE);
    }

    public void setEditOnClickListener(OnClickListener listener) {
        editText.setOnClickListener(listener);
    }

    public void setSaveTextShow(boolean isShow)
    {
        if (isShow)
            saveText.setVisibility(View.VISIBLE);
        else
            saveText.setVisibility(View.GONE);
    }

    public void setSaveOnClickListener(OnClickListener listener) {
        saveText.setOnClickListener(listener);
    }

    /**
     * Creates a fresh MenuUtility on each call, registers the host activity as its menu item
     * handler, then has it build its menu from the context; a context that is not an
     * AgendaActivity fails the cast here.
     */
    public void initialize()
    {
        menuUtility = new MenuUtility();
        menuUtility.setMenuItemInterfaceHandler((AgendaActivity) context);
        menuUtility.createMenuUtility(context);
    }

    /**
     * Refreshes the user photo through the MenuUtility created by initialize(), then returns the
     * bar to its default state: settings shown, save hidden.
     */
    public void resetUserProfile() {
        menuUtility.setUserPhoto((AgendaActivity) context);
        setSettingBtnShow(true);
        setSaveTextShow(false);
    }
}
