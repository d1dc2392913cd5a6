/*
 * Keeps only four parts, while AMap's class also gives the province, city and street number.
 */
package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's search SDK (com.amap.api.services, a remote search service): the address of
 * a point.
 */
public class RegeocodeAddress {
    private final String building;
    private final String township;
    private final String district;
    private final String formatAddress;

    public RegeocodeAddress(String building, String township, String district, String formatAddress) {
        this.building = building;
        this.township = township;
        this.district = district;
        this.formatAddress = formatAddress;
    }

    public String getBuilding() {
        return building;
    }

    public String getTownship() {
        return township;
    }

    public String getDistrict() {
        return district;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
