/*
 * Carries what is needed to show the paid-chapter reading prompt: book level, chapter list,
 * prices, wait time and the book ids. It is Parcelable, so an instance can travel inside a Bundle
 * or Intent. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order. The CREATOR rebuilds the bean by calling that constructor.
 */
package com.android.comicsisland.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VipPartReadBean implements Parcelable {
	public String booklevel;
	public boolean showvip;
	/**
	 * Starts as an empty list so the constructors can add into it rather than replace it.
	 */
	public List<PartInfoBean> partlist = new ArrayList<PartInfoBean>();
	public String title;
	public String info;
	public String partPrice;// 本章价格
	public String over; // 是否完结
	public String presenter;
	public String bookid;
	public String partid;
	public String buytype;
	public String sourceprice;
	public String waitTime;
	/**
	 * Defaults to false; the full constructor does not set it or chargetype.
	 */
	public boolean closewait = false;
	public String monthtype;
	public String bigbookid;
	public String chargetype;
	public String bigBookName;
	
	public VipPartReadBean(){
		
	}

	/**
	 * Copies the elements of the given list into the own list with addAll, so later changes to the
	 * caller's list are not seen here; a null partlist throws NullPointerException.
	 */
	public VipPartReadBean(String booklevel, List<PartInfoBean> partlist, String title, String info,
			String partPrice, String over, String presenter,String bookid,
						   String partid,String buytype,String monthtype,
						   String sourceprice,boolean showvip, String waitTime, String bigbookid,
						   String bigBookName) {
		this.booklevel = booklevel;
		this.partlist.addAll(partlist);
		this.title = title;
		this.info = info;
		this.partPrice = partPrice;
		this.over = over;
		this.presenter = presenter;
		this.bookid = bookid;
		this.partid = partid;
		this.buytype = buytype;
		this.sourceprice = sourceprice;
		this.showvip = showvip;
		this.waitTime = waitTime;
		this.bigbookid = bigbookid;
		this.monthtype = monthtype;
		this.bigBookName = bigBookName;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the bean writes no file descriptors to the parcel.
		return 0;
	}
	/**
	 * Reads the fields in the same order writeToParcel wrote them; adding or moving a field on one
	 * side alone makes every later field read the wrong data.
	 */
	public VipPartReadBean(Parcel source) {
		booklevel = source.readString();
		// A boolean is stored as one byte, and any nonzero byte reads back as true.
		showvip = source.readByte()==0?false:true;
		// readList appends into the list already created at field initialization.
		source.readList(partlist,PartInfoBean.class.getClassLoader());
		title = source.readString();
		info = source.readString();
		partPrice = source.readString();
		over = source.readString();
		presenter = source.readString();
		bookid = source.readString();
		partid = source.readString();
		buytype = source.readString();
		sourceprice = source.readString();
		waitTime = source.readString();
		closewait = source.readByte()==0?false:true;
		monthtype = source.readString();
		bigbookid = source.readString();
		chargetype = source.readString();
		bigBookName = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(booklevel);
		dest.writeByte((byte) (showvip ? 0x01 : 0x00));
		dest.writeList(partlist);
		dest.writeString(title);
		dest.writeString(info);
		dest.writeString(partPrice);
		dest.writeString(over);
		dest.writeString(presenter);
		dest.writeString(bookid);
		dest.writeString(partid);
		dest.writeString(buytype);
		dest.writeString(sourceprice);
		dest.writeString(waitTime);
		// closewait is written as 1 for true and 0 for false, matching how showvip is written.
		dest.writeByte((byte) (!closewait?0x00:0x01));
		dest.writeString(monthtype);
		dest.writeString(bigbookid);
		dest.writeString(chargetype);
		dest.writeString(bigBookName);
	}
	
	
    /**
     * The Parcelable mechanism uses this field to rebuild beans and arrays of beans from a parcel.
     */
    public final static Creator<VipPartReadBean> CREATOR = new Creator<VipPartReadBean>() {
        @Override
        public VipPartReadBean createFromParcel(Parcel parcel) {
            return new VipPartReadBean(parcel);
        }

        @Override
        public VipPartReadBean[] newArray(int i) {
            return new VipPartReadBean[i];
        }
    };

}
