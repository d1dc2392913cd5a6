/*
 * Checks that LocationSearchHelper reports the places near a coordinate, nearest first, and then
 * keyword results through its SearchListener. Success replaces the collected titles and failure
 * appends its message, so a failed search shows up inside the asserted string.
 */
package com.jalnera.map.scenes.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationSearchHelperTest {
    private final List<String> titles = new ArrayList<>();

    @Test
    public void nearbyPlacesComeNearestFirstAndAKeywordSearchesAroundThem() {
        LocationSearchHelper helper = new LocationSearchHelper(RuntimeEnvironment.getApplication());
        // The listener is set before any search starts, so both results reach it.
        helper.setSearchListener(new LocationSearchHelper.SearchListener() {
            @Override
            public void onSearchSucess(List<AddressGoEntity> list) {
                titles.clear();
                for (AddressGoEntity entity : list) titles.add(entity.getTitle());
            }

            @Override
            public void onSearchFail(String errorMsg) {
                titles.add(errorMsg);
            }
        });

        helper.searchByLatLng(22.5431, 114.0580);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected order is by distance from 22.5431,114.0580, with the civic centre first.
        assertEquals("[深圳市民中心, 市民广场咖啡馆, 深圳中心书城]", titles.toString());

        // a Beijing station is not in the area of the last search
        helper.searchByKeyword("站");
        shadowOf(Looper.getMainLooper()).idle();
        // Only one result comes back for the keyword, so the search is limited to the area of the
        // previous query.
        assertEquals("[深圳北站]", titles.toString());
    }
}
