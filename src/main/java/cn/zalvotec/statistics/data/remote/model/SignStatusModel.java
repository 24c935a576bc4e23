package cn.zalvotec.statistics.data.remote.model;

import java.util.List;

// Vital sign readings of one device; field names match the server's JSON keys.
public class SignStatusModel {

    public double BO;
    public String BP;
    public double BT;
    public int CO;
    public List<SignModel> Data;
    public String FV;
    public String FullName;
    public double HR;
    /**
     * IMEI is kept as a number; 15 digits fit in a long, but a leading zero would be lost.
     */
    public long IMEI;
    public int PowerRate;
    public double RR;
    public int RS;
    public int WearStatus;

    // A single timed reading in Data.
    public class SignModel{

        public double BO;
        public String BP;
        public double BT;
        public int CO;
        public String DT;
        public double HR;
        public double RR;
    }

}
