package cn.zalvotec.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * 设备（终端）。字段名与服务器返回的 JSON 一致；最后几个字段是客户端状态，由其他请求填入。
 * 经 Intent 传递（Parcelable，整体以 JSON 写入 Parcel），也作为 CC 参数传递。
 */
public class Device implements Parcelable {
    private static final Gson GSON = new Gson();

    /** IMEI */
    public long II;
    /** 设备名称 */
    public String TN;
    /** 图标类型：car、truck、bus、motorcycle、people、student … */
    public String Icon;
    /** 头像地址（可能为 "null" 字符串） */
    public String HPU;
    /** 行业类型（IndustryCode）：5、6、17 有专门界面，17 带体征数据 */
    public int IC;
    /** 终端型号，例如 "T169" */
    public String TTC;
    /** SIM 卡 ICCID */
    public String IID;
    /** SIM 卡号码 */
    public String TMB;
    /** 非 0 时守护首页显示底部栏 */
    public int IR;

    /** 运行状态：1 运动，2/4 静止，3 离线，其他未使用 */
    public int RS;
    /** 运行状态描述 */
    public String RSD;
    /** 当前模式描述（可能为 "null" 字符串） */
    public String MD;
    /** 当前模式值，例如 1 普通模式，3 飞行睡眠模式 */
    public int MV;
    /** 设防状态，"1" 为已设防 */
    public String GS;
    /** ACC 状态，1 为点火 */
    public int AS;

    /** 纬度 */
    public double LA;
    /** 经度 */
    public double LO;
    /** 坐标类型 */
    public int CA;
    /** 方向（度） */
    public int DI;
    /** 速度 km/h */
    public double SP;
    /** 定位时间 yyyy-MM-dd HH:mm:ss */
    public String LT;
    /** 最后通讯时间 */
    public String LCT;
    /** 定位方式：1/2/3/16/32 卫星，4 基站，8/12 WiFi */
    public int LOT;
    /** 信号 0-31 */
    public int GSM;
    /** 电量 % */
    public int PR;

    /** 步数 */
    public int WA;
    /** 穿戴状态：2 充电，1 穿戴，其他未穿戴 */
    public int WS;
    /** 体温 ℃ */
    public double BT;
    /** 心率 bpm */
    public double HR;
    /** 血压 "收缩压/舒张压" */
    public String BP;
    /** 血氧 % */
    public double BO;
    /** 呼吸频率 cpm */
    public double RR;
    /** 咳嗽次数 */
    public int CO;

    /** 附加信息，设备卡片上显示前三项 */
    public List<ExtraDataBean> ExtraData;

    // 客户端状态
    /** 底部功能菜单 */
    public List<Menu> menu;
    /** 设备围栏 */
    public FenceBean deviceFence;
    /** 新消息数 */
    public int newMsgCount;
    /** 解析出的地址 */
    public String address;
    /** 地图上是否选中 */
    public boolean isSelected;

    public Device() {
    }

    public Device(long II) {
        this.II = II;
    }

    /**
     * 复制服务器返回的实时字段；客户端状态（menu、deviceFence、newMsgCount、address、isSelected）保持不变
     */
    public void copyDevice(Device d) {
        if (d == null) {
            return;
        }
        II = d.II;
        TN = d.TN;
        Icon = d.Icon;
        HPU = d.HPU;
        IC = d.IC;
        TTC = d.TTC;
        IID = d.IID;
        TMB = d.TMB;
        IR = d.IR;
        RS = d.RS;
        RSD = d.RSD;
        MD = d.MD;
        MV = d.MV;
        GS = d.GS;
        AS = d.AS;
        LA = d.LA;
        LO = d.LO;
        CA = d.CA;
        DI = d.DI;
        SP = d.SP;
        LT = d.LT;
        LCT = d.LCT;
        LOT = d.LOT;
        GSM = d.GSM;
        PR = d.PR;
        WA = d.WA;
        WS = d.WS;
        BT = d.BT;
        HR = d.HR;
        BP = d.BP;
        BO = d.BO;
        RR = d.RR;
        CO = d.CO;
        ExtraData = d.ExtraData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return GSON.fromJson(in.readString(), Device.class);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
