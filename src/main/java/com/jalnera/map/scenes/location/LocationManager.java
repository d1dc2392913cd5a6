/*
 * Links the chat to the map screens. locate opens the place picker through a fragment with no view
 * and turns its activity result into an Observable. fetchGps hands off to LocationClient for one
 * device fix, and shareLocation hands off to MapNavigator to show a received place. The picker
 * flow runs in a fixed order: subscribe adds the fragment, the fragment's onCreate starts the
 * picker, and onActivityResult emits and completes, then removes the fragment.
 */
package com.jalnera.map.scenes.location;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnera.map.api.utils.GPS;
import com.jalnera.map.scenes.ui.LocationSelectActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The chat's entry to the map: pick a place, get the device position, show a shared place.
 */
public class LocationManager {
    private static final LocationManager instance = new LocationManager();

    public static LocationManager getInstance() {
        return instance;
    }

    /**
     * Opens the location picker; emits the confirmed place, then completes. Cancelling completes
     * without a place.
     */
    public Observable<LocationBean> locate(Activity activity) {
        // Each subscription adds its own PickFragment, so two subscriptions open the picker twice.
        return Observable.<LocationBean>create(emitter -> {
            PickFragment fragment = new PickFragment();
            fragment.emitter = emitter;
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state; the fragment's onCreate then starts the picker.
            activity.getFragmentManager().beginTransaction().add(fragment, PickFragment.TAG).commitAllowingStateLoss();
            // On dispose the emitter reference is dropped, so a later result is ignored, but the
            // fragment still removes itself.
            emitter.setCancellable(() -> fragment.emitter = null);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    public ObservableSource<GPS> fetchGps(Context context) {
        return LocationClient.getInstance().requestLocation(context);
    }

    /**
     * Null strings are passed through, and MapNavigator turns them into empty strings.
     */
    public void shareLocation(Context context, double latitude, double longitude, String portraitUrl, String name, String address) {
        MapNavigator.getInstance().showLocation(context, latitude, longitude, portraitUrl, name, address);
    }

    /**
     * Starts the picker for a result and hands the result to the subscriber.
     */
    public static class PickFragment extends Fragment {
        /**
         * The tag under which each picker fragment is added.
         */
        static final String TAG = "location_pick";
        private static final int REQUEST_PICK = 0x1c;
        /**
         * Set by locate before the fragment is added. A fragment that the framework recreates
         * never gets it, so its result is dropped.
         */
        ObservableEmitter<LocationBean> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After recreation the picker activity is still running, so starting it again would
            // open a second one.
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(getActivity(), LocationSelectActivity.class), REQUEST_PICK);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK) return;
            if (emitter != null) {
                // A cancel, a missing intent or a missing extra all give null, so the subscriber
                // only sees completion.
                LocationBean bean = resultCode == Activity.RESULT_OK && data != null
                        ? data.getParcelableExtra(LocationSelectActivity.KEY_LOCATION_BEAN) : null;
                if (bean != null) {
                    emitter.onNext(bean);
                }
                emitter.onComplete();
            }
            // The fragment is removed on every result for this request code, whether or not anyone
            // is still subscribed.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
