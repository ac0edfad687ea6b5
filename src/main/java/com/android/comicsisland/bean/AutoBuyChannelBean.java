/*
 * Describes one payment channel's auto-buy signing state for a user, and maps the channel id to a
 * drawable icon.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;

import com.android.comicsisland.activity.R;

public class AutoBuyChannelBean {
    private String UserId;
    private String ChannelId;
    private String ChannelName;
    private String Status;

    public String getChannelId() {
        return ChannelId;
    }

    public String getChanneName() {
        return ChannelName;
    }

    /**
     * Signed only when Status is exactly "1"; null or any other value reads as unsigned.
     */
    public boolean isSigned() {
        return TextUtils.equals("1", Status);
    }

    public void updateSigned(boolean signed) {
        // Unsigning stores null rather than "0", which isSigned still reads as false.
        Status = signed ? "1" : null;
    }

    public int channelIconId() {
        // Channel ids "14", "2", "7" and "6" each map to an icon; any other id, including null,
        // yields -1, which is not a valid drawable.
        return TextUtils.equals(ChannelId, "14") ? R.drawable.pay_type_zhifubao :
                (TextUtils.equals(ChannelId, "2") ? R.drawable.pay_type_wechat : (
                        TextUtils.equals(ChannelId, "7") ? R.drawable.pay_type_qq :
                                (TextUtils.equals(ChannelId, "6") ? R.drawable.pay_type_daodan : -1)));
    }
}
