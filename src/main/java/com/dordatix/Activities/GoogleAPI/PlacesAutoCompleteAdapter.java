/*
 * Feeds an autocomplete field with up to five address strings. The filter runs the blocking
 * geocoder lookup on its worker thread and turns each Address into one line of text. It then
 * publishes the list on the main thread by refilling the adapter and hiding the progress view. The
 * static remember keeps a list of picked places in shared preferences, most recent first, and
 * works without any adapter instance.
 */
package com.dordatix.Activities.GoogleAPI;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import com.dordatix.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for the typed text, looked up with Geocoder.getFromLocationName. Each row is
 * one address written out in full; the chosen row's text becomes the field's text.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Upper bound passed to the geocoder, which may return fewer addresses.
     */
    private static final int MAX_RESULTS = 5;

    private final Geocoder geocoder;
    private final RelativeLayout progressLayout;
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread, so the blocking lookup is fine here.
            FilterResults results = new FilterResults();
            List<String> places = new ArrayList<String>();
            // Null or blank text skips the lookup and publishes an empty list, which also clears
            // the earlier suggestions.
            if (constraint != null && constraint.toString().trim().length() > 0) {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(constraint.toString(), MAX_RESULTS);
                    if (addresses != null) {
                        for (Address address : addresses) {
                            String text = describe(address);
                            // An address with neither lines nor a feature name describes as an
                            // empty string and is dropped, so count can be lower than the number
                            // of addresses returned.
                            if (text.length() > 0) {
                                places.add(text);
                            }
                        }
                    }
                } catch (IOException e) {
                    // No geocoding backend reachable: no suggestions.
                    e.printStackTrace();
                }
            }
            results.values = places;
            results.count = places.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Notifying is off so that clear and addAll don't each trigger a redraw; one notify
            // follows below. ArrayAdapter's notifyDataSetChanged turns notify-on-change back on.
            setNotifyOnChange(false);
            clear();
            if (results.values != null) {
                addAll((List<String>) results.values);
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                // An empty result invalidates the data instead of reporting a change.
                notifyDataSetInvalidated();
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Puts a picked place first in the recent places that the editors list: the "places"
     * preferences, "array_size" and "placesList0".."placesList<n-1>", each place once.
     */
    public static void remember(Context context, String place) {
        SharedPreferences prefs = context.getSharedPreferences("places", Context.MODE_PRIVATE);
        List<String> places = new ArrayList<String>();
        places.add(place);
        // Example: stored B, A, C and picked A give A, B, C; a new pick D gives D, B, A, C with
        // array_size 4. Nothing is trimmed, so each new place adds one entry.
        for (int i = 0; i < prefs.getInt("array_size", 0); i++) {
            String known = prefs.getString("placesList" + i, null);
            if (known != null && !known.equals(place)) {
                places.add(known);
            }
        }
        SharedPreferences.Editor editor = prefs.edit().putInt("array_size", places.size());
        for (int i = 0; i < places.size(); i++) {
            editor.putString("placesList" + i, places.get(i));
        }
        // apply writes in the background, so this returns before the values reach disk.
        editor.apply();
    }

    public PlacesAutoCompleteAdapter(Context context, int rowLayoutRes, Geocoder geocoder, RelativeLayout progressLayout) {
        // Starts with an empty list for the filter to fill; each row takes its text from placeText
        // in the given layout.
        super(context, rowLayoutRes, R.id.placeText, new ArrayList<String>());
        this.geocoder = geocoder;
        this.progressLayout = progressLayout;
    }

    /**
     * The address lines joined with ", ", or the feature name when the address has no lines.
     */
    private static String describe(Address address) {
        StringBuilder sb = new StringBuilder();
        // getMaxAddressLineIndex is -1 for an address without lines, so the loop does not run.
        // Null lines are skipped without adding a separator.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(line);
        }
        // Example: lines "1 Main St" and "Springfield" give "1 Main St, Springfield"; no lines and
        // a feature name of "Park" give "Park".
        if (sb.length() == 0 && address.getFeatureName() != null) {
            sb.append(address.getFeatureName());
        }
        return sb.toString();
    }

    @Override
    public Filter getFilter() {
        // Always the same instance, so every lookup for this adapter goes through one Filter and
        // its worker.
        return filter;
    }
}
