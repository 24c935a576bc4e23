/*
 * Reply of the alarm settings list. BaseModel's Data holds one AlarmDataBean per alarm type, which
 * AlarmMonitoringInfoAdapter shows as check boxes.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

import cn.zalvotec.base.base.BaseModel;

import java.util.List;

/**
 * 告警配置列表：代理商可监控的告警类型，IsCheck 为 1 表示已选
 */
public class AlarmDataModel extends BaseModel<List<AlarmDataModel.AlarmDataBean>> {

    public static class AlarmDataBean {
        public int AMId; /* 告警类型 */
        public String AMName; /* 告警名称 */
        public int IsCheck; /* 1 已选，0 未选 */
    }
}
