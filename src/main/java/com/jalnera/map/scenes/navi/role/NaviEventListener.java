package com.jalnera.map.scenes.navi.role;

/**
 * 导航事件监听
 */

public interface NaviEventListener {

    /**
     * 对方的位置发生变化
     * @param latitude 对方位置纬度
     * @param longitude 对方位置经度
     */
    void onOpponentLocationChanged(double latitude, double longitude);

    /**
     * 触发重新导航
     * @param longitude 当前位置经度
     * @param latitude 当前位置纬度
     */
    void onRouteRecalculateRequested(double longitude, double latitude);


    /**
     * 导航结束
     */
    void onNaviFinished();
}
