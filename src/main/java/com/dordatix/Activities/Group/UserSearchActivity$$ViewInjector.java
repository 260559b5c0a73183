/*
 * Binds the navBarView field of UserSearchActivity to the view with id navBarView when
 * ButterKnife.inject runs, failing if that view is absent, and sets the field back to null on
 * reset.
 */
package com.dordatix.Activities.Group;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class UserSearchActivity$$ViewInjector<T extends com.dordatix.Activities.Group.UserSearchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  @Override public void reset(T target) {
    target.navBarView = null;
  }
}
