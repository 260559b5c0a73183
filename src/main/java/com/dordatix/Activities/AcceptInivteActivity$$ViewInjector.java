/*
 * Binds the layout's navigation bar view into an AcceptInivteActivity's navBarView field on
 * inject, and clears that field on reset.
 */
package com.dordatix.Activities;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class AcceptInivteActivity$$ViewInjector<T extends AcceptInivteActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The text names the field in ButterKnife's error if no view with this id is found.
    view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  /**
   * Nulling the field lets go of the view after unbinding.
   */
  @Override public void reset(T target) {
    target.navBarView = null;
  }
}
