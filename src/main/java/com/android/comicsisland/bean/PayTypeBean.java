package com.android.comicsisland.bean;

/**
 * One way of paying offered in the VIP pay dialog: its name, type, icon (a drawable id) and whether
 * it is the chosen one.
 */
public class PayTypeBean {
    public String name;
    public String type;
    public int id;
    public boolean isCheck;

    public PayTypeBean(String name, String type, int id, boolean isCheck) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.isCheck = isCheck;
    }
}
