/*
 * Binds the login screen's views to the activity's fields and connects three buttons to its
 * methods. For each id, the finder looks up the required view in source and casts it to the
 * field's type, and the descriptive strings name the field and method in its error messages.
 * Clicks go through DebouncingOnClickListener, which drops rapid repeat clicks, before reaching
 * login, register or loginWithFacebook. reset sets the same four fields to null so the target no
 * longer holds the views.
 */
package com.dordatix.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordatix.R;

public class DordatixLoginActivity$$ViewInjector<T extends com.dordatix.Activities.DordatixLoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view variable is reused for each lookup, so each listener is attached before the
    // next lookup replaces it.
    view = finder.findRequiredView(source, R.id.loginBtn, "field 'loginBtn' and method 'login'");
    target.loginBtn = finder.castView(view, R.id.loginBtn, "field 'loginBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.login();
        }
      });
    view = finder.findRequiredView(source, R.id.registerBtn, "field 'registerBtn' and method 'register'");
    target.registerBtn = finder.castView(view, R.id.registerBtn, "field 'registerBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.register();
        }
      });
    view = finder.findRequiredView(source, R.id.loginWithFacebookBtn, "field 'loginWithFacebookBtn' and method 'loginWithFacebook'");
    target.loginWithFacebookBtn = finder.castView(view, R.id.loginWithFacebookBtn, "field 'loginWithFacebookBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.loginWithFacebook();
        }
      });
    // versionNumber is bound to a field only and gets no click handler.
    view = finder.findRequiredView(source, R.id.versionNumber, "field 'versionNumber'");
    target.versionNumber = finder.castView(view, R.id.versionNumber, "field 'versionNumber'");
  }

  @Override public void reset(T target) {
    target.loginBtn = null;
    target.registerBtn = null;
    target.loginWithFacebookBtn = null;
    target.versionNumber = null;
  }
}
