/*
 * Holds one app function entry so it can be sorted by FNO and passed between Android components in
 * a Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR connects the two.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class AppFunModel implements Parcelable, Comparable<AppFunModel> {
    public int Id;
    public int FNO; /* 序号  */
    public String FC; /* 功能代码: 目前是URL标识 */
    public String FN; /* 功能名称 */
    public String FU; /* 功能的Url */
    public String FIU1; /* 功能图标(未选中状态) */
    public String FIU2; /*功能图标(选中状态) */

    /**
     * This is a UI selection flag that the grid adapters toggle. It travels through the Parcel as
     * a single byte.
     */
    public boolean isSelected;

    /**
     * Id and FNO stay 0 here, and FU, FIU1 and FIU2 stay null.
     */
    public AppFunModel(String FC, String FN) {
        this.FC = FC;
        this.FN = FN;
    }

    /**
     * The read order must match writeToParcel field for field, so a new field has to be added to
     * both in the same position.
     */
    protected AppFunModel(Parcel in) {
        Id = in.readInt();
        FNO = in.readInt();
        FC = in.readString();
        FN = in.readString();
        FU = in.readString();
        FIU1 = in.readString();
        FIU2 = in.readString();
        // Any nonzero byte reads back as true.
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeInt(FNO);
        dest.writeString(FC);
        dest.writeString(FN);
        dest.writeString(FU);
        dest.writeString(FIU1);
        dest.writeString(FIU2);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppFunModel> CREATOR = new Creator<AppFunModel>() {
        @Override
        public AppFunModel createFromParcel(Parcel in) {
            return new AppFunModel(in);
        }

        @Override
        public AppFunModel[] newArray(int size) {
            return new AppFunModel[size];
        }
    };

    @Override
    public int compareTo(@NonNull AppFunModel another) {
        // Sorts ascending by FNO. For example, FNO 3 against FNO 5 gives -2, so the item with 3
        // comes first.
        return this.FNO - another.FNO;
    }
}
