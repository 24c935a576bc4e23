package cn.zalvotec.base.bean;

/**
 * 统计曲线的一个点，字段与请求的 Fields="TM,SP,GSM,OV,CLT,ROL" 对应
 */
public class StatisticGraphBean {
    /** 里程 */
    public double TM;
    /** 速度 */
    public double SP;
    /** 信号强度 */
    public int GSM;
    /** 外电电压 */
    public double OV;
    /** 冷却液温度 */
    public int CLT;
    /** 剩余油量 */
    public double ROL;
}
