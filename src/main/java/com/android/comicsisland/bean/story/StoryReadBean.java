/*
 * Holds one work's chapter listing for the reader: work and chapter ids, name, sort number, the
 * story and user account objects, and the StoryPartBean chapters with their purchase state. It
 * passes through a Parcel with the two objects Java-serialized and the chapter list written last.
 */
package com.android.comicsisland.bean.story;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.comicsisland.bean.UserAccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description   :漫画小说月票支持书籍章节详情列表，用于解析一本小说的多个章节及购买状态等
 * PackageName   : com.android.comicsisland.bean.story
 */
public class StoryReadBean implements Parcelable {

    public String bid;
    public String bn;
    public String cid;
    /**
     * Not written to or read from the Parcel, so after a round trip it is always false.
     */
    public boolean hasPay;
    public int oid;
    public StoryBean story;
    public UserAccountBean userAccount;

    public List<StoryPartBean> partList = new ArrayList<>();

    public StoryReadBean() {
    }

    protected StoryReadBean(Parcel in) {
        bid = in.readString();
        bn = in.readString();
        cid = in.readString();
        oid = in.readInt();
        // story and userAccount go through Java serialization. They must be read in the same order
        // writeToParcel writes them, or the casts fail.
        story = (StoryBean) in.readSerializable();
        userAccount = (UserAccountBean) in.readSerializable();
        // Appends into the list created at declaration. StoryPartBean's class loader lets each
        // chapter be rebuilt through its CREATOR.
        in.readList(partList, StoryPartBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bid);
        dest.writeString(bn);
        dest.writeString(cid);
        dest.writeInt(oid);
        dest.writeSerializable(story);
        dest.writeSerializable(userAccount);
        dest.writeList(partList);
    }

    public static final Creator<StoryReadBean> CREATOR = new Creator<StoryReadBean>() {
        @Override
        public StoryReadBean createFromParcel(Parcel in) {
            return new StoryReadBean(in);
        }

        @Override
        public StoryReadBean[] newArray(int size) {
            return new StoryReadBean[size];
        }
    };
}
