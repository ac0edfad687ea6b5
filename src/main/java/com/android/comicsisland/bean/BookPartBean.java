/*
 * Holds a comic's chapter list and chapter metadata from the detail endpoint and moves them
 * between Android components as a Parcelable.
 */
package com.android.comicsisland.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *
 * 详情漫画接口部分 bean 对象
 */
public class BookPartBean implements Parcelable {
	public List<PartInfoBean> bookPartList;
	public String totalpart;// 总话数
	public String sizetype;

	public String sourceid; //奇异接口
	public boolean isDesc;

    public String partnercomicid;
    public String partVersion; //章节数据版本
	public String viewtype;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeList(bookPartList);
		parcel.writeString(totalpart);
		parcel.writeString(sizetype);
        parcel.writeString(sourceid);
        parcel.writeString(partnercomicid);
        parcel.writeString(partVersion);
		parcel.writeString(viewtype);
	}

	public static final Parcelable.Creator<BookPartBean> CREATOR = new Parcelable.Creator<BookPartBean>() {
        public BookPartBean createFromParcel(Parcel in) {
            // Builds the bean with the default constructor and then fills the public fields one by
            // one.
            BookPartBean bean = new BookPartBean();
            // readArrayList needs PartInfoBean's class loader to rebuild the list elements written
            // by writeList.
            bean.bookPartList = in.readArrayList(PartInfoBean.class.getClassLoader());
            bean.totalpart = in.readString();
            bean.sizetype = in.readString();
            bean.sourceid = in.readString();
            bean.partnercomicid = in.readString();
            bean.partVersion = in.readString();
            bean.viewtype = in.readString();
            return bean;
        }

        public BookPartBean[] newArray(int size) {
            return new BookPartBean[size];
        }
    };
}
