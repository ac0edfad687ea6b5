package com.android.comicsisland.bean;

/**
 * Phone number entered for carrier billing, posted on the event bus; flag names the screen that asked for it.
 */
public class PhoneNumberBean {
    public String phoneNumber;
    public String flag;
}
