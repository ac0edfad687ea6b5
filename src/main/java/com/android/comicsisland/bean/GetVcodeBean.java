package com.android.comicsisland.bean;

/**
 * Answer of the verification code request: msgno identifies the sent message.
 */
public class GetVcodeBean {
    public String msgno;
}
