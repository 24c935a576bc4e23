package cn.zalvotec.base.bean;

/**
 * 设备卡片上的附加信息：Key 为名称，Value 为值
 */
public class ExtraDataBean {
    public String Key;
    public String Value;
}
