/*
 * Holds one novel's book data as public fields and moves it between components as a Parcelable or
 * Serializable. Three helpers read the charge model from uat by comparing it with the CHARGE_*
 * strings, and three flag checks compare a field's string form with "0" or "1". The copy
 * constructor and clone() build an independent object. updateSelf overwrites an existing one in
 * place, so code holding that reference sees the new values.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class StoryBean implements Parcelable, Serializable {
    /**
     * Possible values of uat, read by the isBookPayModel, isChapterPayModel and isFontSizePayModel
     * checks.
     */
    public static final String CHARGE_BOOK = "book";
    public static final String CHARGE_CHAPTER = "chapter";
    public static final String CHARGE_FONTSIZE = "kilochar";

    public String bid;
    public String bn;
    public String au;
    public String es;
    // 全本字数
    public int ws;
    //  书籍状态 1-完结 0-连载
    public int bs;
    public String fm;
    // 章节id
    public int chid;
    public String chn;
    public String bt;
    public boolean isc;
    public boolean isor;
    public String vlut; // 最后更新时间
    public String sm;
    public String bton;//书籍类型id
    public int lvct;
    public int ivippay;
    public int iamtpay;
    public String uat;//"book" "kilochar" "chapter";
    public int ut; // 1是需要更新 0反之
    public int dpot; // 1-v卷 0-单行本
    public int ibvo;
    public String dput;
    /**
     * dput 的变化时间
     */
    public String max_order_filename;
    public String readTime;//阅读时间戳

    public int read_vid;
    public String read_vn;
    public int read_oid;

    public StoryBean() {
    }

    /**
     * Copies every field, including the read_ position fields and readTime; clone() is built on
     * this constructor.
     */
    public StoryBean(StoryBean storyBean) {
        bid = storyBean.bid;
        bn = storyBean.bn;
        au = storyBean.au;
        es = storyBean.es;
        ws = storyBean.ws;
        bs = storyBean.bs;
        fm = storyBean.fm;
        chid = storyBean.chid;
        chn = storyBean.chn;
        bt = storyBean.bt;
        isc = storyBean.isc;
        isor = storyBean.isor;
        vlut = storyBean.vlut;
        sm = storyBean.sm;
        bton = storyBean.bton;
        lvct = storyBean.lvct;
        ivippay = storyBean.ivippay;
        iamtpay = storyBean.iamtpay;
        uat = storyBean.uat;
        ut = storyBean.ut;
        dpot = storyBean.dpot;
        ibvo = storyBean.ibvo;
        dput = storyBean.dput;
        max_order_filename = storyBean.max_order_filename;
        read_vid = storyBean.read_vid;
        read_vn = storyBean.read_vn;
        read_oid = storyBean.read_oid;
        readTime = storyBean.readTime;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them. Booleans travel as one
     * byte each, and any nonzero byte reads back as true.
     */
    protected StoryBean(Parcel in) {
        bid = in.readString();
        bn = in.readString();
        au = in.readString();
        es = in.readString();
        ws = in.readInt();
        bs = in.readInt();
        fm = in.readString();
        chid = in.readInt();
        chn = in.readString();
        bt = in.readString();
        isc = in.readByte() != 0;
        isor = in.readByte() != 0;
        vlut = in.readString();
        sm = in.readString();
        bton = in.readString();
        lvct = in.readInt();
        ivippay = in.readInt();
        iamtpay = in.readInt();
        uat = in.readString();
        ut = in.readInt();
        dpot = in.readInt();
        ibvo = in.readInt();
        dput = in.readString();
        max_order_filename = in.readString();
        read_vid = in.readInt();
        read_vn = in.readString();
        read_oid = in.readInt();
        readTime = in.readString();
    }

    public static final Creator<StoryBean> CREATOR = new Creator<StoryBean>() {
        @Override
        public StoryBean createFromParcel(Parcel in) {
            return new StoryBean(in);
        }

        @Override
        public StoryBean[] newArray(int size) {
            return new StoryBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field. A new field has to be added
     * at the same position in both, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bid);
        dest.writeString(bn);
        dest.writeString(au);
        dest.writeString(es);
        dest.writeInt(ws);
        dest.writeInt(bs);
        dest.writeString(fm);
        dest.writeInt(chid);
        dest.writeString(chn);
        dest.writeString(bt);
        dest.writeByte((byte) (isc ? 1 : 0));
        dest.writeByte((byte) (isor ? 1 : 0));
        dest.writeString(vlut);
        dest.writeString(sm);
        dest.writeString(bton);
        dest.writeInt(lvct);
        dest.writeInt(ivippay);
        dest.writeInt(iamtpay);
        dest.writeString(uat);
        dest.writeInt(ut);
        dest.writeInt(dpot);
        dest.writeInt(ibvo);
        dest.writeString(dput);
        dest.writeString(max_order_filename);
        dest.writeInt(read_vid);
        dest.writeString(read_vn);
        dest.writeInt(read_oid);
        dest.writeString(readTime);
    }

    public boolean isFontSizePayModel() {
        return CHARGE_FONTSIZE.equals(uat);
    }

    public boolean isChapterPayModel() {
        return CHARGE_CHAPTER.equals(uat);
    }

    public boolean isBookPayModel() {
        return CHARGE_BOOK.equals(uat);
    }

    public boolean isFree() {
        return TextUtils.equals("0", String.valueOf(isc));
    }

    /**
     * True only when ivippay is 0.
     */
    public boolean isVipFree() {
        return TextUtils.equals("0", String.valueOf(ivippay));
    }

    /**
     * True for any iamtpay value except 1.
     */
    public boolean isSupportAwardCoin() {
        return !TextUtils.equals("1", String.valueOf(iamtpay));
    }

    @Override
    public StoryBean clone() {
        return new StoryBean(this);
    }

    /**
     * Overwrites this instance's fields with those of storyBean, keeping this object's identity.
     * read_vid, read_vn and read_oid are not copied, so this instance keeps its own values for
     * them.
     */
    public void updateSelf(StoryBean storyBean) {
        bid = storyBean.bid;
        bn = storyBean.bn;
        au = storyBean.au;
        es = storyBean.es;
        ws = storyBean.ws;
        bs = storyBean.bs;
        fm = storyBean.fm;
        chid = storyBean.chid;
        chn = storyBean.chn;
        bt = storyBean.bt;
        isc = storyBean.isc;
        isor = storyBean.isor;
        vlut = storyBean.vlut;
        sm = storyBean.sm;
        bton = storyBean.bton;
        lvct = storyBean.lvct;
        ivippay = storyBean.ivippay;
        iamtpay = storyBean.iamtpay;
        uat = storyBean.uat;
        ut = storyBean.ut;
        dpot = storyBean.dpot;
        ibvo = storyBean.ibvo;
        dput = storyBean.dput;
        max_order_filename = storyBean.max_order_filename;
        readTime = storyBean.readTime;
    }
}
