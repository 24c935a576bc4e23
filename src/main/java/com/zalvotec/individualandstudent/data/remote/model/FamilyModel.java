/*
 * Holds one family member as public fields that Gson fills from server replies. Parceling writes
 * the whole object as one JSON string and CREATOR reads it back with the same Gson. A new public
 * field therefore travels through a Parcel with no change here, while static fields are skipped by
 * Gson.
 */
package com.zalvotec.individualandstudent.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 设备的家庭成员（监护人），Sort 为 1 的是主监护人。
 * 经 Intent 传递：Serializable 与 Parcelable（整体以 JSON 写入 Parcel）两种读法都可用。
 */
public class FamilyModel implements Serializable, Parcelable {
    private static final Gson GSON = new Gson();

    /** 成员账号 id */
    public long UserId;
    public String UserAccount;
    /** 昵称 */
    public String Name;
    /** 电话号码 */
    public String Tel;
    /** 与设备使用者的关系 */
    public String Relation;
    /** 短号 */
    public String ShortNum;
    /** 排序，1 为主监护人 */
    public int Sort;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FamilyModel> CREATOR = new Creator<FamilyModel>() {
        @Override
        public FamilyModel createFromParcel(Parcel in) {
            return GSON.fromJson(in.readString(), FamilyModel.class);
        }

        @Override
        public FamilyModel[] newArray(int size) {
            return new FamilyModel[size];
        }
    };
}
