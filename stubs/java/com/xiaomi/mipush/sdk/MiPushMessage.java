// Stand-in for the Xiaomi push SDK's MiPushMessage: a pushed message and its content.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
