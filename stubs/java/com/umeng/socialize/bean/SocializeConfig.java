// Stand-in for the Umeng social SDK's SocializeConfig: no single sign-on handler is ever
// registered here, so getSsoHandler(requestCode) finds none.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public void setDefaultShareLocation(boolean shareLocation) {
    }

    /** The single sign-on handler for an activity result's request code: none here. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
