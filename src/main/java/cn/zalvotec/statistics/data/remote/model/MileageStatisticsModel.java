/*
 * Reply shape for the total mileage ranking: a code and a message plus one entry per device, in
 * which the total mileage arrives as text.
 */
package cn.zalvotec.statistics.data.remote.model;

import java.util.List;

/**
 * ODO 总里程统计的应答
 */
public class MileageStatisticsModel {
    public int Code;
    public String Message;
    public List<MilDateBean> Data;

    public static class MilDateBean {
        public long II;
        public String Icon;
        public int RS;
        public String TN;
        /** 总里程（km） */
        public String TM;
    }
}
