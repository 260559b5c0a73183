/*
 * Binds the layout's navigation bar into AcceptMsgActivity's navBarView field on inject, failing
 * when the view is absent. It clears that field again on reset.
 */
package com.dordatix.Activities;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class AcceptMsgActivity$$ViewInjector<T extends AcceptMsgActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = (DordatixNavigationBar) finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  @Override public void reset(T target) {
    target.navBarView = null;
  }
}
