/*
 * Binds CalendarActivity's navigation bar and calendar fields to their views by layout id.
 * ButterKnife fails with a message naming the field if a required view is absent.
 */
package com.dordatix.Activities.Calendar;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;
import com.solvanor.robotocalendar.RobotoCalendarView;

public class CalendarActivity$$ViewInjector<T extends CalendarActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
        target.navBarView = finder.castView(view, R.id.navBarView, "field 'navBarView'");
        view = finder.findRequiredView(source, R.id.calendarView, "field 'robotoCalendarView'");
        target.robotoCalendarView = finder.castView(view, R.id.calendarView, "field 'robotoCalendarView'");
    }

    /**
     * reset drops both references so the views can be released once the activity no longer needs
     * them.
     */
    @Override public void reset(T target) {
        target.navBarView = null;
        target.robotoCalendarView = null;
    }
}
