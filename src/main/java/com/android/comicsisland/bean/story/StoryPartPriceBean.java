/*
 * Holds one chapter's price entry as five public strings and passes it through a Parcel, reading
 * in the same order it writes. The only constructor takes a Parcel, so outside this package and
 * its subclasses, instances come from CREATOR.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description   : 章节价格
 * PackageName   : com.android.comicsisland.bean.story
 */
public class StoryPartPriceBean implements Parcelable {

    public String cid;
    public String coid;
    public String cname;
    public String price;
    public String file;

    /**
     * Field order must match writeToParcel (cid, coid, cname, price, file). Otherwise values land
     * in the wrong fields.
     */
    protected StoryPartPriceBean(Parcel in) {
        cid = in.readString();
        coid = in.readString();
        cname = in.readString();
        price = in.readString();
        file = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(coid);
        dest.writeString(cname);
        dest.writeString(price);
        dest.writeString(file);
    }

    /**
     * StoryPayResultBean's readList locates this CREATOR through the class loader it passes in, in
     * order to rebuild each entry in its parts list.
     */
    public static final Creator<StoryPartPriceBean> CREATOR = new Creator<StoryPartPriceBean>() {
        @Override
        public StoryPartPriceBean createFromParcel(Parcel in) {
            return new StoryPartPriceBean(in);
        }

        @Override
        public StoryPartPriceBean[] newArray(int size) {
            return new StoryPartPriceBean[size];
        }
    };
}
