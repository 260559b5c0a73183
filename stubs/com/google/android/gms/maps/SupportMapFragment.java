// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services and is not
// served by any package registry. It draws no map; it keeps what it is told so callers and tests can read it back.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that stands where the map would be drawn: a plain grey View, plus the GoogleMap it hands out.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
