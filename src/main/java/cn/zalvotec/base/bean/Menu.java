package cn.zalvotec.base.bean;

/**
 * 终端类型的功能菜单项；FC + TTID 作为菜单表的键
 */
public class Menu {
    /** 功能码 */
    public String FC;
    /** 功能名称 */
    public String FN;
    /** 终端类型 id */
    public int TTID;
}
