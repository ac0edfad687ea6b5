// Stand-in for the Umeng social SDK's platform enum SHARE_MEDIA; toString gives the lower-case
// platform name, as the SDK's does.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    SINA, TENCENT, RENREN, QQ, WEIXIN_CIRCLE;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
