/*
 * Demo screen whose two buttons start and stop a navigation session. On data setup it subscribes
 * to RxLocation updates and draws a received position on a LocationMapView. The subscription's
 * Disposable is kept in a field, so both the first result and onDestroy can end it.
 */
package com.ixdedex.flytalk

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Button
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.ixdedex.components.R
import com.ixdedex.core.base.BaseActivity
import com.jalnera.map.api.geocode.RxLocation
import com.jalnera.map.scenes.navi.NaviEntity
import com.jalnera.map.scenes.navi.NaviManager
import com.jalnera.map.scenes.navi.NaviRoleInfo
import com.jalnera.map.scenes.ui.LocationMapView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.ixdedex.mobiletalk.util.log.Logger

class MapDemoActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.button_create).setOnClickListener {
            openNaviMap()
        }

        findViewById<Button>(R.id.button_close).setOnClickListener {
            closeNaviMap()
        }
    }

    private fun closeNaviMap() {
        NaviManager.getInstance(this).stopNavi()
    }

    private fun openNaviMap() {
        // Start and end are fixed coordinate pairs, so every click requests the same route.
        val naviRoleInfo = NaviRoleInfo.Builder()
            .setStart(NaviEntity(39.825934, 116.342972))
            .setEnd(NaviEntity(40.084894, 116.603039))
            .setRelative(NaviRoleInfo.Relative("李四", "张三"))
            .build()
        NaviManager.getInstance(this).startNavi(naviRoleInfo)
    }

    override fun initData(savedInstanceState: Bundle?) {
        requestLocation()
    }

    @SuppressLint("CheckResult")
    private fun requestLocation() {
        // Builds a periodic high-accuracy request every 5000 ms with address lookup, without Wi-Fi
        // scan, cache or mock locations. It runs on the io scheduler and delivers on the main
        // thread so the map view can be touched.
        RxLocation.with(this)
            .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            .setOnceLocation(false)
            .setNeedAddress(true)
            .setMockEnable(false)
            .setWifiScan(false)
            .setLocationCacheEnable(false)
            .setInterval(5000L)
            .setSensorEnable(true)
            .build()
            .toObservable()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Stored before any item arrives, so exitLocation always finds the lateinit field
                // set.
                mLoactionDisposable = it
            }
            .subscribe({
                // Null items are skipped. The first non-null one disposes the subscription before
                // drawing, so only that single position reaches the map even though the request is
                // periodic.
                it?.let {
                    exitLocation()
                    showLocation(it)
                }
            }, {
                // Errors are only logged; after onError the stream ends with no retry.
                Logger.e("loaction error = ${it?.localizedMessage}")
            })
    }

    private lateinit var mLoactionDisposable: Disposable

    private fun showLocation(it: AMapLocation) {
        findViewById<LocationMapView>(R.id.location_map_view).onPositionUpdated(it.latitude, it.longitude)
    }

    private fun exitLocation() {
        mLoactionDisposable.dispose()
    }

    override fun onDestroy() {
        // The guard covers destruction before initData subscribed. Disposing an already disposed
        // subscription does nothing in RxJava.
        if (::mLoactionDisposable.isInitialized) {
            mLoactionDisposable.dispose()
        }
        super.onDestroy()
    }

    override fun getContentLayout(): Int = R.layout.activity_map_demo
}
