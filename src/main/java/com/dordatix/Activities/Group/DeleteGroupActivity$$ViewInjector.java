/*
 * Binds the navBarView field of a DeleteGroupActivity to the view with id navBarView, failing when
 * that view is missing, and sets the field back to null on reset.
 */
package com.dordatix.Activities.Group;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class DeleteGroupActivity$$ViewInjector<T extends DeleteGroupActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = (DordatixNavigationBar) finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  @Override public void reset(T target) {
    target.navBarView = null;
  }
}
