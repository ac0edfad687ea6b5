/*
 * Carries one comic part between Android components as a Parcelable. writeToParcel writes the
 * fourteen strings and then isCheck in a fixed order, and CREATOR reads them back in that same
 * order. Because the parcel has no field names, the two sequences must stay in step.
 */
package com.android.comicsisland.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chapter ("part") of a comic: its ids, number, name, size, source addresses and the price and
 * purchase state the reader checks before opening it.
 */
public class PartInfoBean implements Parcelable {
	private String part_id;
	private String name;
	private String partnumber;
	private String part_num;
	private String partsize;
	private String sourceparturl;
	private String msourceparturl;
	private String totalpage;
	public String bookId;
	public String buy;
	public String currentprice;
	public String sourceprice;
	public String monthtype;
	public String islimited;
	/**
	 * Goes into the parcel as an int: 1 for true and 0 for false.
	 */
	public boolean isCheck;

	/**
	 * CREATOR needs this empty constructor so it can build an instance and then set each private
	 * field directly.
	 */
	public PartInfoBean() {
	}

	public String getPart_id() {
		return part_id;
	}

	public void setPart_id(String part_id) {
		this.part_id = part_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPartnumber() {
		return partnumber;
	}

	public void setPartnumber(String partnumber) {
		this.partnumber = partnumber;
	}

	public String getPart_num() {
		return part_num;
	}

	public void setPart_num(String part_num) {
		this.part_num = part_num;
	}

	public String getPartsize() {
		return partsize;
	}

	public void setPartsize(String partsize) {
		this.partsize = partsize;
	}

	public String getSourceparturl() {
		return sourceparturl;
	}

	/**
	 * sourceparturl, msourceparturl and totalpage have getters but no setters, so from outside the
	 * class only the parcel route or direct field access can fill them.
	 */
	public String getMsourceparturl() {
		return msourceparturl;
	}

	public String getTotalpage() {
		return totalpage;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order here must match createFromParcel line for line. A field added or moved on only
		// one side shifts every later read, so for example name would then land in partnumber.
		parcel.writeString(part_id);
		parcel.writeString(name);
		parcel.writeString(partnumber);
		parcel.writeString(part_num);
		parcel.writeString(partsize);
		parcel.writeString(sourceparturl);
		parcel.writeString(msourceparturl);
		parcel.writeString(totalpage);
		parcel.writeString(bookId);
		parcel.writeString(buy);
		parcel.writeString(currentprice);
		parcel.writeString(sourceprice);
		parcel.writeString(monthtype);
		parcel.writeString(islimited);
		// When read back, only 1 gives true. A stored 0, or any other int, reads as false.
		parcel.writeInt(isCheck ? 1 : 0);
	}

	public static final Parcelable.Creator<PartInfoBean> CREATOR = new Parcelable.Creator<PartInfoBean>() {
		public PartInfoBean createFromParcel(Parcel in) {
			PartInfoBean bean = new PartInfoBean();
			bean.part_id = in.readString();
			bean.name = in.readString();
			bean.partnumber = in.readString();
			bean.part_num = in.readString();
			bean.partsize = in.readString();
			bean.sourceparturl = in.readString();
			bean.msourceparturl = in.readString();
			bean.totalpage = in.readString();
			bean.bookId = in.readString();
			bean.buy = in.readString();
			bean.currentprice = in.readString();
			bean.sourceprice = in.readString();
			bean.monthtype = in.readString();
			bean.islimited = in.readString();
			bean.isCheck = in.readInt() == 1;
			return bean;
		}

		// Returns an array of the given size whose slots are all null, as Parcelable array reading
		// expects.
		public PartInfoBean[] newArray(int size) {
			return new PartInfoBean[size];
		}
	};
}
