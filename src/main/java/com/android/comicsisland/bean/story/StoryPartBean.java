/*
 * Holds one chapter record of a paid story (ids, sort order, word count, size, trial and payment
 * flags) and carries it between Android components as a Parcelable. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so any field added, removed or reordered
 * must change both in step. The copy constructor and clone build a field-by-field copy, and the
 * String fields share references, which is harmless because Java strings are immutable. isFree,
 * isVipFree, isSupportAwardCoin and hasPay turn the raw int or string flags into booleans for
 * callers.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Description   : 漫画小说月票支持书籍章节详情，用于解析一个章节
 * PackageName   : com.android.comicsisland.bean.story
 */
public class StoryPartBean implements Parcelable {
    public static final int PAGE_SIZE = 200;//默认分页大小
    private int vid;            //章节id
    private int bid;            //漫画id
    private String vn;          //漫画名字
    private int oid;            //排序号
    private int ws;            //字数
    private long bs;            //漫画章节大小
    /**
     * isFree treats only 0 as free, so any other value, not just 1, counts as needing payment.
     */
    private int isc;            //是否免费试读,1:不免费，0:免费
    private String ext;         //后缀
    private String status;      //目前状态
    private String update_user; //更新人
    private String creation_user;//创建人
    private String bvt;         //标题
    private String fn;          //原图文件
    private String da;          //最后修改时间
    /**
     * Kept as a String, so isVipFree compares text rather than numbers.
     */
    private String ivippay;     //是否VIP,0:vip免费，1：vip付费，2：没有VIP身份不可拆分收费
    private String iamtpay;     //0:金币支持；1：书币支持；2：都不支持
    /**
     * hasPay() treats only the value 1 as paid, so 0 or any other value reads as unpaid.
     */
    private int hasPay;         //1已付费 0未付费

    public StoryPartBean() {
    }

    /**
     * Copies every field through the getters, so a null argument throws NullPointerException. The
     * result is a shallow copy.
     */
    public StoryPartBean(StoryPartBean other) {
        this.vid = other.getVid();
        this.bid = other.getBid();
        this.vn = other.getVn();
        this.oid = other.getOid();
        this.ws = other.getWs();
        this.bs = other.getBs();
        this.isc = other.getIsc();
        this.ext = other.getExt();
        this.status = other.getStatus();
        this.update_user = other.getUpdate_user();
        this.creation_user = other.getCreation_user();
        this.bvt = other.getBvt();
        this.fn = other.getFn();
        this.da = other.getDa();
        this.ivippay = other.getIvippay();
        this.iamtpay = other.getIamtpay();
        this.hasPay = other.getHasPay();
    }

    /**
     * The read order here (int, int, String, int, int, long, int, then nine Strings, then int)
     * must match writeToParcel exactly. Reading one field out of order shifts every later value
     * into the wrong field.
     */
    protected StoryPartBean(Parcel in) {
        vid = in.readInt();
        bid = in.readInt();
        vn = in.readString();
        oid = in.readInt();
        ws = in.readInt();
        bs = in.readLong();
        isc = in.readInt();
        ext = in.readString();
        status = in.readString();
        update_user = in.readString();
        creation_user = in.readString();
        bvt = in.readString();
        fn = in.readString();
        da = in.readString();
        ivippay = in.readString();
        iamtpay = in.readString();
        hasPay = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // bs is written with writeLong to match readLong in the Parcel constructor. Mixing an int
        // write with a long read would misalign everything after it.
        dest.writeInt(vid);
        dest.writeInt(bid);
        dest.writeString(vn);
        dest.writeInt(oid);
        dest.writeInt(ws);
        dest.writeLong(bs);
        dest.writeInt(isc);
        dest.writeString(ext);
        dest.writeString(status);
        dest.writeString(update_user);
        dest.writeString(creation_user);
        dest.writeString(bvt);
        dest.writeString(fn);
        dest.writeString(da);
        dest.writeString(ivippay);
        dest.writeString(iamtpay);
        dest.writeInt(hasPay);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The Parcelable framework looks up this static field by name to rebuild instances from a
     * Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<StoryPartBean> CREATOR = new Creator<StoryPartBean>() {
        @Override
        public StoryPartBean createFromParcel(Parcel in) {
            return new StoryPartBean(in);
        }

        @Override
        public StoryPartBean[] newArray(int size) {
            return new StoryPartBean[size];
        }
    };

    /**
     * 对象复制
     *
     * @return new StoryPartBean
     */
    @Override
    public StoryPartBean clone() {
        // Delegates to the copy constructor instead of super.clone, so the class does not need to
        // implement Cloneable and no CloneNotSupportedException can arise.
        return new StoryPartBean(this);
    }

    /**
     * 章节ID
     *
     * @return
     */
    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    /**
     * 漫画ID
     *
     * @return
     */
    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    /**
     * 漫画名字
     *
     * @return
     */
    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    /**
     * 排序编号
     *
     * @return
     */
    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    /**
     * 字数
     *
     * @return
     */
    public int getWs() {
        return ws;
    }

    public void setWs(int ws) {
        this.ws = ws;
    }

    /**
     * 漫画章节大小
     *
     * @return
     */
    public long getBs() {
        return bs;
    }

    public void setBs(long bs) {
        this.bs = bs;
    }

    /**
     * 是否可试看
     *
     * @return
     */
    public int getIsc() {
        return isc;
    }

    public void setIsc(int isc) {
        this.isc = isc;
    }

    /**
     * 后缀
     *
     * @return
     */
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * 目前状态
     *
     * @return
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 最后修改人
     *
     * @return
     */
    public String getUpdate_user() {
        return update_user;
    }

    public void setUpdate_user(String update_user) {
        this.update_user = update_user;
    }

    /**
     * 创建人
     *
     * @return
     */
    public String getCreation_user() {
        return creation_user;
    }

    public void setCreation_user(String creation_user) {
        this.creation_user = creation_user;
    }

    /**
     * 标题
     *
     * @return
     */
    public String getBvt() {
        return bvt;
    }

    public void setBvt(String bvt) {
        this.bvt = bvt;
    }

    /**
     * 原图文件
     *
     * @return
     */
    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    /**
     * 最后修改时间
     *
     * @return
     */
    public String getDa() {
        return da;
    }

    public void setDa(String da) {
        this.da = da;
    }

    /**
     * 是否VIP免费阅读
     * 0：vip免费；1：vip付费；2：没有VIP身份不可拆分收费
     *
     * @return
     */
    public String getIvippay() {
        return ivippay;
    }

    public void setIvippay(String ivippay) {
        this.ivippay = ivippay;
    }

    /**
     * 支付方式支持
     * 0：金币支持；1：书币支持；2：都不支持
     *
     * @return
     */
    public String getIamtpay() {
        return iamtpay;
    }

    public void setIamtpay(String iamtpay) {
        this.iamtpay = iamtpay;
    }

    /**
     * 是否需要付费
     *
     * @return true 免费
     */
    public boolean isFree() {
        // Converts the int to text before comparing, which gives the same result as isc == 0. For
        // example, isc 1 becomes "1", so the method returns false.
        return TextUtils.equals("0", String.valueOf(isc));
    }

    /**
     * 是否需要用VIP特权，免费看
     *
     * @return true 不需要
     */
    public boolean isVipFree() {
        // ivippay is already a String. When it is null, String.valueOf returns "null", so a
        // missing value yields false, not VIP-free.
        return TextUtils.equals("0", String.valueOf(ivippay));
    }

    /**
     * 是否不支持书币支付
     *
     * @return true 不支持
     */
    public boolean isSupportAwardCoin() {
        // Returns true for every value except exactly "1". So "0", "2" and a null field (which
        // becomes "null") all return true.
        return !TextUtils.equals("1", String.valueOf(iamtpay));
    }

    public int getHasPay() {
        return hasPay;
    }

    public void setHasPay(int hasPay) {
        this.hasPay = hasPay;
    }

    public boolean hasPay() {
        return this.hasPay == 1;
    }
}
