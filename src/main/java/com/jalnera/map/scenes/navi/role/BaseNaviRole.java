/*
 * Holds what every navigation participant shares: a context, its role info, and a current latitude
 * and longitude that the constructor seeds from the role's start point and the setters update
 * afterwards. Subclasses hook into onCreate and onDestroy, which do nothing here but are marked
 * @CallSuper, so overrides must call up.
 */
package com.jalnera.map.scenes.navi.role;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.jalnera.map.scenes.navi.NaviRoleInfo;

/**
 * 导航参与者基类
 */

public abstract class BaseNaviRole {

    protected Context mContext;
    private double latitude;
    private double longitude;
    private NaviRoleInfo roleInfo;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public NaviRoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(NaviRoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * roleInfo must have a start point, because its coordinates are read at once.
     */
    public BaseNaviRole(Context mContext, @NonNull  NaviRoleInfo roleInfo) {
        this.mContext = mContext;
        this.roleInfo = roleInfo;
        setLongitude(roleInfo.getStart().getLongitude());
        setLatitude(roleInfo.getStart().getLatitude());
    }

    @CallSuper
    public void onCreate() {

    }

    @CallSuper
    public void onDestroy() {

    }

}
