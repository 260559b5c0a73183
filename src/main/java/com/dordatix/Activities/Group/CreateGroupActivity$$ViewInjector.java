/*
 * Binds the activity's navigation bar: inject looks up the required navBarView view in the given
 * source and assigns it to the target's field, and reset sets that field back to null.
 */
package com.dordatix.Activities.Group;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class CreateGroupActivity$$ViewInjector<T extends com.dordatix.Activities.Group.CreateGroupActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  @Override public void reset(T target) {
    target.navBarView = null;
  }
}
