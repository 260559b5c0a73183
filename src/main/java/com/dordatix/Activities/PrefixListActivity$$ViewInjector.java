/*
 * Binds the layout's navBarView view to the activity's navBarView field when inject runs, and
 * clears that field again when reset runs.
 */
package com.dordatix.Activities;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class PrefixListActivity$$ViewInjector<T extends com.dordatix.Activities.PrefixListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView stops with an error naming this field if the layout lacks the view, so the
    // cast below always receives a view.
    view = (View) finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = (DordatixNavigationBar) finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  @Override public void reset(T target) {
    target.navBarView = null;
  }
}
