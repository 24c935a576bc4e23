package cn.zalvotec.qiweishi.data.remote.model;

/**
 * 终端状态，数值为 0 时界面显示 "--"
 */
public class GetTerStatusModel {
    /** 环境温度 ℃ */
    public String Temp;
    /** 外电电压 V */
    public double OutVoltage;
    /** 剩余电量 % */
    public String RemainOilPer;
    /** 续航里程 km */
    public String EnduranceMileage;
}
