package com.dordatix.Activities.GoogleAPI;

import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.widget.RelativeLayout;

/**
 * Sets up address suggestions for an AutoCompleteTextView. The suggestions come from the
 * platform's Geocoder (address lookup by name), run by the adapter's filter off the main thread.
 * Usage: construct, setProgressLayout, then attach the adapter returned by startAutoComplete.
 */
public class AutoCompleteSearchAdapter {

    private final Context appContext;
    private final int rowLayoutRes;
    private final Activity activity;
    private RelativeLayout progressLayout;

    /**
     * @param mode         the kind of lookup; callers only use "search" (look places up by name),
     *                     the one kind there is
     * @param appContext   context for the Geocoder
     * @param rowLayoutRes layout of one suggestion row; holds a TextView with id placeText
     * @param activity     the screen that shows the suggestions (rows are inflated with its theme)
     */
    public AutoCompleteSearchAdapter(String mode, Context appContext, int rowLayoutRes, Activity activity) {
        this.appContext = appContext;
        this.rowLayoutRes = rowLayoutRes;
        this.activity = activity;
    }

    /**
     * The view the caller shows while the user types; it is hidden once suggestions arrive.
     */
    public void setProgressLayout(RelativeLayout progressLayout) {
        this.progressLayout = progressLayout;
    }

    /**
     * Returns the suggestion adapter, or null when the device has no geocoding service (then the
     * field stays a plain text field).
     */
    public PlacesAutoCompleteAdapter startAutoComplete() {
        if (!Geocoder.isPresent()) {
            return null;
        }
        return new PlacesAutoCompleteAdapter(activity, rowLayoutRes, new Geocoder(appContext), progressLayout);
    }
}
