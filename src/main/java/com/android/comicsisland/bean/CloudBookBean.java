/*
 * Holds a cloud bookshelf entry's book id, upload time and chapter number as strings, and passes
 * them between Android components through a Parcel.
 */
package com.android.comicsisland.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云图书架 所有的json 关键字段
 */
public class CloudBookBean implements Parcelable{
    public String bigbookid;
    public String uploadtime;
    public String partnum;

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing one order
     * without the other mixes up the fields.
     */
    protected CloudBookBean(Parcel in) {
        bigbookid = in.readString();
        uploadtime = in.readString();
        partnum = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bigbookid);
        dest.writeString(uploadtime);
        dest.writeString(partnum);
    }

    /**
     * Instances are rebuilt from a Parcel here, since the only constructor takes a Parcel.
     */
    public static final Creator<CloudBookBean> CREATOR = new Creator<CloudBookBean>() {
        @Override
        public CloudBookBean createFromParcel(Parcel in) {
            return new CloudBookBean(in);
        }

        @Override
        public CloudBookBean[] newArray(int size) {
            return new CloudBookBean[size];
        }
    };
}
