/*
 * Bundles the data sent to the server for a chapter purchase: the work id and name, one chapter
 * bean or a list of chapter ids with its count, and the amount, bonus, monthly flag and charge
 * type. All fields are public and travel through a Parcel in one fixed order, with the two
 * booleans encoded as ints.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Description   :章节支付版本服务器交互传单
 * PackageName   : com.android.comicsisland.bean.story
 */
public class StoryPartPayBean implements Parcelable{

    public String bid;//作品ID，
    public String bn;//作品名字，
    public StoryPartBean partBean;

    public List<String> partIds;//多个章节ID
    /**
     * Set separately from partIds and never derived from it here, so callers must keep it equal to
     * the list's size themselves.
     */
    public int partIdsSize;//章节ID数量

    public String amount;// 支付金额
    public String present;// 赠送金币数量
    public String ismonthly;// 是否包月用户
    public String chargetype;// 支付方式

    /**
     * These defaults apply only to objects built with the no-arg constructor. The Parcel
     * constructor overwrites both with the values it reads.
     */
    public boolean isSupportAuto = true;
    public boolean verifyBalance = false;

    public StoryPartPayBean() {
    }

    protected StoryPartPayBean(Parcel in) {
        bid = in.readString();
        bn = in.readString();
        // Uses StoryPartBean's class loader so its CREATOR can be found. A partBean written as
        // null is read back as null.
        partBean = in.readParcelable(StoryPartBean.class.getClassLoader());
        // Returns null when a null list was written, so partIds can be null after unparcelling.
        partIds = in.createStringArrayList();
        partIdsSize = in.readInt();
        amount = in.readString();
        present = in.readString();
        ismonthly = in.readString();
        chargetype = in.readString();
        // Booleans are decoded from the 1/0 ints that writeToParcel writes. Any value other than 1
        // becomes false.
        isSupportAuto = in.readInt() == 1;
        verifyBalance = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bid);
        dest.writeString(bn);
        dest.writeParcelable(partBean, flags);
        dest.writeStringList(partIds);
        dest.writeInt(partIdsSize);
        dest.writeString(amount);
        dest.writeString(present);
        dest.writeString(ismonthly);
        dest.writeString(chargetype);
        dest.writeInt(isSupportAuto ? 1 : 0);
        dest.writeInt(verifyBalance ? 1 : 0);
    }

    public static final Creator<StoryPartPayBean> CREATOR = new Creator<StoryPartPayBean>() {
        @Override
        public StoryPartPayBean createFromParcel(Parcel in) {
            return new StoryPartPayBean(in);
        }

        @Override
        public StoryPartPayBean[] newArray(int size) {
            return new StoryPartPayBean[size];
        }
    };
}
