/*
 * Carries the result of a chapter payment through a Parcel: amount, bonus, monthly flag, work id
 * and the list of priced chapters. Strings are written first and the list last, and the Parcel
 * constructor reads them back in that same order.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Description   : 章节支付结果
 * PackageName   : com.android.comicsisland.bean.story
 */
public class StoryPayResultBean implements Parcelable {

    public String amount;
    public String present;
    public String ismonthly;
    public String bid;

    /**
     * Created empty up front because readList in the Parcel constructor appends into an existing
     * list rather than creating one.
     */
    public List<StoryPartPriceBean> parts = new ArrayList<>();

    public StoryPayResultBean() {
    }

    protected StoryPayResultBean(Parcel in) {
        amount = in.readString();
        present = in.readString();
        ismonthly = in.readString();
        bid = in.readString();
        // Appends the unparcelled entries into parts. StoryPartPriceBean's class loader is passed
        // so each entry can be rebuilt through that class's CREATOR.
        in.readList(parts, StoryPartPriceBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(present);
        dest.writeString(ismonthly);
        dest.writeString(bid);
        // writeList writes each element with writeValue, so every entry must be parcelable.
        // StoryPartPriceBean entries qualify.
        dest.writeList(parts);
    }

    public static final Creator<StoryPayResultBean> CREATOR = new Creator<StoryPayResultBean>() {
        @Override
        public StoryPayResultBean createFromParcel(Parcel in) {
            return new StoryPayResultBean(in);
        }

        @Override
        public StoryPayResultBean[] newArray(int size) {
            return new StoryPayResultBean[size];
        }
    };
}
