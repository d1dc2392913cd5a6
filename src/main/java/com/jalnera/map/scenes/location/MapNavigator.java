package com.jalnera.map.scenes.location;

import android.content.Context;

import com.jalnera.map.scenes.ui.LocationInfoActivity;

/**
 * Opens the screen that shows a shared place on the map, with the button that hands it to a map
 * app for a walking route.
 */
public class MapNavigator {
    /** Any type but 1 (mark my own location) shows the navigation button. */
    private static final int COMPILE_TYPE_DESTINATION = 2;
    private static final MapNavigator instance = new MapNavigator();

    public static MapNavigator getInstance() {
        return instance;
    }

    public void showLocation(Context context, double latitude, double longitude, String portraitUrl, String name, String address) {
        LocationInfoActivity.Companion.start(context, latitude, longitude, COMPILE_TYPE_DESTINATION,
                portraitUrl == null ? "" : portraitUrl, name == null ? "" : name, address == null ? "" : address);
    }
}
