package com.android.comicsisland.bean;

/**
 * One entry of the app's server configuration: a key and its content (JSON text).
 */
public class ConfigBean {
    private String key;
    private String content;

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }
}
