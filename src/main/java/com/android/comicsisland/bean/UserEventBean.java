/*
 * Builds a payload for reporting user events. The outer bean wraps a list of UserDeviceBean
 * records together with the app market, the device id and three fixed values set by its full
 * constructor. The static initPostParam overloads are shortcuts that build a single record with
 * five, eight or ten values. Callers build records through them and then hand the list to the
 * outer bean. Both classes are Serializable, and the nested class is static, so a record needs no
 * outer instance.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.List;

public class UserEventBean implements Serializable {
    /**
     * The list passed to the constructor or setter is stored as is, so later changes to that list
     * show in this bean.
     */
    private List<UserDeviceBean> event_record;
    private int product_line;
    private String platform;
    private String client_version;
    private String app_market;
    private String device_imei;

    /**
     * Leaves every field null or zero, including the fixed values the other constructor sets.
     */
    public UserEventBean() {
    }

    /**
     * product_line, platform and client_version are always set to constants here, never taken from
     * the caller.
     */
    public UserEventBean(List<UserDeviceBean> event_record, String app_market, String device_imei) {
        this.event_record = event_record;
        this.product_line = 2;
        this.platform = "2";
        this.client_version = "4.8.31";
        this.app_market = app_market;
        this.device_imei = device_imei;
    }

    public List<UserDeviceBean> getEvent_record() {
        return event_record;
    }

    public void setEvent_record(List<UserDeviceBean> event_record) {
        this.event_record = event_record;
    }

    /**
     * Fills all ten values; each overload just forwards to the matching UserDeviceBean
     * constructor.
     */
    public static UserDeviceBean initPostParam(String user_id,String event_id,String log_time,String fun_type,String pos_id,String param1,String param2,String param3,String param4,String param5) {
        return new UserDeviceBean(user_id,event_id,log_time,fun_type,pos_id,param1,param2,param3,param4,param5);
    }
    /**
     * param4 and param5 stay null in records built by this overload.
     */
    public static UserDeviceBean initPostParam(String user_id,String event_id,String log_time,String fun_type,String pos_id,String param1,String param2,String param3) {
        return new UserDeviceBean(user_id,event_id,log_time,fun_type,pos_id,param1,param2,param3);
    }

    /**
     * Only the five identifying values are set, so param1 through param5 stay null.
     */
    public static UserDeviceBean initPostParam(String user_id,String event_id,String log_time,String fun_type,String pos_id) {
        return new UserDeviceBean(user_id,event_id,log_time,fun_type,pos_id);
    }

    /**
     * One event record: who, which event, when, and where it happened, plus optional extra values.
     */
    public static class  UserDeviceBean implements Serializable{
        private String user_id;
        private String event_id;
        private String log_time;
        private String fun_type;
        private String pos_id;
        private String param1;
        private String param2;
        private String param3;
        private String param4;
        private String param5;
        /**
         * Only a setter exists for this field, and no constructor sets it, so it stays null unless
         * setParam7 is called.
         */
        private String param7;

        public UserDeviceBean() {
        }

        public UserDeviceBean(String user_id,String event_id,String log_time,String fun_type,String pos_id,String param1,String param2,String param3,String param4,String param5) {
            this.user_id = user_id;
            this.event_id = event_id;
            this.log_time = log_time;
            this.fun_type = fun_type;
            this.pos_id = pos_id;
            this.param1 = param1;
            this.param2 = param2;
            this.param3 = param3;
            this.param4 = param4;
            this.param5 = param5;
        }

        /**
         * Leaves param4, param5 and param7 null.
         */
        public UserDeviceBean(String user_id, String event_id, String log_time, String fun_type, String pos_id, String param1, String param2, String param3) {
            this.user_id = user_id;
            this.event_id = event_id;
            this.log_time = log_time;
            this.fun_type = fun_type;
            this.pos_id = pos_id;
            this.param1 = param1;
            this.param2 = param2;
            this.param3 = param3;
        }

        /**
         * Leaves every param field null.
         */
        public UserDeviceBean(String user_id, String event_id, String log_time, String fun_type, String pos_id) {
            this.user_id = user_id;
            this.event_id = event_id;
            this.log_time = log_time;
            this.fun_type = fun_type;
            this.pos_id = pos_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getEvent_id() {
            return event_id;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public String getLog_time() {
            return log_time;
        }

        public void setLog_time(String log_time) {
            this.log_time = log_time;
        }

        public String getFun_type() {
            return fun_type;
        }

        public void setFun_type(String fun_type) {
            this.fun_type = fun_type;
        }

        public String getPos_id() {
            return pos_id;
        }

        public void setPos_id(String pos_id) {
            this.pos_id = pos_id;
        }

        public String getParam1() {
            return param1;
        }

        public void setParam1(String param1) {
            this.param1 = param1;
        }

        public String getParam2() {
            return param2;
        }

        public void setParam2(String param2) {
            this.param2 = param2;
        }

        public String getParam3() {
            return param3;
        }

        public void setParam3(String param3) {
            this.param3 = param3;
        }

        public String getParam4() {
            return param4;
        }

        public void setParam4(String param4) {
            this.param4 = param4;
        }

        public String getParam5() {
            return param5;
        }

        public void setParam5(String param5) {
            this.param5 = param5;
        }

        /**
         * Unlike the other setters, the parameter here is named param rather than param7.
         */
        public void setParam7(String param) {
            this.param7 = param;
        }
    }

}
