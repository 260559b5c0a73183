/*
 * Binds the navigation bar view into a RequestFollowActivity. inject looks it up by id and fails
 * with the quoted description if the layout lacks it; reset clears the field.
 */
package com.dordatix.Activities;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class RequestFollowActivity$$ViewInjector<T extends com.dordatix.Activities.RequestFollowActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  @Override public void reset(T target) {
    target.navBarView = null;
  }
}
