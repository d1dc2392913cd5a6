/*
 * Checks that ReverseGeocoder turns a point into an address through its callback, and that a bad
 * point reports an error code. Both results are written into fields, and a field still at null
 * means that branch was never called.
 */
package com.jalnera.map.api.geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReverseGeocoderTest {
    /**
     * Set only by onSuccess and left null otherwise.
     */
    private RegeocodeResult result;
    /**
     * Set only by onFailure, so null means no error was reported.
     */
    private Integer failure;

    private final ReverseGeocoder.ReverseGeocodeCallback callback = new ReverseGeocoder.ReverseGeocodeCallback() {
        @Override
        public void onSuccess(RegeocodeResult r) {
            result = r;
        }

        @Override
        public void onFailure(int errorCode) {
            failure = errorCode;
        }
    };

    @Test
    public void aPointIsTurnedIntoItsBuildingAndAddress() {
        ReverseGeocoder geocoder = ReverseGeocoder.create(RuntimeEnvironment.getApplication());
        // the answer comes later, so a callback set right after the request still gets it
        geocoder.reverseGeocode(22.5430, 114.0578);
        geocoder.setCallback(callback);
        // Idling the main looper delivers the answer to whichever callback is set by then.
        shadowOf(Looper.getMainLooper()).idle();

        RegeocodeAddress address = result.getRegeocodeAddress();
        assertEquals("深圳市民中心", address.getBuilding());
        assertEquals("莲花街道", address.getTownship());
        // The formatted address is the full string from province down to the building.
        assertEquals("广东省深圳市福田区莲花街道福中三路深圳市民中心", address.getFormatAddress());
        assertNull(failure);
    }

    @Test
    public void aFailedLookupReportsItsCode() {
        ReverseGeocoder geocoder = ReverseGeocoder.create(RuntimeEnvironment.getApplication());
        geocoder.setCallback(callback);
        // Latitude 95 lies outside the valid range of -90 to 90 degrees, so the lookup must fail.
        geocoder.reverseGeocode(95, 114.0578);
        shadowOf(Looper.getMainLooper()).idle();

        // The failure reports code 1901 and no result is delivered.
        assertEquals(Integer.valueOf(1901), failure);
        assertNull(result);
    }
}
