/*
 * Holds one user's profile page data: profile fields, a monthly flag, and three lists of the
 * user's works, collected topics and collected comics. The nested static classes describe the
 * items in two of those lists. Most values are strings, while gender, counts and some flags are
 * int or boolean.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.List;

public class UserTalentInfoBean implements Serializable {

    public String screenname;
    public String profileimageurl;
    public String fanscount;
    public String followcount;
    /**
     * gender is an int here, not a string as in the other fields.
     */
    public int gender;
    public String signature;
    public String backgroundurl;
    public String userlevel;
    public String isfollow;
    public String usertype;
    public boolean ismonthly;
    /**
     * Each list field stays null until it is assigned; no field is given an empty list.
     */
    public List<WorksListBean> workslist;
    public List<RecommendTopicBean> collecttopiclist;
    public List<CollectComiclistBean> collectcomiclist;

    /**
     * One work in the user's list, with view, discussion, reader and collect counts kept as ints.
     */
    public static class WorksListBean implements Serializable {

        public int bigbookview;
        public String bigbook_name;
        public String bigbook_author;
        public int discusscount;
        public String bestdiscuss;
        public String subject_name;
        public String updatedate;
        public String coverurl;
        public String bigcoverurl;
        public String extension;
        public String bigbook_id;
        public String key_name;
        public int monthtype;
        public int readernum;
        public String extensionimage;
        public String bookstore_id;
        public String recommendurl;
        public String lastpartname;
        public int collectcount;
        public int subjectid;
        /**
         * islimited and progresstype are kept as ints.
         */
        public int islimited; //是否限时免费
        public int progresstype; //漫画是否完结
        public String superscript; //底图按钮文字
    }

    /**
     * One comic the user has collected, with every field a string.
     */
    public static class CollectComiclistBean implements Serializable {
        public String author;
        public String bookstore_id;
        public String coverurl;
        public String lastpartname;
        public String name;
        public String bigbookid;
        public String keyword;
        public String clickrate;
    }
}
