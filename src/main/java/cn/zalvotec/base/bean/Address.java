/*
 * Plain holder for one place search result, with public fields and no behaviour.
 */
package cn.zalvotec.base.bean;

/**
 * 地点搜索结果
 */
public class Address {
    public String keyword;
    public String address;
    public String placeId;
    public double latitude;
    public double longitude;
}
