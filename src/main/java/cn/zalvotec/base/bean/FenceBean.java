package cn.zalvotec.base.bean;

/**
 * 设备围栏。设备的围栏查询结果放在 Device.deviceFence 中（FenceId、MRegionS），
 * 围栏地图页使用 OperateType 与 MRegion。
 */
public class FenceBean {
    /** 围栏 id，大于 0 表示设备有围栏 */
    public int FenceId;
    /** 操作类型，1011 为只显示（画标记，不可拖动中心） */
    public int OperateType;
    /** 编辑/显示的围栏区域 */
    public MRegionModel MRegion;
    /** 设备当前围栏区域 */
    public MRegionModel MRegionS;
}
