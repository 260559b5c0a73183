/*
 * Binds the navigation bar view from the activity's layout into ChangeGroupActivity's navBarView
 * field when injected, and sets that field back to null on reset.
 */
package com.dordatix.Activities.Group;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class ChangeGroupActivity$$ViewInjector<T extends ChangeGroupActivity>
implements ButterKnife.Injector<T> {

@Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
  View view;
  view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
  target.navBarView = finder.castView(view, R.id.navBarView, "field 'navBarView'");
}

@Override public void reset(T target) {
  target.navBarView = null;
}
}
