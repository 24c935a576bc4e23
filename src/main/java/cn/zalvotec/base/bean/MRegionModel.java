package cn.zalvotec.base.bean;

/**
 * 圆形围栏区域
 */
public class MRegionModel {
    /** 中心点 [经度, 纬度] */
    public double[] Center;
    /** 半径（米） */
    public int SR;
}
