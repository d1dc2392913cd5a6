/*
 * A row of the location picker: a search result's point, title and address, together with a
 * mutable selection flag.
 */
package com.jalnera.map.scenes.location;

import com.amap.api.services.core.LatLonPoint;

/**
 * A place found by the location search, and whether it is the selected row.
 */
public class AddressGoEntity {
    private LatLonPoint latLonPoint;
    private String title;
    private String address;
    /**
     * False on construction; only setSelect changes it, so the owner of the list has to clear the
     * old selected row itself.
     */
    private boolean select;

    public AddressGoEntity(LatLonPoint latLonPoint, String title, String address) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.address = address;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
