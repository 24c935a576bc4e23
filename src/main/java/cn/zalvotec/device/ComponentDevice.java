/*
 * A CC component that answers device actions by calling TerService endpoints through TerRequest
 * and caching successful Data by request. onCall maps each action to an endpoint and its
 * parameters and hands them to load. load either replays a cached reply on the main thread or
 * requests on an IO thread; deliver then routes the data, by action, to the dynamic component or
 * to this call's result. Actions answered later return true from onCall. The rest get an immediate
 * empty success and return false, and their data arrives through component_dynamic_device.
 * sReplies is static state, cleared whenever an instance is constructed.
 */
package cn.zalvotec.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.device.data.remote.TerRequest;
import cn.zalvotec.device.ui.DeviceInfoActivity;
import cn.zalvotec.device.ui.DeviceListActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备组件。设备列表、实时数据和底部菜单的调用立即返回，应答随后在主线程经动态组件
 * component_dynamic_device 送达（dynamic_device_receive_terlist / _livelocation / _appfun）；
 * 地址、设备信息、新消息数在调用结果中返回。device_open_device_list 打开设备选择页，
 * 结果 map_key_selected_device 为选中的设备。persistent_timeout（秒）内相同的请求直接用上次的应答。
 */
public class ComponentDevice implements IComponent, IMainThread {
    // 设备选择页关闭时保存的列表、菜单、条件、总数和代理商，35 秒内再次打开同一条件时直接显示；
    // sTotalSize < 0 表示还没有保存过
    public static List<Device> sDeviceList = new ArrayList<>();
    public static Map<String, Menu> sMenuMap = new HashMap<>();
    public static long sSaveTime;
    public static String sCondition = "0";
    public static int sTotalSize = -1;
    public static String sAgentName;
    public static String sAgentId;

    /**
     * Gson type tokens, one per response shape. load passes the chosen token to TerRequest, so
     * Data arrives deserialised as that type.
     */
    private static final Type DEVICES = new TypeToken<BaseModel<List<Device>>>() {
    }.getType();
    private static final Type DEVICE = new TypeToken<BaseModel<Device>>() {
    }.getType();
    private static final Type MENUS = new TypeToken<BaseModel<List<Menu>>>() {
    }.getType();
    private static final Type TEXT = new TypeToken<BaseModel<String>>() {
    }.getType();
    private static final Type COUNT = new TypeToken<BaseModel<Integer>>() {
    }.getType();

    /** 请求（路径和参数）→ {应答时间, 应答的 Data} */
    private static final Map<String, Object[]> sReplies = new ConcurrentHashMap<>();

    /** 组件在应用启动时创建，缓存从空开始 */
    public ComponentDevice() {
        // Because the map is static, constructing another instance also wipes the replies cached
        // by earlier ones.
        sReplies.clear();
    }

    @Override
    public String getName() {
        return "component_device";
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        // Only the device_open_ actions start activities and must run on the main thread. The
        // others may run on a worker thread, and load moves delivery to the main thread itself.
        return actionName.startsWith("device_open_");
    }

    @Override
    public boolean onCall(CC cc) {
        // Read once for every action. When the device is absent, imei becomes an empty string.
        Device device = cc.getParamItem("map_key_selected_device");
        // The default of 0 seconds disables reuse, because the age check is a strict less-than.
        long timeout = cc.getParamItem("persistent_timeout", 0L);
        String imei = device == null ? "" : String.valueOf(device.II);
        switch (cc.getActionName()) {
            case "device_get_collect_device_list_by_user":
                User user = cc.getParamItem("user_key_user");
                // Both ids are sent as strings, and this action needs user_key_user to be present.
                // The reply goes to dynamic_device_receive_terlist, while the call itself is
                // answered with an empty success after the switch.
                load(cc, timeout, DEVICES, "GetCollectTerList", "UserId", String.valueOf(user.UserId),
                        "AgentId", String.valueOf(user.AgentId));
                break;
            case "device_get_device_digital_by_terid":
                // The reply goes to dynamic_device_receive_livelocation; this call itself gets an
                // immediate empty success.
                load(cc, timeout, DEVICE, "GetTerDigital", "IMEI", imei);
                break;
            case "device_get_device_bottommenu_by_terid":
                // The reply goes to dynamic_device_receive_appfun, wrapped in a new Device built
                // from the selected device.
                load(cc, timeout, MENUS, "GetTerMenu", "IMEI", imei);
                break;
            case "device_get_address_by_latlng":
                // "纬度,经度,坐标类型"
                String[] latLng = cc.<String>getParamItem("device_key_latlog").split(",");
                // For example, "22.5,114.0,1" sends Lat 22.5, Lng 114.0 and MapType 1. At least
                // three comma-separated parts are needed.
                load(cc, timeout, TEXT, "GetAddress", "Lat", latLng[0], "Lng", latLng[1], "MapType", latLng[2]);
                // Returns true so CC waits; load or deliver sends the result later.
                return true;
            case "device_get_device_info_by_imei":
                load(cc, timeout, DEVICE, "GetTerInfo", "IMEI", imei);
                return true;
            case "device_get_new_count_by_imei":
                // The start and end strings are passed unchanged. A null parameter appears in the
                // cache key as "null".
                load(cc, timeout, COUNT, "GetNewAlarmCount", "IMEI", imei,
                        "StartTime", cc.<String>getParamItem("device_key_start_time"),
                        "EndTime", cc.<String>getParamItem("device_key_end_time"));
                return true;
            case "device_open_device_list":// 设备选择页在关闭时回复这次调用
                open(cc, new Intent(cc.getContext(), DeviceListActivity.class)
                        .putExtra("callId", cc.getCallId())
                        .putExtra("device_key_condition", cc.<String>getParamItem("device_key_condition")));
                return true;
            case "device_open_device_info_shouhu":
                // The detail page is opened and the call is answered with success at once, without
                // waiting for the page.
                open(cc, new Intent(cc.getContext(), DeviceInfoActivity.class)
                        .putExtra("map_key_selected_device", device));
                break;
            default:
                break;
        }
        // Reached only through break: the list, live-data and menu actions, the detail page and
        // unknown actions all get an immediate empty success here.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    private static void open(CC cc, Intent intent) {
        Context context = cc.getContext();
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 请求 TerService/v1.0/Ter/name，参数为成对的键和值；timeout 秒内相同的请求用上次的应答 */
    @SuppressLint("CheckResult")
    private static void load(final CC cc, long timeout, Type type, String name, String... params) {
        // The key is the endpoint name plus Arrays.toString of the parameters. For example,
        // GetTerInfo with IMEI and 123 gives "GetTerInfo[IMEI, 123]", so only the same values in
        // the same order hit the same entry.
        final String key = name + Arrays.toString(params);
        final Object[] reply = sReplies.get(key);
        // timeout is in seconds; with timeout 30, a reply younger than 30000 ms is reused. Expired
        // entries stay in the map until the next success overwrites them.
        if (reply != null && System.currentTimeMillis() - (Long) reply[0] < timeout * 1000) {
            // Even a cached reply is delivered asynchronously on the main thread, the same way a
            // network reply is.
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    deliver(cc, reply[1]);
                }
            });
            return;
        }
        // The generic parameter is Object while type carries the real shape, so deliver casts Data
        // as needed.
        TerRequest<BaseModel<Object>> request = new TerRequest<>(name, type);
        // Parameters come in key, value pairs: i steps by 2, reading params[i] as the key and
        // params[i + 1] as the value.
        for (int i = 0; i < params.length; i += 2) {
            request.addParams(params[i], params[i + 1]);
        }
        // The request runs on the IO scheduler and both consumers run on the main thread, which
        // deliver and toDynamic rely on.
        request.request()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel<Object>>() {
                    @Override
                    public void accept(BaseModel<Object> model) throws Exception {
                        // Only Code 1 with non-null Data counts as success and is cached. Anything
                        // else sends model.Message as an error for this call id.
                        if (model.Code == 1 && model.Data != null) {
                            // The timestamp is taken when the reply arrives, and only Data is
                            // stored, not the whole model.
                            sReplies.put(key, new Object[]{System.currentTimeMillis(), model.Data});
                            deliver(cc, model.Data);
                        } else {
                            CC.sendCCResult(cc.getCallId(), CCResult.error(model.Message));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parse failures are logged with the action name and returned
                        // as an error result.
                        LogUtil.e(cc.getActionName() + ": " + throwable.getMessage());
                        CC.sendCCResult(cc.getCallId(), CCResult.error(throwable.getMessage()));
                    }
                });
    }

    /** 在主线程把应答交给调用方：列表、实时数据和菜单交给动态组件，其余作为这次调用的结果 */
    @SuppressWarnings("unchecked")
    private static void deliver(CC cc, Object data) {
        // The menu and count branches build a new Device from this device's field, so those
        // actions need the selected device present.
        Device device = cc.getParamItem("map_key_selected_device");
        switch (cc.getActionName()) {
            case "device_get_collect_device_list_by_user":
                // Data is the list of Device deserialised through DEVICES.
                toDynamic("dynamic_device_receive_terlist", "device_key_device_list", data);
                break;
            case "device_get_device_digital_by_terid":
                toDynamic("dynamic_device_receive_livelocation", "device_key_device_digital", data);
                break;
            case "device_get_device_bottommenu_by_terid":
                // A fresh Device carrying only the menu list is sent, not the caller's device
                // object.
                Device menuDevice = new Device(device.II);
                menuDevice.menu = (List<Menu>) data;
                // Menu replies reuse the device_key_device_digital key, this time under the appfun
                // action.
                toDynamic("dynamic_device_receive_appfun", "device_key_device_digital", menuDevice);
                break;
            case "device_get_address_by_latlng":
                // The address is the String Data deserialised through TEXT.
                CC.sendCCResult(cc.getCallId(), CCResult.success("device_key_device_address", data));
                break;
            case "device_get_new_count_by_imei":
                Device countDevice = new Device(device.II);
                // COUNT deserialises Data as Integer, so this cast holds.
                countDevice.newMsgCount = (Integer) data;
                CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_selected_device", countDevice));
                break;
            default:
                // Of the actions that reach deliver, only device info lands here, and its Device
                // Data becomes the call result.
                CC.sendCCResult(cc.getCallId(), CCResult.success("map_key_selected_device", data));
                break;
        }
    }

    private static void toDynamic(String action, String key, Object value) {
        // A new call to the dynamic component carrying one parameter; its result is not read.
        CC.obtainBuilder("component_dynamic_device")
                .setActionName(action)
                .addParam(key, value)
                .build()
                .call();
    }
}
