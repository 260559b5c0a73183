/*
 * Binds the navBarView field of a UserProfileActivity to the view with id R.id.navBarView. It
 * looks the view up through the ButterKnife finder, casts it to DordatixNavigationBar, and clears
 * the field again on reset.
 */
package com.dordatix.Activities.Profile;

import android.view.View;

import butterknife.ButterKnife;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

public class UserProfileActivity$$ViewInjector<T extends UserProfileActivity> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
        target.navBarView = (DordatixNavigationBar) finder.castView(view, R.id.navBarView, "field 'navBarView'");
    }

    @Override public void reset(T target) {
        target.navBarView = null;
    }
}
