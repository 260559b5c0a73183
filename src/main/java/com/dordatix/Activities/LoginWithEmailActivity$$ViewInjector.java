/*
 * Wires LoginWithEmailActivity's two text fields and two button handlers to views found by id in
 * the given source, and drops the field references on reset. Each lookup is required, and the
 * label string passed with it names the field or method so a missing view can be reported against
 * it.
 */
package com.dordatix.Activities;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordatix.R;

public class LoginWithEmailActivity$$ViewInjector<T extends com.dordatix.Activities.LoginWithEmailActivity> implements ButterKnife.Injector<T> {
	/**
	 * Fields are bound first, then each button gets a debouncing listener that calls straight into
	 * the activity's login or password-reset method.
	 */
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.emailTextFld, "field 'emailTextFld'");
		target.emailTextFld = (EditText) finder.castView(view, R.id.emailTextFld, "field 'emailTextFld'");
		view = (View) finder.findRequiredView(source, R.id.passwordTextFld, "field 'passwordTextFld'");
		target.passwordTextFld = (EditText) finder.castView(view, R.id.passwordTextFld, "field 'passwordTextFld'");

		view = (View) finder.findRequiredView(source, R.id.resetPasswordBtn, "method 'resetPassword'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.resetPassword();
			}
		});
		view = (View) finder.findRequiredView(source, R.id.loginBtn, "method 'login'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View view) {
				target.login();
			}
		});
	}

	/**
	 * Only the two field references are nulled here; the click listeners stay attached to their
	 * views.
	 */
	@Override public void reset(T target) {
		target.emailTextFld = null;
		target.passwordTextFld = null;
	}
}
