/*
 * Wires the register screen's views into a RegisterActivity. inject looks up the three text fields
 * and the register button in the given source and casts each field to its declared type, and reset
 * sets those fields back to null. findRequiredView fails with the quoted description when an id is
 * missing from the layout.
 */
package com.dordatix.Activities;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordatix.R;

public class RegisterActivity$$ViewInjector<T extends com.dordatix.Activities.RegisterActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.emailTextFld, "field 'emailTextFld'");
    target.emailTextFld = finder.castView(view, R.id.emailTextFld, "field 'emailTextFld'");
    view = finder.findRequiredView(source, R.id.passwordTextFld, "field 'passwordTextFld'");
    target.passwordTextFld = finder.castView(view, R.id.passwordTextFld, "field 'passwordTextFld'");
    view = finder.findRequiredView(source, R.id.verifyPasswordTextFld, "field 'verifyPasswordTextFld'");
    target.verifyPasswordTextFld = finder.castView(view, R.id.verifyPasswordTextFld, "field 'verifyPasswordTextFld'");
    view = finder.findRequiredView(source, R.id.registerBtn, "method 'register'");
    // Clicks on the register button pass through a debouncing listener that calls the target's
    // register method; reset does not touch this listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.register();
      }
    });
  }

  @Override public void reset(T target) {
    target.emailTextFld = null;
    target.passwordTextFld = null;
    target.verifyPasswordTextFld = null;
  }
}
