/*
 * Binds the list view and navigation bar of DailyAgendaActivity to its fields through
 * ButterKnife's Finder, and reset clears both fields to null.
 */
package com.dordatix.Activities.DailyAgenda;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class DailyAgendaActivity$$ViewInjector<T extends DailyAgendaActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source, and the quoted field name labels
    // that failure.
    view = finder.findRequiredView(source, R.id.dailyAgendaListView, "field 'dailyAgendaListView'");
    target.dailyAgendaListView = finder.castView(view, R.id.dailyAgendaListView, "field 'dailyAgendaListView'");
    view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  @Override public void reset(T target) {
    target.dailyAgendaListView = null;
    target.navBarView = null;
  }
}
