/*
 * Data holder for a track query result. The top-level object wraps a single DataBean, which
 * carries three lists and the trip totals. The nested classes only hold public fields and have no
 * behaviour.
 */
package cn.zalvotec.base.bean;

import java.util.List;

/**
 * 轨迹查询结果：轨迹点、报警点、行程（停留点）
 */
public class TrackModel {
    public DataBean Data;

    /**
     * The element types are nested static classes, so they can be created without an outer
     * instance.
     */
    public static class DataBean {
        /**
         * The three lists are independent: nothing here ties alarm points or trips to entries in
         * TrackList, and none of them is created by default.
         */
        public List<TrackListBean> TrackList;
        public List<AlarmListBean> AlarmList;
        public List<TravelListBean> TravelList;
        /** 总时长（秒） */
        public int Duration;
        /** 平均速度 km/h */
        public double AvgSpeed;
        /** 总里程 km */
        public double TotalMileage;

        /** 轨迹点 */
        public static class TrackListBean {
            public double LA;
            public double LO;
            /** 坐标类型 */
            public int CA;
            /** 速度 km/h */
            public double SP;
            /** 方向 */
            public int DI;
            /** 定位时间（UTC，yyyy-MM-ddTHH:mm:ss） */
            public String LT;
            /** 定位方式：4 基站，8 WiFi，其他卫星 */
            public int LOT;
            /** 电量 % */
            public int PR;
            /** 行程 id */
            public long TID;
            /** 本行程内的累计里程 */
            public double TM;
            /** 客户端计算的总累计里程，不来自服务器 */
            public double Mileage;
        }

        /** 报警点 */
        public static class AlarmListBean {
            public double LA;
            public double LO;
            public int CA;
        }

        /** 行程，IT == 0 为停留点 */
        public static class TravelListBean {
            public int IT;
            /** 开始位置 */
            public double SLA;
            public double SLO;
            /** 坐标类型 */
            public int SA;
            /** 停留点序号，客户端写入 */
            public int pno;
        }
    }
}
