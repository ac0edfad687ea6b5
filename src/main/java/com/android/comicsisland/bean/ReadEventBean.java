/*
 * Builds the payload for reading-behaviour reports: a list of MultiReadBean records, each
 * describing one chapter view by one user on one device. Callers create records through
 * initPostParam, which forwards to the MultiReadBean constructor, and place them in the list held
 * as multi_reading. The constructor fixes the client version, platform, data source and currency
 * fields, so only the values the caller supplies vary between records.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.List;

public class ReadEventBean implements Serializable {

    /**
     * Holds the list exactly as handed to the constructor or setter, so the caller's list is
     * shared rather than copied. It is null after the no-argument constructor.
     */
    private List<MultiReadBean> multi_reading;

    public ReadEventBean() {
    }

    public ReadEventBean(List<MultiReadBean> dataInfos) {
        this.multi_reading = dataInfos;
    }

    public List<MultiReadBean> getDataInfos() {
        return multi_reading;
    }

    public void setDataInfos(List<MultiReadBean> dataInfos) {
        this.multi_reading = dataInfos;
    }

    /**
     * Thin factory that passes every argument unchanged, and in the same order, to the
     * MultiReadBean constructor.
     */
    public static MultiReadBean initPostParam(String market, String userId, String userName,
                                              String imei, String mac,
                                              String bookId, String bookName,
                                              String chapter_id, String chapter_name, String time,
                                              String param_one, String param_two, int isFee) {
        return new MultiReadBean(market, userId, userName, imei, mac,
                bookId, bookName, chapter_id, chapter_name, time, param_one, param_two, isFee);
    }


    // 单条请求结构
    public static class MultiReadBean implements Serializable {

        //行为
        private final String custom_param1;
        private final String custom_param2;
        public String app_market;// app渠道号[必填，渠道号看CB]
        public String client_version;// app版本号[必填]
        public String user_id;// 用户id[必填,如果没有用户id，则传0]
        public String user_name;// 用户名[必填，普通用户,如果是未注册用户登录，也需要用户名]
        public String device_imei;// IMEI号[必填]
        public String device_mac;// MAC地址[必填]
        public String platform;// 平台标识[必填安卓2, 苹果1]
        public String book_id;// 漫画id[必填，如果用户查看的是一个集合（比如收藏列表），则为0]
        public String book_name;// 漫画名字[必填]
        public String chapter_id;// 章节id[必填，如果用户查看的是一个集合（比如收藏列表），则为0]
        public String chapter_name;// 章节名字[必填]
        public String log_time;// 记录时间[unix时间]
        public int is_free;// 是否是免费漫画[必填是1，否是-1]
        public int data_source;// 数据来源[逗票阅0，包月阅1]
        public int product_line = 2;// 产品线[必填，二次元阅0，女阅1,漫画岛2，暖宝宝（爱变美）3，美化大师4，美图美妆5,]

        public int v_currency1;// 虚拟货币1[-1表示没有这个币，不报]
        public int v_currency2;// 虚拟货币2[-1表示没有这个币，不报]
        public int v_currency3;// 虚拟货币3[-1表示没有这个币， 不报]

        /**
         * Sets client_version to a fixed string and platform to "2" regardless of input.
         * data_source becomes 0, and all three currency fields become -1 so they are not reported.
         * custom_param1 and custom_param2 are final and assigned only here, from param_one and
         * param_two. product_line keeps its default of 2.
         */
        public MultiReadBean(String app_market, String user_id, String user_name, String imei,
                             String device_mac, String book_id, String book_name, String chapter_id,
                             String chapter_name, String time, String param_one, String param_two, int isFree) {
            this.app_market = app_market;
            this.client_version = "4.8.31";//传固定值 阅读字防作弊统计
            this.user_id = user_id;
            this.user_name = user_name;
            this.device_imei = imei;
            this.device_mac = device_mac;
            this.platform = "2";
            this.book_id = book_id;
            this.book_name = book_name;
            this.chapter_id = chapter_id;
            this.chapter_name = chapter_name;
            this.log_time = time;
            this.data_source = 0;

            this.is_free = isFree;

            this.custom_param1 = param_one;
            this.custom_param2 = param_two;

            this.v_currency1 = -1;
            this.v_currency2 = -1;
            this.v_currency3 = -1;

        }
    }

}
