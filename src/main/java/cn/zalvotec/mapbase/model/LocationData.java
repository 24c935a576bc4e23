/*
 * Mutable latitude and longitude pair passed through the map interfaces. The no-arg constructor
 * leaves both at 0.0, and toString gives e.g. "1.5,2.25".
 */
package cn.zalvotec.mapbase.model;

/**
 * 地图上的一个点（度）
 */
public class LocationData {
    public double Latitude;
    public double Longitude;

    public LocationData() {
    }

    public LocationData(double latitude, double longitude) {
        Latitude = latitude;
        Longitude = longitude;
    }

    @Override
    public String toString() {
        return Latitude + "," + Longitude;
    }
}
