/*
 * One item of the home vital-sign grid: value, description, image id, color and field name.
 */
package cn.zalvotec.shouhu.data.local;

/**
 * 守护首页体征格子中的一项
 */
public class DeviceSign {
    /** 数值的颜色（已解析的颜色值） */
    public int color;
    public String Value;
    public String Descrip;
    public int ImgeId;
    /** 体征字段名：BT、HR、BP、BO、RR、CO */
    public String FieldName;
}
