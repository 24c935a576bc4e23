/*
 * Gson target for one page of GetTerList. The base wrapper's Data holds a DataBean, whose field
 * names must match the reply keys.
 */
package cn.zalvotec.device.data.remote.model;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;

import java.util.List;

/**
 * 分页的设备列表：总数、本页设备、本页设备类型的功能菜单
 */
public class DeviceListModel extends BaseModel<DeviceListModel.DataBean> {

    public static class DataBean {
        public int TotalCount;
        public List<Device> TerItems;
        public List<Menu> FunItems;
    }
}
