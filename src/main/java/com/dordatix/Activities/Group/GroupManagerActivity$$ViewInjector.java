/*
 * Binds the view with id navBarView into the activity's navBarView field when ButterKnife.inject
 * runs, and sets the field back to null on reset.
 */
package com.dordatix.Activities.Group;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class GroupManagerActivity$$ViewInjector<T extends com.dordatix.Activities.Group.GroupManagerActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout has no such view, and the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = (DordatixNavigationBar) finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  @Override public void reset(T target) {
    target.navBarView = null;
  }
}
