/*
 * Hosts the app's main screen: the menu bar buttons and the side menu callbacks each put one
 * framework fragment into fragment_container through showFragment. showFragment also resets the
 * bar's title and its add, edit, save and setting buttons. The three agenda lists share one
 * AgendaListFragment and differ only by presentation mode, which AgendaRefresh mirrors in the bar
 * title. Tapped events and pushed event ids go to separate activities by intent, with the event's
 * object id as the only extra. The calendar activity is started for a result whose answer picks
 * the list mode. currentFragment is the shared state that decides whether a list is reused and
 * which fragment gets forwarded results.
 */
package com.dordatix.Activities.AgendaList;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dordatix.Activities.AcceptInivteActivity;
import com.dordatix.Activities.AcceptMsgActivity;
import com.dordatix.Activities.AgendaItem.AgendaItemActivity;
import com.dordatix.Activities.Calendar.CalendarActivity;
import com.dordatix.Activities.Calendar.CalendarFragment;
import com.dordatix.Activities.Group.GroupManagerFragment;
import com.dordatix.Activities.Group.NewFriendFragment;
import com.dordatix.Activities.Location.LocationFragment;
import com.dordatix.Activities.PhoneNumberActivity;
import com.dordatix.Activities.Profile.UserProfileFragment;
import com.dordatix.Activities.Search.SearchFragment;
import com.dordatix.Activities.Setting.SettingFragment;
import com.dordatix.Activities.Wallet.WalletCategoryFragment;
import com.dordatix.EventBus.EventActivationStateChangeEvent;
import com.dordatix.Model.Event;
import com.dordatix.Model.User;
import com.dordatix.R;
import com.dordatix.Utils.Analytics;
import com.dordatix.Utils.MenuUtility;
import com.dordatix.Views.DordatixMenuBar;

import de.greenrobot.event.EventBus;

/**
 * The main screen: a menu bar with the side menu, and one framework fragment at a time in the
 * fragment container. The support fragment manager is published for LocationFragment, whose map
 * fragment lives there.
 */
public class AgendaActivity extends FragmentActivity implements MenuUtility.MenuItemInterface,
        AgendaListFragment.AgendaListFragmentInterface,
        AgendaInvitedListFragment.AgendaListInvitedFragmentInterface {

    /** Push type of an event invitation; any other "shareGroup" push is a shared event. */
    static final String PUSH_TYPE_INVITE = "1";
    /** The calendar screen answers with the list to show, picked in its agenda type selector. */
    static final int CALENDAR_REQUEST = 90;

    /**
     * Static and reassigned in each onCreate, so it holds the support manager of the most recently
     * created instance of this activity.
     */
    public static FragmentManager fragmentManager;

    private DordatixMenuBar menuBar;
    /**
     * The fragment last passed to showFragment, and null until onCreate shows the event list.
     * showAgendaList and onActivityResult branch on its type.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);
        // Assigned before the first fragment is shown.
        fragmentManager = getSupportFragmentManager();

        menuBar = (DordatixMenuBar) findViewById(R.id.menuBar);
        menuBar.initialize();
        menuBar.setMenuEventOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { setMenuEventItemClick(); }
        });
        menuBar.setMenuTaskOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { setMenuTaskItemClick(); }
        });
        // The bar's friends button invites new friends; the side menu's Friends row shows friends and groups.
        menuBar.setMenuFriendOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showFragment(new NewFriendFragment(), R.string.slide_menu_item_friend); }
        });
        menuBar.setMenuSearchOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { setMenuSearchItemClick(); }
        });
        menuBar.setMenuLocationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { setMenuLocationItemClick(); }
        });
        menuBar.setMenuCalendarOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer comes back through onActivityResult under CALENDAR_REQUEST and
                // carries the list mode to show.
                startActivityForResult(new Intent(AgendaActivity.this, CalendarActivity.class), CALENDAR_REQUEST);
            }
        });
        menuBar.setSettingOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { setMenuSettingItemClick(); }
        });

        // The future-events list is shown on a recreation too. The saved state only decides
        // whether the push is handled: getIntent() still returns the launching intent after
        // recreation, so handling it again would reopen the same push screen.
        showAgendaList(AgendaListFragment.EVENTS_PRESENTATION_MODE.FUTURE_EVENTS_PRESENTATION);
        if (savedInstanceState == null)
            openPushedEvent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running activity gets later intents here, such as a second push; getIntent() would
        // still return the old one, so the new intent is handled directly.
        openPushedEvent(intent);
    }

    /** A "shareGroup" push names an event: its invitation screen opens over the list. */
    private void openPushedEvent(Intent intent) {
        String eventId = intent.getStringExtra(Event.ObjectIDKey);
        if (eventId == null)
            return;
        // Example: PUSH_TYPE "1" opens AcceptInivteActivity, while "2" or no PUSH_TYPE at all
        // opens AcceptMsgActivity. Calling equals on the constant keeps a missing extra from
        // throwing.
        Class<?> screen = PUSH_TYPE_INVITE.equals(intent.getStringExtra("PUSH_TYPE")) ? AcceptInivteActivity.class : AcceptMsgActivity.class;
        Intent i = new Intent(this, screen);
        i.putExtra(Event.ObjectIDKey, eventId);
        startActivity(i);
    }

    /**
     * Resets the bar to a common state: no add, edit or save, and the setting button shown.
     * Callers that need another state, like the profile and settings screens, change the bar after
     * this returns. replace drops whatever fragment was in the container.
     */
    private void showFragment(Fragment fragment, int titleId) {
        menuBar.setMenuTitle(titleId);
        menuBar.setAddBtnShow(false);
        menuBar.setEditTextShow(false);
        menuBar.setSaveTextShow(false);
        menuBar.setSettingBtnShow(true);
        currentFragment = fragment;
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        // Runs the commit at once instead of on a later pass of the main loop, so the container
        // already matches currentFragment when showFragment returns. showAgendaList reads the new
        // fragment's view straight after.
        getFragmentManager().executePendingTransactions();
    }

    /**
     * The list already in the container is reused and only switches mode; any other current
     * fragment, or none, is replaced by a new list. Example: Events then Tasks keeps one
     * AgendaListFragment and sets it to FUTURE_TASKS_PRESENTATION, while Tasks from the wallet
     * screen first builds a new list.
     */
    private void showAgendaList(AgendaListFragment.EVENTS_PRESENTATION_MODE mode) {
        if (!(currentFragment instanceof AgendaListFragment))
            showFragment(new AgendaListFragment(), R.string.slide_menu_item_event);
        // The mode can be set only once the list's view exists; in onCreate it does not yet, and a
        // new list starts in the events mode.
        if (currentFragment.getView() != null)
            ((AgendaListFragment) currentFragment).setEventPresentationMode(mode);
        // showFragment may just have set the events title; for tasks or archive, this call
        // overwrites it with the mode's title.
        AgendaRefresh(mode);
    }

    @Override
    public void setMenuUserProfileClick() {
        // Final so the Edit and Save listeners below act on the same instance that is shown.
        final UserProfileFragment profile = new UserProfileFragment();
        showFragment(profile, R.string.slide_menu_item_profile);
        // Switches the bar to edit mode. Edit hands control to the fragment and swaps the bar's
        // Edit for Save, and Save passes the bar so the fragment can update it.
        menuBar.setSettingBtnShow(false);
        menuBar.setEditTextShow(true);
        menuBar.setEditOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile.editProfile();
                menuBar.setEditTextShow(false);
                menuBar.setSaveTextShow(true);
            }
        });
        menuBar.setSaveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { profile.saveProfile(menuBar); }
        });
    }

    @Override
    public void setMenuEventItemClick() {
        showAgendaList(AgendaListFragment.EVENTS_PRESENTATION_MODE.FUTURE_EVENTS_PRESENTATION);
    }

    @Override
    public void setMenuTaskItemClick() {
        showAgendaList(AgendaListFragment.EVENTS_PRESENTATION_MODE.FUTURE_TASKS_PRESENTATION);
    }

    @Override
    public void setMenuArchiveItemClick() {
        showAgendaList(AgendaListFragment.EVENTS_PRESENTATION_MODE.ARCHIVE_EVENTS_PRESENTATION);
    }

    @Override
    public void setMenuInviteItemClick() {
        showFragment(new AgendaInvitedListFragment(), R.string.slide_menu_item_invite);
    }

    @Override
    public void setMenuFriendsItemClick() {
        showFragment(new GroupManagerFragment(), R.string.slide_menu_item_friend);
    }

    @Override
    public void setMenuCalenderItemClick() {
        showFragment(new CalendarFragment(), R.string.slide_menu_item_calendar);
    }

    @Override
    public void setMenuWalletItemClick() {
        showFragment(new WalletCategoryFragment(), R.string.slide_menu_item_wallet);
    }

    @Override
    public void setMenuSearchItemClick() {
        showFragment(new SearchFragment(), R.string.slide_menu_item_search);
    }

    @Override
    public void setMenuSettingItemClick() {
        showFragment(new SettingFragment(), R.string.slide_menu_item_setting);
        // Hidden after showFragment, which always turns it on; its listener would only reopen this
        // same settings screen.
        menuBar.setSettingBtnShow(false);
    }

    @Override
    public void setMenuLocationItemClick() {
        showFragment(new LocationFragment(), R.string.slide_menu_item_location);
    }

    @Override
    public void setMenuLogoutItemClick() {
        User.Logout(this);
        Analytics.getInstance(this).Logout();
        startActivity(new Intent(this, PhoneNumberActivity.class));
        // Finishing after starting the phone number screen keeps Back from returning to the
        // logged-out main screen.
        finish();
    }

    @Override
    public void AgendaEventTapped(Event item, Boolean isNewEvent) {
        Intent i = new Intent(this, AgendaItemActivity.class);
        // Only the object id is passed; AgendaItemActivity gets the same single extra whatever
        // isNewEvent holds.
        i.putExtra(Event.ObjectIDKey, item.getObjectId());
        startActivity(i);
    }

    @Override
    public void AgendaEventActivationStateChange(Event item, boolean activationState) {
        // Not handled here: the change is posted on the default EventBus for whichever subscribers
        // listen for EventActivationStateChangeEvent.
        EventBus.getDefault().post(new EventActivationStateChangeEvent(this, item.getObjectId(), activationState));
    }

    @Override
    public void AgendaRefresh(AgendaListFragment.EVENTS_PRESENTATION_MODE eventMode) {
        // Any mode other than tasks and archive, future events included, gets the events title.
        switch (eventMode) {
            case FUTURE_TASKS_PRESENTATION:
                menuBar.setMenuTitle(R.string.slide_menu_item_task);
                break;
            case ARCHIVE_EVENTS_PRESENTATION:
                menuBar.setMenuTitle(R.string.slide_menu_item_archive);
                break;
            default:
                menuBar.setMenuTitle(R.string.slide_menu_item_event);
        }
    }

    @Override
    public void AgendaInvitedEventTapped(Event event, Boolean isInvited) {
        Intent i = new Intent(this, AcceptInivteActivity.class);
        // Same extra key as openPushedEvent uses, so an invitation tapped in the list reaches
        // AcceptInivteActivity the same way as one opened from a push.
        i.putExtra(Event.ObjectIDKey, event.getObjectId());
        startActivity(i);
    }

    /** Image imports started by the profile and location fragments report to this activity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer reads AGENDA_LIST_MODE; a cancelled calendar leaves the current
        // screen. The chosen list goes through showAgendaList, so it replaces whatever fragment
        // was current.
        if (requestCode == CALENDAR_REQUEST && resultCode == RESULT_OK)
            showAgendaList((AgendaListFragment.EVENTS_PRESENTATION_MODE) data.getSerializableExtra("AGENDA_LIST_MODE"));
        // Checked after the calendar branch, which may already have swapped currentFragment for a
        // list. While one of these two fragment types is current, every result is forwarded to it,
        // calendar results included.
        if (currentFragment instanceof UserProfileFragment || currentFragment instanceof LocationFragment)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }
}
