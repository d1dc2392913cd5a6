/*
 * Search answers come only from these 22 fixed places, 12 in Shenzhen and 10 in Beijing, while
 * AMap's remote service answers from its own, far larger data.
 */
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in for AMap's search SDK (com.amap.api.services, a remote search service):
 * the small local gazetteer that reverse geocoding and place search answer from, by distance.
 * It holds some places of Shenzhen and Beijing (GCJ-02 coordinates, approximate).
 */
public final class Gazetteer {

    public static final class Place {
        public final String name;
        public final String address;
        public final String province;
        public final String city;
        public final String district;
        public final String township;
        public final double latitude;
        public final double longitude;

        Place(String name, String address, String province, String city, String district, String township,
              double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.province = province;
            this.city = city;
            this.district = district;
            this.township = township;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public float distanceTo(double latitude, double longitude) {
            return AMapUtils.calculateLineDistance(new LatLng(this.latitude, this.longitude), new LatLng(latitude, longitude));
        }
    }

    private static final List<Place> PLACES = new ArrayList<>();

    static {
        sz("深圳市民中心", "福中三路", "福田区", "莲花街道", 22.5430, 114.0578);
        sz("市民广场咖啡馆", "福中三路1号", "福田区", "莲花街道", 22.5420, 114.0590);
        sz("深圳中心书城", "福中一路2014号", "福田区", "莲花街道", 22.5465, 114.0581);
        sz("莲花山公园", "红荔路6030号", "福田区", "莲花街道", 22.5540, 114.0566);
        sz("深圳会展中心", "福华三路111号", "福田区", "福田街道", 22.5316, 114.0555);
        sz("华强北步行街", "华强北路", "福田区", "华强北街道", 22.5456, 114.0850);
        sz("深圳北站", "致远中路28号", "龙华区", "民治街道", 22.6098, 114.0292);
        sz("世界之窗", "深南大道9037号", "南山区", "沙河街道", 22.5347, 113.9735);
        sz("深圳大学", "南海大道3688号", "南山区", "粤海街道", 22.5333, 113.9360);
        sz("深圳湾公园", "滨海大道", "南山区", "粤海街道", 22.5100, 113.9470);
        sz("东门步行街", "解放路", "罗湖区", "东门街道", 22.5483, 114.1201);
        sz("罗湖口岸", "人民南路", "罗湖区", "南湖街道", 22.5323, 114.1179);
        bj("天安门广场", "东长安街", "东城区", "东华门街道", 39.9031, 116.3976);
        bj("故宫博物院", "景山前街4号", "东城区", "东华门街道", 39.9163, 116.3972);
        bj("王府井步行街", "王府井大街", "东城区", "东华门街道", 39.9139, 116.4103);
        bj("北京南站", "车站路12号", "丰台区", "右安门街道", 39.8652, 116.3786);
        bj("北京西站", "莲花池东路118号", "丰台区", "太平桥街道", 39.8949, 116.3221);
        bj("世界花卉大观园", "南四环中路235号", "丰台区", "花乡", 39.8297, 116.3516);
        bj("国家体育场", "国家体育场南路1号", "朝阳区", "奥运村街道", 39.9929, 116.3965);
        bj("北京大学", "颐和园路5号", "海淀区", "燕园街道", 39.9987, 116.3165);
        bj("首都机场T3航站楼", "机场南线", "顺义区", "首都机场街道", 40.0523, 116.6100);
        bj("天竺公园", "府前一街", "顺义区", "天竺地区", 40.0830, 116.6010);
    }

    private static void sz(String name, String address, String district, String township, double lat, double lng) {
        PLACES.add(new Place(name, address, "广东省", "深圳市", district, township, lat, lng));
    }

    private static void bj(String name, String address, String district, String township, double lat, double lng) {
        PLACES.add(new Place(name, address, "北京市", "北京市", district, township, lat, lng));
    }

    private Gazetteer() {
    }

    /** The places within radius metres of the point, nearest first. */
    public static List<Place> near(double latitude, double longitude, double radius) {
        List<Place> result = new ArrayList<>();
        for (Place place : PLACES) {
            if (place.distanceTo(latitude, longitude) <= radius) {
                result.add(place);
            }
        }
        Collections.sort(result, (a, b) -> Float.compare(a.distanceTo(latitude, longitude), b.distanceTo(latitude, longitude)));
        return result;
    }

    public static List<Place> all() {
        return Collections.unmodifiableList(PLACES);
    }
}
