// Stand-in for the China map view library (com.wxy.chinamapview): one province with its district id,
// fill colour and count.
package com.wxy.chinamapview.model;

public class ProvinceModel {
    private final int id;
    private final String name;
    private int color;
    private int count;

    public ProvinceModel(int id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
