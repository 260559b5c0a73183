/*
 * Binds the required navBarView view into a LocationInvitedEventActivity on inject, with the
 * finder failing if the view is missing, and clears that field again on reset.
 */
package com.dordatix.Activities.Location;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class LocationInvitedEventActivity$$ViewInjector<T extends LocationInvitedEventActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  @Override public void reset(T target) {
    target.navBarView = null;
  }
}
