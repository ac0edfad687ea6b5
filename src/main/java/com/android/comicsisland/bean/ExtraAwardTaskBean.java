/*
 * Models one reward task: id, name, icon, type, experience value, status, enable flag and the
 * rewards it grants as Skus. Status is an int code, 0x02, 0x04 or 0x06, and the helpers turn a
 * status into tip text, text colour and background drawable. The enable flag wins over status for
 * colour and background, so a disabled task shows grey. Task types are string codes grouped by
 * leading digit into 1xxx, 2xxx and 3xxx blocks.
 */
package com.android.comicsisland.bean;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.activity.R;

import java.util.List;

/**
 * 额外加送模块
 */
public class ExtraAwardTaskBean {
    // 任务状态
    public static final int STATUS_GETTASK = 0x02;//可以完成
    /**
     * Codes rise in steps of two; isFinish accepts this and STATUS_GET_AWARD, isStart also accepts
     * STATUS_GETTASK and 0.
     */
    public static final int STATUS_FINISH = 0x04; //已完成
    public static final int STATUS_GET_AWARD = 0x06; //获取奖励
    // 任务类型
    public static final String DOWMLOAD_APP = "3001"; // 下载应用
    /**
     * Task type codes are strings, so they are compared with equals, not by number.
     */
    public static final String DRAGON_BALL = "3002"; // 专属任务
    public static final String DRAGON_ACTIVE = "3003"; // 七夕活动


    public static final String TASK_FCOUS_USE = "1001"; // 关注大神
    public static final String TASK_SHARE = "1002";        // 分享漫画   
    public static final String TASK_BUY_PART = "1003";     // 购买章节
    public static final String TASK_COLLECTION_COMIC = "1004"; // 漫画收藏

    // 首次任务
    // 首次分享
    public static final String FIRST_TASK_SHARE = "2001";
    // 首次关注
    public static final String FIRST_TASK_FCOUS_USER = "2002";
    // 首次购买漫画
    public static final String FIRST_TASK_BUY_PART = "2003";
    // 首次收藏漫画
    public static final String FIRST_TASK_COLLECTION_COMIC = "2004";
    //首次开通入门VIP
    public static final String FIRST_TASK_TOP_UP_VIP = "2005";
    //首次充值
    public static final String FIRST_TASK_TOP_UP = "2006";
    //首次点赞
    public static final String FIRST_TASK_PRAISE = "2007";
    //首次绑定手机号
    public static final String FIRST_TASK_BIND_PHONE = "2008";
    //关注微信公众号
    public static final String FIRST_TASK_FOLLOW_WECHAT = "2009";

    // 日常任务 --充值
    public static final String TASK_TOP_UP = "1005";




    private int coptaskid;
    private String id;
    private String icon;
    private String name;
    private int type;
    private String jsonvalue;
    private String expvalue;
    private int status;
    /**
     * Defaults to true; when false, getStatusTipColor and getBgStatusRes return grey whatever the
     * status.
     */
    private boolean isEnable = true;

    private List<Skus> skus;

    private String updatetime;
    private String preTaskId;

    public int getCoptaskid() {
        return coptaskid;
    }

    public void setCoptaskid(int coptaskid) {
        this.coptaskid = coptaskid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getJsonvalue() {
        return jsonvalue;
    }

    public void setJsonvalue(String jsonvalue) {
        this.jsonvalue = jsonvalue;
    }

    public String getExpvalue() {
       // Returns empty for null, empty or "0"; otherwise "20" becomes " +20 经验", with a leading
       // space and plus sign.
       return !TextUtils.isEmpty(expvalue) && !TextUtils.equals(expvalue,"0")?" +"+expvalue+" 经验":"";
    }

    public String getExpva() {
        // Same test as getExpvalue but without the leading " +", so "20" gives "20 经验".
        return !TextUtils.isEmpty(expvalue) && !TextUtils.equals(expvalue,"0")?expvalue+" 经验":"";
    }


    public void setExpvalue(String expvalue) {
        this.expvalue = expvalue;
    }

    /**
     * 状态显示,更新
     */
    public String getStatusTip(Context context,int mStatus){
      // Works on the status passed in, not the status field. Null context gives null, and any
      // unknown status falls back to the same to-do text as STATUS_GETTASK.
      if(context==null){
          return null;
      }
        if(mStatus == STATUS_GETTASK){
            return context.getString(R.string.task_todo);
        }else if(mStatus == STATUS_FINISH){
          return context.getString(R.string.task_toget);
        }else if(mStatus == STATUS_GET_AWARD){
            return context.getString(R.string.completed);
        }else{
            return context.getString(R.string.task_todo);
        }

    }

    public boolean isStart(){
        // True for 0 and for each of the three status codes; any other value, such as 1 or 3, is
        // false.
        return status == 0  ||
                status == STATUS_GETTASK ||
                status == STATUS_FINISH  ||
                status == STATUS_GET_AWARD ;
    }

    public boolean isFinish(){
        // Both finished and award-collected count, so a task whose award was taken also passes
        // isFinish.
        return status == STATUS_FINISH ||
                status == STATUS_GET_AWARD ;
    }

    public boolean isGetAward(){
        return status == STATUS_GET_AWARD;
    }

    //    状态颜色
    public int getStatusTipColor(Context context,int mStatus){
        // A disabled task gets C9 before status is looked at; STATUS_FINISH takes white from a
        // separate R class, and unknown values fall back to new_text_color5.
        if(!isEnable()){
            return context.getResources().getColor(R.color.C9);
        }
        if(mStatus == STATUS_GETTASK){
            return context.getResources().getColor(R.color.new_text_color5);
        }else if(mStatus == STATUS_FINISH){
            return context.getResources().getColor(com.peltario.comic.bubble.R.color.white);
        }else if(mStatus == STATUS_GET_AWARD){
            return context.getResources().getColor(R.color.C9);
        }else{
            return context.getResources().getColor(R.color.new_text_color5);
        }
    }

    public int getBgStatusRes(Context context,int mStatus){
        // Starts at the red stroke so a null context still gets a drawable; that check comes
        // first, so a disabled task with a null context also gets red, not grey.
        int bgRes = R.drawable.bg_shape_radius_stroke_red;
        if(context==null){
            return bgRes;
        }

        // Disabled wins over every status, giving the grey stroke used for collected awards.
        if(!isEnable()){
            return R.drawable.bg_shape_radius_stroke_gray;
        }

        if(mStatus == STATUS_GETTASK){
            bgRes = R.drawable.bg_shape_radius_stroke_red;
        }else if(mStatus == STATUS_FINISH){
            bgRes = R.drawable.bg_shape_red_gradient;
        }else if(mStatus == STATUS_GET_AWARD){
            bgRes = R.drawable.bg_shape_radius_stroke_gray;
        }else{
            bgRes = R.drawable.bg_shape_radius_stroke_red;
        }
        return bgRes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int mStatus) {
        this.status = mStatus;
    }

    public List<Skus> getSkus() {
        return skus;
    }

    public void setSkus(List<Skus> skus) {
        this.skus = skus;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public String getPreTaskId() {
        return preTaskId;
    }

    public void setPreTaskId(String preTaskId) {
        this.preTaskId = preTaskId;
    }

    /**
     * One reward inside a task: kind, days, quantity and whether the amount is random.
     */
    public static class Skus {
       /*
       *        "skutype": 4,
                "days": 0,
                "quantity": 1,
                "israndom":true  true:随机  false:固定
                */

        private int skutype;
        private int days;
        private int quantity;
        private boolean israndom;

        public String getSkutypeName(Context context){
          // Empty string for a null context; skutype 1 gives the day-VIP text, and every other
          // value, not just 4, gives the voucher text.
          String skuName = "";
            if(context==null){
                return skuName;
            }

            if(skutype == 4){
                return context.getString(R.string.mhjuan);
            }else if(skutype == 1){
                return context.getString(R.string.dayVIP);
            }
            return context.getString(R.string.mhjuan);
        }

        public int getSkutype() {
            return skutype;
        }

        public void setSkutype(int skutype) {
            this.skutype = skutype;
        }

        public int getDays() {
            return days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public boolean isIsrandom() {
            return israndom;
        }

        public void setIsrandom(boolean israndom) {
            this.israndom = israndom;
        }
    }

}
