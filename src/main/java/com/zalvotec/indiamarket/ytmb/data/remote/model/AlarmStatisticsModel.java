/*
 * Reply of the alarm statistics call. Data holds one AlarmDateBean per alarm type, parsed by
 * AlarmStatisRequest and listed by AlarmStatisticsAdapter.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

/**
 * 告警统计：每种告警类型的数量
 */
public class AlarmStatisticsModel extends BaseModel<List<AlarmStatisticsModel.AlarmDateBean>> {

    public static class AlarmDateBean {
        public int AMId; /* 告警类型 */
        public String AMName; /* 告警名称 */
        public int Count; /* 数量 */
    }
}
