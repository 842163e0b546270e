/*
 * Stand-in for the Maps Android API's MapView (a map renderer that can't be had here): instead of
 * tiles it lists each marker as a plain label; tapping a label is a tap on the marker's info window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class MapView extends LinearLayout {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public GoogleMap getMap() {
        return map;
    }

    void showMarker(final Marker marker) {
        TextView label = new TextView(getContext());
        label.setText(marker.getTitle() + " - " + marker.getSnippet());
        label.setPadding(16, 16, 16, 16);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        addView(label);
    }
}
