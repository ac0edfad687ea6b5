/*
 * Holds a balance record as five strings plus two string lists, and carries it between components
 * as a Parcelable. writeToParcel and the Parcel constructor handle the same seven fields in the
 * same order, and CREATOR rebuilds objects through that constructor.
 */
package com.android.comicsisland.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额対象
 * 
 * 
 */

public class BalanceEntity implements Parcelable {
    public String amount; // 总余额

    public String present;// 赠送点数

    public String monthly;// 月票
    
    public String remark;//描述信息

    public String key;

    public List<String> tagList = new ArrayList<String>();// 适用漫画标签

    public List<String> bookIds = new ArrayList<String>();// 适用漫画id

    public BalanceEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side alone
     * shifts every later value.
     */
    public BalanceEntity(Parcel in) {
        amount = in.readString();
        present = in.readString();
        monthly = in.readString();
        remark=in.readString();
        key = in.readString();
        // readList appends into the lists the field initializers already made empty, so a
        // parcelled list of two tags gives a tagList of size two.
        in.readList(tagList, BalanceEntity.class.getClassLoader());
        in.readList(bookIds, BalanceEntity.class.getClassLoader());
    }

    /**
     * remark stays null and both lists stay empty here.
     */
    public BalanceEntity(String amount, String present, String monthly, String key) {
        this.amount = amount;
        this.present = present;
        this.monthly = monthly;
        this.key = key;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel format; a new field must go at the same position in the
        // Parcel constructor, or later fields read the wrong values.
        dest.writeString(amount);
        dest.writeString(present);
        dest.writeString(monthly);
        dest.writeString(remark);
        dest.writeString(key);
        dest.writeList(tagList);
        dest.writeList(bookIds);
    }

    /**
     * Declared with the raw Creator type, so the overrides return Object and Object[]; the array
     * made is still a BalanceEntity[].
     */
    public static final Parcelable.Creator<BalanceEntity> CREATOR = new Creator() {
        @Override
        public Object[] newArray(int size) {
            return new BalanceEntity[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return new BalanceEntity(source);
        }
    };
}
