/*
 * Builds the NaviProcessor that NaviController installs, given the shared navigator and config;
 * returning null leaves no processor attached.
 */
package com.jalnera.map.api.navi.base;

import com.amap.api.navi.AMapNavi;
import com.jalnera.map.api.navi.NaviConfig;

public abstract class NaviProcessorFactory {
    public abstract NaviProcessor createProcessor(AMapNavi mapNavi, NaviConfig config);

}
