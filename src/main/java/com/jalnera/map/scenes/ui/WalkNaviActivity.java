/*
 * Walking navigation screen that draws the walker's marker, the other party's marker and the route
 * on an AMap map, and keeps them current from navigation events. It registers with the shared
 * NaviManager as both SDK navigation listener and NaviEventListener in initView and unregisters in
 * onDestroy. Markers are placed once, on the first window focus, either from the role info's start
 * and end points or, when continuing a previous session, from the positions and path the manager's
 * location listener kept. Later location, route and opponent events then move markers, redraw the
 * route or close the screen.
 */
package com.jalnera.map.scenes.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.RouteOverLay;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.ixdedex.core.utils.AppUtils;
import com.ixdedex.map.R;
import com.jalnera.map.api.utils.MapUtils;
import com.jalnera.map.api.view.MarkerIconBuilder;
import com.jalnera.map.api.view.NextTurnTipView;
import com.jalnera.map.api.view.OpponentMarkerIconBuilder;
import com.jalnera.map.scenes.navi.NaviLocationListener;
import com.jalnera.map.scenes.navi.NaviManager;
import com.jalnera.map.scenes.navi.NaviRoleInfo;
import com.jalnera.map.scenes.navi.role.NaviEventListener;
import com.ixdedex.mobiletalk.util.log.Logger;

/**
 * 步行导航页面
 */

public class WalkNaviActivity extends BaseMapActivity
        implements View.OnClickListener, AMap.OnMapTouchListener,
        AMapNaviListener,
        NaviEventListener {

    /**
     * NEW_TASK lets callers that are not activities start the screen. The extra keys must match
     * the ones read in initView.
     */
    public static void start(Context context, NaviRoleInfo roleInfo, boolean isContinueLast) {
        Intent starter = new Intent(context, WalkNaviActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra("key_navi_role_info", roleInfo);
        starter.putExtra("key_is_continuelast", isContinueLast);
        context.startActivity(starter);
    }

    TextureMapView mapView;
    NextTurnTipView nextTurnTip;
    private Marker myMarker;
    private Marker opponentMarker;
    private boolean continueLast;
    private NaviManager naviManager;
    private NaviRoleInfo roleInfo;
    private RouteOverLay routeOverlay;
    /**
     * 窗口聚焦，地图绘制完成
     */
    private boolean firstFocus = true;

    @Override
    public int getContentLayout() {
        return R.layout.activity_map_navi;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        mapView = findViewById(R.id.map_view);
        // TextureMapView needs every lifecycle step forwarded; onResume, onPause,
        // onSaveInstanceState and onDestroy below do the rest.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().setOnMapTouchListener(this);
        UiSettings uiSettings = mapView.getMap().getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        roleInfo = getIntent().getParcelableExtra("key_navi_role_info");
        continueLast = getIntent().getBooleanExtra("key_is_continuelast", false);
        // The manager is shared, so both registrations must be undone in onDestroy or it keeps
        // calling this finished activity.
        naviManager = NaviManager.getInstance(this);
        naviManager.addNaviListener(this);
        naviManager.addCallback(this);

        nextTurnTip = findViewById(R.id.icon_next_turn_tip);
        findViewById(R.id.iv_navi_back).setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!hasFocus) {
            return;
        }
        // Markers are added only on the first focus gain; later gains, such as returning from a
        // dialog, would otherwise add duplicate markers.
        if (firstFocus) {
            firstFocus = false;
        } else {
            return;
        }
        drawMarkers(continueLast);
    }

    private void drawMarkers(boolean isContinueLast) {

        NaviLocationListener locationListener = naviManager.getLocationListener();
        LatLng myLocationLatLng;
        LatLng opponentLatLng;
        // Continuing needs the location listener; if it is null the role info's start and end are
        // used even when continuing was requested.
        if (isContinueLast && locationListener != null) {
            // Draws the path kept from the previous session, since no new route calculation result
            // will arrive for it.
            AMapNaviPath naviPath = locationListener.getNaviPath();
            drawRoute(naviPath);
            opponentLatLng = new LatLng(locationListener.getLastLatitude(), locationListener.getLastLongitude());
            myLocationLatLng = new LatLng(locationListener.getCurrentLatitude(), locationListener.getCurrentLongitude());
        } else {
            myLocationLatLng = MapUtils.toLatLng(roleInfo.getStart().toNaviLatLng());
            opponentLatLng = MapUtils.toLatLng(roleInfo.getEnd().toNaviLatLng());
        }
        // Both markers are 20 dp square and use the same source image; only the icon builders
        // differ.
        int markerWidth = AppUtils.dip2px(this, 20);
        int markerHeight = AppUtils.dip2px(this, 20);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_location);
        MarkerOptions myLocationMO = new MarkerOptions();
        com.amap.api.maps.model.BitmapDescriptor myBitmapDescriptor =
                BitmapDescriptorFactory.fromView(MarkerIconBuilder.create()
                .setBitmap(bitmap)
                .setWidth(markerWidth)
                .setHeight(markerHeight)
                .build(this));
        // Centred anchor so the walker's position is the middle of the icon; the opponent marker
        // keeps the default anchor.
        myLocationMO.icon(myBitmapDescriptor)
                .anchor(0.5f, 0.5f)
                .position(myLocationLatLng);

        MarkerOptions opponentMO = new MarkerOptions();
        com.amap.api.maps.model.BitmapDescriptor opponentBitmapDescriptor =
                BitmapDescriptorFactory.fromView(OpponentMarkerIconBuilder.create()
                        .setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_my_location))
                        .setWidth(markerWidth)
                        .setHeight(markerHeight)
                        .build(this));
        opponentMO.icon(opponentBitmapDescriptor)
                .position(opponentLatLng);
        myMarker = mapView.getMap().addMarker(myLocationMO);
        opponentMarker = mapView.getMap().addMarker(opponentMO);
        // Centres the camera on the walker at zoom 17.
        MapUtils.moveCamera(mapView.getMap(), myLocationLatLng, 17, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        naviManager.removeNaviListener(this);
        naviManager.removeCallback(this);
    }

    @Override
    public void onTouch(MotionEvent event) {
        //暂不处理
    }


    @Override
    public void onClick(View view) {
        // 返回
        finish();
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        double latitude = location.getCoord().getLatitude();
        double longitude = location.getCoord().getLongitude();
        Logger.e("当前位置变化 = " + latitude + " == " + longitude);
        LatLng currentLatLong = new LatLng(latitude, longitude);
        // Events that arrive before the first focus find no marker and are ignored.
        if (myMarker != null) myMarker.setPosition(currentLatLong);
    }

    @Override
    public void onNaviInfoUpdate(final NaviInfo naviInfo) {
        // The SDK's icon type is passed straight through to pick the next-turn arrow.
        nextTurnTip.setIconType(naviInfo.getIconType());
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        //算路成功回调
        AMapNavi naviApi = naviManager.getNaviApi().getNavi();
        // The navigation object may be missing, in which case no route is drawn.
        if (naviApi == null) {
            return;
        }
        drawRoute(naviApi.getNaviPath());
    }

    private void drawRoute(AMapNaviPath naviPath) {
        if (naviPath == null) {
            return;
        }
        // Each call replaces the overlay drawn before it, as the SDK's own recalculation (for
        // example after walking off the route) reports its new route here too.
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
            routeOverlay.destroy();
        }
        routeOverlay = new RouteOverLay(mapView.getMap(), naviPath, this);
        // One-pixel bitmaps stand in for the overlay's start and end icons so that only this
        // screen's own markers mark the two ends.
        routeOverlay.setStartPointBitmap(Bitmap.createBitmap(1,1,Bitmap.Config.RGB_565));
        routeOverlay.setEndPointBitmap(Bitmap.createBitmap(1,1,Bitmap.Config.RGB_565));
        RouteOverlayOptions options = new RouteOverlayOptions();
        // Route line width is 15 dp, converted to pixels.
        options.setLineWidth(AppUtils.dip2px(this, 15));
        routeOverlay.setRouteOverlayOptions(options);
        routeOverlay.addToMap();
    }

    @Override
    public void onOpponentLocationChanged(double latitude, double longitude) {
        // Ignored until drawMarkers has created the opponent marker.
        if (opponentMarker != null) opponentMarker.setPosition(new LatLng(latitude, longitude));
        Logger.e(TAG, "等待者位置发生改变 latitude = " + latitude + " && longitude = " + longitude);
    }

    @Override
    public void onRouteRecalculateRequested(double longitude, double latitude) {
        Logger.e(TAG, "触发重新导航");
        // The old route is removed at once; the recalculated one is drawn when
        // onCalculateRouteSuccess delivers it. The coordinates passed in are not used here.
        naviManager.getNaviApi().speak("对方位置发生改变，已为您重新规划路径");
        if(routeOverlay != null) {
            routeOverlay.removeFromMap();
            routeOverlay.destroy();
        }
    }

    /**
     * Closes the screen; listeners are removed in onDestroy.
     */
    @Override
    public void onNaviFinished() {
        // 导航结束
        finish();
    }

    /**
     * This and the following SDK callbacks are required by AMapNaviListener and left empty; route
     * drawing reacts only to the int[] form of onCalculateRouteSuccess.
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    /**
     * Empty, so a result delivered in this form draws no route.
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    /**
     * Empty because all setup, including reading the intent extras, happens in initView.
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

    }
}
