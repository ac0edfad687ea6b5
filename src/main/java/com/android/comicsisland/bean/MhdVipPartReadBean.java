/*
 * Parcelable reading state for a paid chapter, carrying the chapter list, price, purchase type and
 * membership display flags between Android components. Fields are filled either by the long
 * constructor or from a Parcel. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, because a Parcel stores values by position, with no names. CREATOR is
 * the entry point Android uses to rebuild instances.
 */
package com.android.comicsisland.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MhdVipPartReadBean implements Parcelable {
    public String booklevel;//会员境界
    public boolean showvip; //充值显示
    /**
     * Starts as an empty list, so the Parcel constructor can append to it and a
     * default-constructed object never holds a null list.
     */
    public List<MhdPartBean> partlist = new ArrayList<>();//章节;PartInfo;

    public String title;//章节标题
    public String info;//更新结束,各种状态  如果章节loading返回loading
    public String partPrice;//章节价格
    public String over;//连载结束，各种状态 如果章节loading返回loading
    public String presenter; //进度\昨日\最新章节易读
    public String bookid;//bookid
    public String partid;//章节id
    public String buytype;//购买标志，-1为连载 1为已购买 2为原价购买 4为逗券购买5为VIP购买
    public String sourceprice;//章节原价
    public String waitTime;//章节等待时间
    public boolean closewait = false;//章节等待是否关闭
    public String monthtype;//包月 0是否包月  1：包月可购买
    public String bigbookid;//垂直阅读ID
    public String chargetype; //收费类型 2限免3阅读卡
    public String bigBookName;//大书名
    public String storeBookId;//书架书籍id
    public String  nodiscount; //5为VIP购买时 其值等于0表示当前不享受vip折扣，为1时表示可以享受折扣

    public MhdVipPartReadBean() {
    }

    /**
     * 构造函数
     *
     * @param booklevel 境界
     * @param booksList 章节列表
     */
    public MhdVipPartReadBean(String booklevel, List<MhdPartBean> booksList, String title, String info, String partPrice, String over, String presenter, String bookid, String partid, String buytype,
                              String monthtype, String sourceprice, boolean showvip, String waitTime, String bigbookid, String bigBookName, String storeBookId) {
        // Copies the elements of booksList into this object's own list, so later changes to
        // booksList do not show here; a null booksList throws NullPointerException. chargetype and
        // nodiscount are not parameters, so they stay null, and closewait stays false. The
        // parameter order differs from the field order (monthtype comes before sourceprice), so
        // callers must follow the signature.
        this.booklevel = booklevel;
        this.partlist.addAll(booksList);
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
        this.monthtype = monthtype;////0否   1：包月可购买
        this.bigBookName = bigBookName;
        this.storeBookId = storeBookId;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Each boolean comes back from one
     * byte, and any non-zero byte means true.
     */
    public MhdVipPartReadBean(Parcel in) {
        booklevel = in.readString();
        showvip = in.readByte() != 0;
        // Appends the unparceled chapters to partlist, which is still empty at this point.
        in.readList(partlist, PartInfoBean.class.getClassLoader());
        title = in.readString();
        info = in.readString();
        partPrice = in.readString();
        over = in.readString();
        presenter = in.readString();
        bookid = in.readString();
        partid = in.readString();
        buytype = in.readString();
        sourceprice = in.readString();
        waitTime = in.readString();
        closewait = in.readByte() != 0;
        monthtype = in.readString();
        bigbookid = in.readString();
        chargetype = in.readString();
        bigBookName = in.readString();
        storeBookId = in.readString();
        nodiscount = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(booklevel);
        dest.writeByte((byte) (showvip ? 1 : 0));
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
        dest.writeByte((byte) (closewait ? 1 : 0));
        dest.writeString(monthtype);
        dest.writeString(bigbookid);
        dest.writeString(chargetype);
        dest.writeString(bigBookName);
        dest.writeString(storeBookId);
        dest.writeString(nodiscount);
    }

    /**
     * Required by Parcelable: rebuilds one instance through the Parcel constructor, or allocates
     * an empty array of the requested size.
     */
    public static final Creator<MhdVipPartReadBean> CREATOR = new Creator<MhdVipPartReadBean>() {
        @Override
        public MhdVipPartReadBean createFromParcel(Parcel in) {
            return new MhdVipPartReadBean(in);
        }

        @Override
        public MhdVipPartReadBean[] newArray(int size) {
            return new MhdVipPartReadBean[size];
        }
    };
}
