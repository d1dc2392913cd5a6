/*
 * Shows another party's position on an AMap view. The destination arrives in Intent extras written
 * by start(), is marked on the map and centred at zoom 15. Its name and address fill the header
 * from the extras or, when either is empty, from a reverse-geocode lookup. Compile type 1 draws a
 * custom marker for the device's own position and moves it on each location change; any other type
 * uses the map's built-in location display and adds a navigation button that hands the destination
 * to an installed map app.
 */
package com.jalnera.map.scenes.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.geocoder.RegeocodeResult
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.ixdedex.components.R
import com.ixdedex.core.base.BaseAdapter
import com.ixdedex.core.utils.AppUtils
import com.ixdedex.core.widget.AppToast
import com.jalnera.map.api.geocode.ReverseGeocoder
import com.jalnera.map.api.utils.CoordinateConverter
import com.jalnera.map.api.utils.MapNavigationLauncher
import com.jalnera.map.api.view.MarkerIconBuilder
import kotlinx.android.synthetic.main.activity_my_location.*

/**
 * 对方位置展示
 */
class LocationInfoActivity : BaseMapActivity() {

    // Extra keys shared by start() and initView(); if a numeric extra is absent, initView falls
    // back to 0.0 coordinates and compile type 1.
    companion object {
        const val KEY_LAT = "key_lat"
        const val KEY_LNG = "key_lng"
        const val KEY_NAME = "key_name"
        const val KEY_ADDRESS = "key_address"
        const val KEY_PORTURL = "key_porturl"
        const val KEY_COMPILE_TYPE = "key_compile_type"

        /**
         * Packs the destination, compile type and display strings into extras and launches the
         * activity; initView reads the strings back into non-null String fields.
         */
        fun start(
            context: Context,
            desLatitude: Double,
            desLngitude: Double,
            compileType: Int, //标记显示地点:1标记我的位置
            portraitUri: String,
            name: String,
            address: String
        ) {
            val intent = Intent(context, LocationInfoActivity::class.java)
            intent.putExtra(KEY_LAT, desLatitude)
            intent.putExtra(KEY_LNG, desLngitude)
            intent.putExtra(KEY_NAME, name)
            intent.putExtra(KEY_ADDRESS, address)
            intent.putExtra(KEY_PORTURL, portraitUri)
            intent.putExtra(KEY_COMPILE_TYPE, compileType)
            context.startActivity(intent)
        }
    }

    // Own position, written only by the location-change listener and read by the centre button.
    var myLatitude = 0.0
    var myLongitude = 0.0
    var desLatitude = 0.0
    var desLngitude = 0.0
    // Created only when compile type is 1; otherwise it stays null and the listener's setPosition
    // call is skipped.
    var myMarker: Marker? = null
    // Built on the first navigation request and reused afterwards, so its list reflects
    // installedMapNames as it was at that moment.
    var dialog: BottomSheetDialog? = null
    lateinit var aMap: AMap
    var portraitUri = ""
    var name = ""
    var address = ""
    // Package names and display names are paired by index: the label at index i is added when the
    // package at index i is installed, and the click handler matches on those labels, so both
    // lists and the when branches must agree in order and spelling.
    private val mapPackageNames = arrayListOf("com.tencent.map", "com.autonavi.minimap", "com.baidu.BaiduMap", "com.google.android.apps.maps")
    private val mapDisplayNames = arrayListOf("腾讯地图", "高德地图", "百度地图", "google地图")
    // Filled lazily by showNaviDialog and kept across calls, so the package scan runs only while
    // it is still empty.
    private val installedMapNames: ArrayList<String> = arrayListOf()

    override fun getContentLayout(): Int {
        return R.layout.activity_my_location
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView(savedInstanceState: Bundle?) {
        // MapView needs onCreate with the saved state before its map is read.
        map_view.onCreate(savedInstanceState)
        map_view.let {
            aMap = it.map
        }
        desLatitude = intent.getDoubleExtra(KEY_LAT, 0.0)
        desLngitude = intent.getDoubleExtra(KEY_LNG, 0.0)
        name = intent.getStringExtra(KEY_NAME)
        address = intent.getStringExtra(KEY_ADDRESS)
        portraitUri = intent.getStringExtra(KEY_PORTURL)
        // A missing compile type defaults to 1, the own-marker mode.
        val compileType = intent.getIntExtra(KEY_COMPILE_TYPE, 1)
        val myLocationStyle = MyLocationStyle()
        // Location updates every 10000 ms, each of which drives the change listener below.
        myLocationStyle.interval(10000)
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent))
        myLocationStyle.strokeColor(getResources().getColor(R.color.transparent))
        aMap.isMyLocationEnabled = true
        aMap.uiSettings.apply {
            isZoomControlsEnabled = false
            isMyLocationButtonEnabled = false
            isRotateGesturesEnabled = false
        }

        // Either string being empty triggers a lookup that replaces both; on success the callback
        // writes header and footer, and a failure leaves them unset.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
            ReverseGeocoder.create(this).apply {
                reverseGeocode(desLatitude, desLngitude)
                setCallback(object : ReverseGeocoder.ReverseGeocodeCallback {
                    override fun onSuccess(result: RegeocodeResult?) {
                        // Prefers the building name and falls back to the township when the
                        // building is null or empty.
                        val locationName =
                            if (result?.regeocodeAddress?.building.isNullOrEmpty()) {
                                result?.regeocodeAddress?.township!!
                            } else {
                                result?.regeocodeAddress?.building!!
                            }
                        tv_head_info.text = locationName
                        tv_foot_info.text = result?.regeocodeAddress?.formatAddress
                    }

                    override fun onFailure(code: Int) {}
                })
            }
        } else {
            tv_head_info.text = name
            tv_foot_info.text = address
        }
        Glide.with(this).applyDefaultRequestOptions(RequestOptions().error(R.mipmap.boy)).load(portraitUri).into(iv_advator)
        //地图制作中心点
        ib_location.visibility = View.VISIBLE
        ib_location.setOnClickListener {
            aMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.fromLatLngZoom(
                        LatLng(myLatitude, myLongitude), 14f
                    )
                )
            )
        }
        // Fires on each fix; only a changed coordinate updates the stored position and moves
        // myMarker, which exists only in mode 1.
        aMap.setOnMyLocationChangeListener { location ->
            if (myLatitude != location.latitude || myLongitude != location.longitude) {
                myLatitude = location.latitude
                myLongitude = location.longitude
                myMarker?.setPosition(LatLng(myLatitude, myLongitude))
            }
        }
        // These size the destination marker added after the branch: 20x30 dp in mode 1, 30x40 dp
        // otherwise.
        val width: Int
        val height: Int
        if (compileType == 1) {
            width = AppUtils.dip2px(this, 20f)
            height = AppUtils.dip2px(this, 30f)
            val markerOptions = MarkerOptions()
            // The own-position icon uses width for both sides, so it is 20x20 dp.
            markerOptions.icon(
                BitmapDescriptorFactory.fromView(
                    MarkerIconBuilder.create().setBitmap(
                        BitmapFactory.decodeResource(resources, R.drawable.ic_my_location)
                    ).setHeight(width).setWidth(width).build(this)
                )
            )
            // Centre anchor keeps the icon centred on the coordinate the listener sets.
            markerOptions.anchor(0.5f, 0.5f)
            // The built-in location display is turned off because myMarker takes its place.
            myLocationStyle.showMyLocation(false)
            myLocationStyle.myLocationType(1)
            // No position is set here; the location listener sets it once a changed fix arrives.
            myMarker = aMap.addMarker(markerOptions)
            //其他
        } else {
            width = AppUtils.dip2px(this, 30f)
            height = AppUtils.dip2px(this, 40f)
            myLocationStyle.myLocationType(5)
            myLocationStyle.showMyLocation(true)
            // The navigation button appears only in the non-1 mode.
            iv_start_navi.visibility = View.VISIBLE
            iv_start_navi.setOnClickListener {
                showNaviDialog()
            }
        }
        // Applied after the branch because both branches adjust myLocationStyle first.
        aMap.myLocationStyle = myLocationStyle
        val desLatLng = LatLng(desLatitude, desLngitude)
        val destLocMarkerOptions = MarkerOptions()
        destLocMarkerOptions.icon(
            BitmapDescriptorFactory.fromView(
                MarkerIconBuilder.create().setBitmap(
                    BitmapFactory.decodeResource(resources, R.drawable.ic_other_side_location)
                ).setHeight(height).setWidth(width).build(this)
            )
        ).position(desLatLng)
        // The destination marker is not kept in a field; it stays where it was placed for the
        // activity's life.
        aMap.addMarker(destLocMarkerOptions)
        aMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.fromLatLngZoom(
                    desLatLng, 15f
                )
            )
        )
    }

    /**
     * 地图导航
     */
    private fun showNaviDialog() {
        // Collects every installed package name once, to test the four known map packages against.
        if (installedMapNames.size == 0) {
            val packages = packageManager.getInstalledPackages(0)
            val result = ArrayList<String>()
            if (packages != null) {
                val packCount = packages.size
                for (i in 0 until packCount) {
                    val packageInfo = packages[i]
                    result.add(packageInfo.packageName)
                }
            }
            // Walks mapPackageNames in order, so the dialog lists installed apps in that fixed
            // order rather than install order.
            mapPackageNames.mapIndexed { index, s ->
                if (result.contains(s)) installedMapNames.add(mapDisplayNames[index])
            }
        }
        // Still empty after scanning means none of the four apps is installed, so no dialog is
        // built.
        if (installedMapNames.size == 0) {
            AppToast.warning("暂无可用的导航应用")
            return
        }
        // The dialog and its adapter are built once; later calls only show it again.
        if (dialog == null) {
            dialog = BottomSheetDialog(this)
            val view = layoutInflater.inflate(R.layout.dialog_navi_by_map, null)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(this)
            val naviMapAdapter = NaviMapAdapter()
            naviMapAdapter.addData(installedMapNames)
            // Coordinates differ per target: the Baidu and Google entries get values converted by
            // CoordinateConverter, while the Tencent and AMap entries receive the stored
            // destination unchanged. Any click, matched or not, dismisses the dialog.
            naviMapAdapter.setOnItemClickListener { adapter, view, position ->
                val item = naviMapAdapter.getItem(position)
                when (item) {
                    //百度
                    "百度地图" -> {
                        val myGdPoint = CoordinateConverter.gcj02ToBd09(desLatitude, desLngitude)
                        MapNavigationLauncher.navigateToBaiduMap(this, myGdPoint.lat, myGdPoint.lon)
                    }
                    //腾讯
                    "腾讯地图" -> {
                        MapNavigationLauncher.navigateToTencentMap(this, desLatitude, desLngitude)
                    }
                    //高德
                    "高德地图" -> {
                        MapNavigationLauncher.navigateToAmap(this, desLatitude, desLngitude)
                    }

                    "google地图" -> {
                        val myWsPoint = CoordinateConverter.gcj02ToWgs84(desLatitude, desLngitude)
                        MapNavigationLauncher.navigateToGoogleMap(this, myWsPoint.lat, myWsPoint.lon)
                    }
                }
                dialog?.dismiss()
            }
            recyclerView.adapter = naviMapAdapter
            dialog?.setContentView(view)
        }
        dialog!!.show()
    }

    // Each lifecycle override forwards to map_view after the superclass call, so the MapView
    // tracks the activity's state.
    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    public override fun onDestroy() {
        super.onDestroy()
        map_view.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        map_view.onSaveInstanceState(outState)
    }

    // Binds each label to tv_map_name; the click handler compares that same text against the
    // display names, so the displayed label is also the lookup key.
    class NaviMapAdapter : BaseAdapter<String>(R.layout.item_single_textview) {

        override fun convert(helper: BaseViewHolder?, item: String?, position: Int) {
            helper?.setText(R.id.tv_map_name, item)
        }
    }
}
