package cn.zalvotec.obd.data.remote.model;

import java.io.Serializable;

/**
 * OBD 车况：品牌型号、VIN、车速、挡位、转速、水温、电压、油量、里程、锁车状态。
 * BMDL、VIN、ODO 可在设置页修改。经 Intent 传给设置页。
 */
public class OBDDeviceInfoModel implements Serializable {
    /** 品牌图标地址 */
    public String LOGO;
    /** 品牌型号 */
    public String BMDL;
    /** 车架号 */
    public String VIN;
    /** 车速 km/h */
    public double SP;
    /** 发动机状态，"3" 为运行 */
    public String ES;
    /** 挡位 R/N/D/P */
    public String GP;
    /** 剩余油量 % */
    public int ROP;
    /** 发动机转速 rpm */
    public double RPM;
    /** 冷却液温度 ℃ */
    public int CLT;
    /** ABS 故障，非 0 亮灯 */
    public int ABS;
    /** 安全带，0 为未系 */
    public int MSB;
    /** 发动机故障，非 0 亮灯 */
    public int ECM;
    /** 电瓶电压 V */
    public double CMV;
    /** 总里程 km */
    public double ODO;
    /** 1 为已锁车 */
    public int GS;
}
