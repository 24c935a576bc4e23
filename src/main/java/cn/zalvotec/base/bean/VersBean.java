/*
 * Version-update record passed between components as a Parcelable.
 */
package cn.zalvotec.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 版本更新信息，经 Intent 传给更新页面
 */
public class VersBean implements Parcelable {
    /** 版本号 */
    public String VerNo;
    /** 更新说明 */
    public String UpdateDesc;
    /** 下载地址：.apk 直接下载，其他地址打开商店/网页 */
    public String LinkAddr;

    public VersBean() {
    }

    /**
     * Reads the three strings in the same order that writeToParcel writes them: VerNo, UpdateDesc,
     * LinkAddr. Changing only one of the two orders would swap field values on the receiving side.
     */
    protected VersBean(Parcel in) {
        VerNo = in.readString();
        UpdateDesc = in.readString();
        LinkAddr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VerNo);
        dest.writeString(UpdateDesc);
        dest.writeString(LinkAddr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VersBean> CREATOR = new Creator<VersBean>() {
        @Override
        public VersBean createFromParcel(Parcel in) {
            return new VersBean(in);
        }

        @Override
        public VersBean[] newArray(int size) {
            return new VersBean[size];
        }
    };
}
