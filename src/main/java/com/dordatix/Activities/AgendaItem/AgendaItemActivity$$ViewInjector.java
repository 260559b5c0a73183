/*
 * Wires an AgendaItemActivity to its layout. inject looks up seven views by ID in the given
 * source, casts each to its field's type and assigns it. It also puts debounced click listeners on
 * the where row and the attendee count, which call the activity's tap methods. reset clears the
 * same seven fields.
 */
package com.dordatix.Activities.AgendaItem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;
import com.dordatix.Views.DordatixTextView;
import com.dordatix.Views.FramedImage;

public class AgendaItemActivity$$ViewInjector<T extends com.dordatix.Activities.AgendaItem.AgendaItemActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the ID is absent, so every one of
    // these views must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.dateText, "field 'dateText'");
    target.dateText = finder.castView(view, R.id.dateText, "field 'dateText'");
    view = finder.findRequiredView(source, R.id.repeatText, "field 'repeatText'");
    target.repeatText = finder.castView(view, R.id.repeatText, "field 'repeatText'");
    view = finder.findRequiredView(source, R.id.whereLayout, "field 'whereLayout' and method 'whereLayoutTapped'");
    target.whereLayout = finder.castView(view, R.id.whereLayout, "field 'whereLayout'");
    // The listener goes on the same view that was just cast into whereLayout, and the debounce
    // drops rapid repeated taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.whereLayoutTapped();
        }
      });
    view = finder.findRequiredView(source, R.id.whereText, "field 'whereText'");
    target.whereText = finder.castView(view, R.id.whereText, "field 'whereText'");
    view = finder.findRequiredView(source, R.id.attendeeText, "field 'attendeeText' and method 'attendeeTextTapped'");
    target.attendeeText = finder.castView(view, R.id.attendeeText, "field 'attendeeText'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.attendeeTextTapped();
        }
      });
    view = finder.findRequiredView(source, R.id.itemImage, "field 'itemImage'");
    target.itemImage = finder.castView(view, R.id.itemImage, "field 'itemImage'");
    view = finder.findRequiredView(source, R.id.navBarView, "field 'navBarView'");
    target.navBarView = finder.castView(view, R.id.navBarView, "field 'navBarView'");
  }

  /**
   * Only the fields are nulled; the click listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.dateText = null;
    target.repeatText = null;
    target.whereLayout = null;
    target.whereText = null;
    target.attendeeText = null;
    target.itemImage = null;
    target.navBarView = null;
  }
}
