package cn.zalvotec.statistics.data.remote.model;

/**
 * 一小时的里程：H 为该小时结束的钟点（1~24），M 为里程（km）
 */
public class MileageModel {
    public int H;
    public double M;
}
