/*
 * Base type for the single swappable listener that NaviController installs through a factory.
 */
package com.jalnera.map.api.navi.base;

public abstract class NaviProcessor extends NaviListenerAdapter {
}
