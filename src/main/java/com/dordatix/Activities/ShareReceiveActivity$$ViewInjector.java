/*
 * Binds the views of ShareReceiveActivity's layout to that activity's fields and wires its two
 * buttons through Butter Knife's Injector interface. inject looks up each id in source through the
 * finder, casts the view to the field's type and stores it on the target. The follow and cancel
 * buttons get debounced listeners that call followEvent and abort on the target. reset sets the
 * seven view fields back to null, so the target no longer holds the views.
 */
package com.dordatix.Activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;
import com.dordatix.Views.DordatixTextView;
import com.dordatix.Views.FramedImage;

public class ShareReceiveActivity$$ViewInjector<T extends ShareReceiveActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so a renamed or removed view is caught at inject time instead of becoming a null field
    // later.
    view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = (DordatixNavigationBar) finder.castView(view, R.id.navBarView, "field 'navBarView'");
    view = finder.findRequiredView(source, R.id.sender_name, "field 'senderName'");
    target.senderName = (TextView) finder.castView(view, R.id.sender_name, "field 'senderName'");
    view = finder.findRequiredView(source, R.id.agendaName, "field 'agendaName'");
    target.agendaName = (TextView) finder.castView(view, R.id.agendaName, "field 'agendaName'");
    view = finder.findRequiredView(source, R.id.dateText, "field 'dateText'");
    target.dateText = (DordatixTextView) finder.castView(view, R.id.dateText, "field 'dateText'");
    view = finder.findRequiredView(source, R.id.repeatText, "field 'repeatText'");
    target.repeatText = (TextView) finder.castView(view, R.id.repeatText, "field 'repeatText'");
    view = finder.findRequiredView(source, R.id.attendeeText, "field 'attendeeText'");
    target.attendeeText = (TextView) finder.castView(view, R.id.attendeeText, "field 'attendeeText'");
    view = finder.findRequiredView(source, R.id.dailyAgendaEventImage, "field 'itemImage'");
    target.itemImage = (FramedImage) finder.castView(view, R.id.dailyAgendaEventImage, "field 'itemImage'");
    view = finder.findRequiredView(source, R.id.followReceivedEventButton, "method 'followEvent'");
    // The debouncing listener drops clicks that arrive while an earlier one is still being
    // handled, so near-simultaneous taps run followEvent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.followEvent();
      }
    });
    view = finder.findRequiredView(source, R.id.cancelReceivedEventButton, "method 'abort'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.abort();
      }
    });
  }

  @Override public void reset(T target) {
    target.navBarView = null;
    target.senderName = null;
    target.agendaName = null;
    target.dateText = null;
    target.repeatText = null;
    target.attendeeText = null;
    target.itemImage = null;
  }
}
