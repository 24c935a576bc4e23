// Stand-in for the Baidu navigation SDK's route node (no navigation engine runs here): a point given as
// longitude and latitude, with a name, a description and the coordinate type.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {
    private final double longitude;
    private final double latitude;
    private final String name;
    private final String description;
    private final int coType;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description, int coType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
        this.coType = coType;
    }

    /** "latitude,longitude", as the guidance view shows it */
    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
