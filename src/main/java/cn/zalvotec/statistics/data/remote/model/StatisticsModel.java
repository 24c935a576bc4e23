/*
 * Holds one period's label text and its point count from the track count reply.
 */
package cn.zalvotec.statistics.data.remote.model;

/**
 * 一个时段（天或小时）内的轨迹点数
 */
public class StatisticsModel {
    public String Date;
    public int Count;
}
