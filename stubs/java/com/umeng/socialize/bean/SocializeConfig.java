// Stand-in for the Umeng social SDK's SocializeConfig: no single sign-on handler is ever
// registered here, so a(requestCode) finds none.
package com.umeng.socialize.bean;

import com.umeng.socialize.c.b_2;

public class SocializeConfig {

    public void setDefaultShareLocation(boolean shareLocation) {
    }

    /** The single sign-on handler for an activity result's request code: none here. */
    public b_2 a(int requestCode) {
        return null;
    }
}
