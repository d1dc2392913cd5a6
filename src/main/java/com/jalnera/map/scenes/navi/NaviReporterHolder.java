/*
 * Holds a reference to one NaviLocationReporter.
 */
package com.jalnera.map.scenes.navi;

public class NaviReporterHolder {
	NaviLocationReporter session;

	public NaviReporterHolder(NaviLocationReporter session) {
		this.session = session;
	}
}
