/*
 * Lets the user pick a location by panning a map under a fixed center marker, or by typing a
 * keyword, and returns the chosen entry to the caller. After location permission is granted,
 * setupViews wires up the map, the result list and the search box. When a touch-driven camera move
 * ends, the map center is reverse-searched through LocationSearchHelper, and its callbacks fill
 * the list with the first entry preselected. Tapping a list entry recenters the map without
 * searching again. Commit returns the selected entry as a LocationBean under KEY_LOCATION_BEAN
 * with RESULT_OK.
 */
package com.jalnera.map.scenes.ui

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.ixdedex.components.R
import com.ixdedex.core.base.BaseActivity
import com.ixdedex.core.utils.AppUtils
import com.jalnera.map.api.utils.GPS
import com.jalnera.map.api.view.MarkerIconBuilder
import com.jalnera.map.scenes.location.AddressGoEntity
import com.jalnera.map.scenes.location.LocationBean
import com.jalnera.map.scenes.location.LocationSearchHelper
import com.jalnera.map.scenes.ui.adapter.LocationSelectAdapter
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_location_select.*

/**
 * 地址搜索选择界面
 */
class LocationSelectActivity : BaseActivity(), AMap.OnCameraChangeListener,
    LocationSearchHelper.SearchListener {

    companion object {
        /** Key of the selected [LocationBean] in the result intent */
        const val KEY_LOCATION_BEAN = "key_location_bean"
    }

    lateinit var aMap: AMap
    lateinit var centerMarker: Marker
    private lateinit var mAdapter: LocationSelectAdapter
    private lateinit var searchHelper: LocationSearchHelper
    // Starts true, so the first camera move, caused by a location fix, triggers a reverse search.
    // A list tap sets it false to suppress that search, and any map touch sets it true again.
    private var isTouchToChangeCamera = true //是否手动改变过地图
    // Stays null until the first fix, so until then the locate button does nothing.
    private var localLocation: Location? = null
    // Built on the first camera stop and reused after that, so it keeps the view height it saw on
    // that first run.
    private var animator: ValueAnimator? = null

    override fun getContentLayout(): Int {
        return R.layout.activity_location_select
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this call precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The MapView needs each lifecycle event forwarded: this one, plus pause, resume, destroy
        // and save-state further down.
        map_view.onCreate(savedInstanceState)
        aMap = map_view.map
        // setupViews runs only when both permissions are held. If they are denied, the activity
        // finishes and searchHelper and mAdapter are never initialized, which is why onDestroy
        // checks.
        if (AndPermission.hasPermissions(
                this, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            setupViews()
        } else {
            AndPermission.with(this)
                .runtime()
                .permission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .onGranted(Action<List<String>> { setupViews() })
                .onDenied(Action<List<String>> {
                    Toast.makeText(applicationContext, "定位权限被拒绝", Toast.LENGTH_SHORT).show()
                    finish()
                })
                .start()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    private fun setupViews() {
        setupMap()
        recycler_view.layoutManager = LinearLayoutManager(this)
        mAdapter = LocationSelectAdapter()
        recycler_view.adapter = mAdapter
        setupListeners()
        searchHelper = LocationSearchHelper(this)
        searchHelper.setSearchListener(this)
        ib_location.setOnClickListener {
            // This zooms to 16, while location updates and list taps use 15. Whether a search
            // follows depends on the current value of isTouchToChangeCamera when the move
            // finishes.
            localLocation?.run {
                aMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.fromLatLngZoom(
                            LatLng(latitude, longitude), 16f
                        )
                    )
                )
            }
        }
        et_location.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Returning false lets the default editor-action handling continue. currentFocus!! throws
        // if no view has focus.
        et_location.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 隐藏软键盘
                val imm = getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(
                        currentFocus!!
                            .windowToken, 0
                    )
                }
                val content = et_location.text.trim().toString()
                // Text that is empty or only whitespace starts no search and leaves the list
                // visible.
                if (content.isNotEmpty()) {
                    // The list stays hidden until onSearchSucess or onSearchFail restores it.
                    showLoading2(true)
                    searchHelper.searchByKeyword(content)
                }
            }
            false
        }
    }

    /**
     * 初始化地图
     */
    private fun setupMap() {
        // 配置定位样式
        val myLocationStyle = MyLocationStyle()
        // The built-in location dot is hidden by showMyLocation(false) and the transparent colors,
        // so myLocationMarker below draws the position instead.
        myLocationStyle.interval(10000)
        myLocationStyle.radiusFillColor(resources.getColor(R.color.transparent))
        myLocationStyle.strokeColor(resources.getColor(R.color.transparent))
        myLocationStyle.showMyLocation(false)
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        aMap.myLocationStyle = myLocationStyle
        aMap.isMyLocationEnabled = true
        // 配置 settings
        val uiSettings = aMap.uiSettings
        uiSettings.isZoomControlsEnabled = false
        uiSettings.isMyLocationButtonEnabled = false
        uiSettings.isRotateGesturesEnabled = false //禁用手势旋转
        // Both markers are drawn as squares 20 dp on a side.
        val iconSize = AppUtils.dip2px(this, 20F)
        // create myLocationMarker
        val myLocationMarker = aMap.addMarker(
            MarkerOptions().icon(
                BitmapDescriptorFactory.fromView(
                    MarkerIconBuilder.create()
                        .setBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_my_location))
                        .setWidth(iconSize).setHeight(iconSize)
                        .build(this)
                )
            )
        )
        // create centerMarker
        centerMarker = aMap.addMarker(
            MarkerOptions()
                .icon(
                    BitmapDescriptorFactory.fromView(
                        MarkerIconBuilder.create()
                            .setBitmap(
                                BitmapFactory.decodeResource(
                                    resources,
                                    R.mipmap.ic_map_location_mov
                                )
                            )
                            .setWidth(iconSize).setHeight(iconSize)
                            .build(this)
                    )
                )
        )
        // Posting waits until map_view has been laid out, so width and height are nonzero. Pinning
        // the marker by pixels keeps it at the screen center while the map pans. For example, a
        // 1080×1920 view places it at (540, 960).
        map_view.post {
            centerMarker.setPositionByPixels(map_view.width / 2, map_view.height / 2)
        }
        // Each location callback stores the fix, moves the location marker and animates the camera
        // there. When that move finishes, a reverse search runs if the flag is still true.
        aMap.setOnMyLocationChangeListener { location ->
            this.localLocation = location
            val latLng = LatLng(location.latitude, location.longitude)
            myLocationMarker?.position = latLng
            moveCameraPosition(latLng)
        }
        // set listeners
        aMap.setOnCameraChangeListener(this)
        aMap.setOnMapTouchListener {
            isTouchToChangeCamera = true
        }
    }

    /**
     * 移动地图
     */
    private fun moveCameraPosition(latLng: LatLng) {
        aMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.fromLatLngZoom(
                    latLng, 15f
                )
            )
        )
    }

    private fun setupListeners() {
        // The null check skips taps that resolve to no item. Setting the flag to false makes the
        // resulting camera stop skip the reverse search, so the current list is kept.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.setSelectedPosition(position)
            val item = mAdapter.getItem(position)
            if (item != null) {
                isTouchToChangeCamera = false
                moveCameraPosition(LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude))
            }
        }
        tv_cancel.setOnClickListener { finish() }
        // With nothing selected, the activity finishes without calling setResult, so the caller
        // receives the default canceled result.
        tv_commit.setOnClickListener {
            val item = mAdapter.getSelectedItem()
            if (item != null) {
                val data = Intent()
                data.putExtra(
                    KEY_LOCATION_BEAN, LocationBean(
                        GPS(item.latLonPoint.latitude, item.latLonPoint.longitude),
                        item.title, item.address
                    )
                )
                setResult(Activity.RESULT_OK, data)
            }
            finish()
        }
    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {
    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        // Camera moves from list taps end here with no search. The flag stays false until the next
        // map touch, so the locate button and location updates do not search in the meantime
        // either.
        if (!isTouchToChangeCamera) return
        if (centerMarker != null) {
            animateCenterMarker()
        }
        showLoading2(true)
        // cameraPosition!! throws if the map reports a null position.
        searchHelper.searchByLatLng(cameraPosition!!.target.latitude, cameraPosition.target.longitude)
    }

    // Preselecting the first result lets commit work without a tap. A null or empty list is passed
    // to the adapter unchanged.
    override fun onSearchSucess(list: MutableList<AddressGoEntity>?) {
        if (list != null && list.isNotEmpty()) {
            list[0].isSelect = true
        }
        mAdapter.setNewData(list)
        showLoading2(false)
    }

    override fun onSearchFail(errorMsg: String?) {
        showLoading2(false)
        // The loading view is dropped first so the old list shows again. errorMsg may be null.
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("NewApi")
    private fun animateCenterMarker() {
        if (animator != null) {
            animator!!.start()
            return
        }
        // The marker rises 30 px above center and comes back. The rise takes 150 ms, and
        // repeatCount 1 with REVERSE adds another 150 ms for the return. For example, with a
        // height of 1920 it moves from y=960 to 930 and back to 960.
        animator = ValueAnimator.ofFloat(
            map_view.height / 2f,
            map_view.height / 2f - 30
        )
        animator!!.interpolator = DecelerateInterpolator()
        animator!!.duration = 150L
        animator!!.repeatCount = 1
        animator!!.repeatMode = ValueAnimator.REVERSE
        animator!!.addUpdateListener {
            centerMarker.setPositionByPixels(map_view.width / 2, Math.round(it.animatedValue as Float))
        }
        animator!!.start()
    }

    // Exactly one of the list and the progress layout is visible after each call.
    private fun showLoading2(show: Boolean) {
        if (show) {
            recycler_view.visibility = View.GONE
            layout_progress.visibility = View.VISIBLE
        } else {
            recycler_view.visibility = View.VISIBLE
            layout_progress.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        map_view.onDestroy()
        // the helper is only created once the location permission was granted
        if (::searchHelper.isInitialized) {
            searchHelper.setSearchListener(null)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // The map state is saved into the same bundle that map_view.onCreate receives in initView.
        map_view.onSaveInstanceState(outState)
    }
}
